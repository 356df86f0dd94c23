/*
 * Runs a self-rescheduling tick on its own Handler: each message with what 1001 reads the player
 * position, reports the latest marker reached and posts the next tick aligned to the interval. A
 * tick that arrives while the view is hidden is dropped, which stops the chain.
 */
package ru.ok.androidtv.player.progress;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;

import app.chat.net.OrientationListener;
import chat.message.OrientationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Polls player.getCurrentPosition() every interval ms while the view is shown and reports the matching marker to
 * the listener.
 */
public class ProgressTicker
        extends Handler {

    public int interval = 100;
    private final View view;
    private ExoPlayer player;

    private final List<OrientationMessage> markers;
    private final OrientationListener listener;

    /**
     * The implicit Handler constructor binds to the calling thread's Looper, so this must be
     * called on a Looper thread.
     */
    public ProgressTicker(View view, OrientationListener listener) {
        this.view = view;
        this.listener = listener;
        markers = new ArrayList<>();
    }

    public void setPlayer(ExoPlayer player) {
        this.player = player;
    }

    public void addMarkers(List<OrientationMessage> orientations) {
        if (orientations.isEmpty()) {
            return;
        }
        markers.addAll(orientations);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1001) {
            if (view.isShown()) {
                scheduleTick();
            }
        }
    }

    private void scheduleTick() {
        // With no player the position counts as 0, which skips marker reporting but keeps ticking.
        long progress = player != null ? player.getCurrentPosition() : 0;
        if (progress > 0) {
            notifyMarkers(progress);
        }
        Message message = obtainMessage(1001);
        // The delay lands on the next multiple of interval: at 1234 ms with interval 100 the next
        // tick comes 66 ms later.
        sendMessageDelayed(message, interval - progress % interval);
    }

    private void notifyMarkers(long progress) {
        OrientationMessage orientation = null;
        // Keeps the last marker in list order whose timestamp is at or before progress; for
        // ascending markers at 0, 500 and 1000 and progress 700, the 500 marker is reported.
        for (int i = 0; i < markers.size(); i++) {
            OrientationMessage marker = markers.get(i);
            if (progress < marker.timestamp) {
                continue;
            }
            orientation = marker;
        }

        if (orientation != null) {
            listener.onOrientationChanged(orientation);
        }
    }
}
