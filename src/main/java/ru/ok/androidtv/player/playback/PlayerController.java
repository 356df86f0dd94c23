/*
 * Keeps one shared video player in a lazily created singleton and hands it to whoever calls
 * acquirePlayer. Each acquisition notifies the previous holder through its ReleaseCallback, drops
 * queued release messages, and rebuilds the player when the source type changes. ReleaseHandler
 * releases the player through the singleton whenever it handles a message.
 */
package ru.ok.androidtv.player.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import lib.video.engine.player.core.dash.DefaultVideoPlayer;
import player.core.BaseVideoPlayer;
import player.media.SourceType;

import ru.ok.androidtv.TVApplication;

public final class PlayerController {
    /**
     * Created by getInstance without any locking.
     */
    private static PlayerController instance;
    private BaseVideoPlayer player;

    private Priority priority;
    private SourceType source;

    private enum Priority {
        MAX(10), MIN(0);

        int value;

        Priority(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Built with the no-argument Handler constructor when the controller is created, so the first
     * getInstance call must run on a thread with a Looper, and messages are handled on that
     * thread.
     */
    private final ReleaseHandler handler = new ReleaseHandler();

    private ReleaseCallback callback;

    private static BaseVideoPlayer createPlayer(SourceType sourceType) {
        Context context = TVApplication.getAppContext();
        return new DefaultVideoPlayer(context);
    }

    public static PlayerController getInstance() {
        if (instance == null) {
            instance = new PlayerController();
        }
        return instance;
    }

    @Deprecated
    public BaseVideoPlayer acquirePlayer(SourceType sourceType, ReleaseCallback callback) {
        Priority newPriority = Priority.MAX;
        // A request ranked below the current holder's priority is refused with null; an equal rank
        // takes over.
        if (priority != null && newPriority.getValue() < priority.getValue()) {
            return null;
        }
        if (this.callback != null) {
            this.callback.onRelease();
        }
        this.callback = callback;
        priority = newPriority;
        // Drops queued release messages so a release meant for the previous holder cannot free the
        // player about to be returned.
        handler.removeCallbacksAndMessages(null);
        // A player built for another source type is released and replaced; the same type reuses
        // the existing instance.
        if (player != null && sourceType != source) {
            player.release();
            player = null;
        }
        source = sourceType;
        if (player == null) {
            player = createPlayer(sourceType);
        }
        return player;
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public interface ReleaseCallback {
        void onRelease();
    }

    static class ReleaseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Goes through the singleton, so it frees whichever player the controller holds at
            // that moment.
            PlayerController.getInstance().releasePlayer();
        }
    }
}
