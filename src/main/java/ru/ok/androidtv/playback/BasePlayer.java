/*
 * Base for playback adapters built on Leanback's PlayerAdapter. It stores a one-shot completion
 * callback and a listener for readiness, errors and track changes, which subclasses such as
 * YoutubePlayer invoke, and it requires subclasses to provide stop.
 */
package ru.ok.androidtv.playback;

import androidx.leanback.media.PlayerAdapter;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class BasePlayer extends PlayerAdapter {

    /**
     * Set through setCompletionCallback; YoutubePlayer clears it after firing, so a caller must
     * set it again for each playback.
     */
    protected Completion completionCallback;
    protected Listener listener;

    public void setListener(Listener l) {
        listener = l;
    }

    public void setCompletionCallback(Completion callback) {
        completionCallback = callback;
    }

    public abstract void stop();

    public interface Completion {

        void onComplete();
    }

    public interface Listener {

        void onReady(PlayerAdapter player);

        void onError(PlayerAdapter player, Exception error);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);
    }
}
