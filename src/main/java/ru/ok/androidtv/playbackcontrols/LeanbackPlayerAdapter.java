/*
 * Adapts a SimpleExoPlayer to leanback's PlayerAdapter callback model, together with the listener
 * and completion hooks of BasePlayer. onAttachedToHost registers a surface callback and a player
 * listener. Each player state change then goes through PlayerListener to notifyStateChanged, which
 * derives the ready flag from the playback state and reports prepared, play, buffering and
 * completion changes. Preparedness also depends on the host surface while a SurfaceHolderGlueHost
 * is attached. Progress is pushed by a self-rescheduling runnable on the handler. stop() releases
 * the player, so the adapter is not meant to play again afterwards.
 */
package ru.ok.androidtv.playbackcontrols;

import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.leanback.media.SurfaceHolderGlueHost;

import androidx.leanback.media.PlaybackGlueHost;
import androidx.leanback.media.PlayerAdapter;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.orhanobut.logger.Logger;

import ru.ok.androidtv.playback.BasePlayer;

/**
 * A wrapper around {@link SimpleExoPlayer} that exposes it to the leanback playback host.
 */
public final class LeanbackPlayerAdapter extends BasePlayer {
    static {
        // Registers this module name with ExoPlayer's library info, once per class load.
        ExoPlayerLibraryInfo.registerModule("goog.exo.leanback");
    }

    /**
     * Null unless the attached host is a SurfaceHolderGlueHost; onDetachedFromHost clears it
     * again.
     */
    private SurfaceHolderGlueHost host;
    private final SimpleExoPlayer player;
    private final Handler handler;
    private final PlayerListener playerListener;
    private final Runnable progressUpdater;

    /**
     * True whenever the player is not in STATE_IDLE, as recomputed by notifyStateChanged;
     * onDetachedFromHost resets it to false.
     */
    private boolean ready;
    /**
     * True between surfaceCreated and surfaceDestroyed of the kept host's surface.
     */
    private boolean surfaceReady;

    /** Creates an instance for the given {@link SimpleExoPlayer}.
     *
     * @param player The {@link SimpleExoPlayer}.
     * @param updatePeriodMs The delay between progress updates in milliseconds.
     */
    public LeanbackPlayerAdapter(SimpleExoPlayer player, final int updatePeriodMs) {
        this.player = player;
        // Bound to the constructing thread's looper, so progressUpdater and its callbacks run on
        // that thread.
        handler = new Handler();
        playerListener = new PlayerListener();
        // Reschedules itself every updatePeriodMs until setProgressUpdatingEnabled(false) or stop() removes it.
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                PlayerAdapter.Callback callback = getCallback();
                callback.onCurrentPositionChanged(LeanbackPlayerAdapter.this);
                callback.onBufferedPositionChanged(LeanbackPlayerAdapter.this);
                handler.postDelayed(this, updatePeriodMs);
            }
        };
    }

    @Override
    public void onAttachedToHost(PlaybackGlueHost host) {
        // Only a SurfaceHolderGlueHost is kept. With any other host, host stays null and isPrepared() does not wait for
        // surfaceReady.
        if (host instanceof SurfaceHolderGlueHost) {
            this.host = (SurfaceHolderGlueHost) host;
            this.host.setSurfaceHolderCallback(new SurfaceCallback());
        }
        // State is reported once at attach, before the listener is added, so the host sees the
        // current player state without waiting for the next player event.
        notifyStateChanged();
        player.addListener(playerListener);
    }

    @Override
    public void onDetachedFromHost() {
        // Listeners and the surface callback are removed and both readiness flags are cleared.
        // Buffering false, play state and prepared state are then reported so the host sees a
        // stopped adapter.
        Log.d("PlayerAdapter", "onDetachedFromHost() called");
        if (player != null) {
            player.removeListener(playerListener);
        }
        if (host != null) {
            host.setSurfaceHolderCallback(null);
            host = null;
        }
        ready = false;
        surfaceReady = false;
        PlayerAdapter.Callback callback = getCallback();
        callback.onBufferingStateChanged(this, false);
        callback.onPlayStateChanged(this);
        callback.onPreparedStateChanged(this);
    }

    @Override
    public boolean isPlaying() {
        // Both isPlaying() and isPrepared() stay false until a state change marks the adapter ready.
        return ready && player.getPlayWhenReady();
    }

    @Override
    public boolean isPrepared() {
        // Example: ready is true and a surface host is attached but its surface is gone, so
        // surfaceReady is false and the result is false. With no surface host, ready alone
        // decides.
        return ready && (host == null || surfaceReady);
    }

    @Override
    public long getDuration() {
        long duration = player.getDuration();
        // C.TIME_UNSET marks an unknown duration
        return duration == C.TIME_UNSET ? -1 : duration;
    }

    @Override
    public long getCurrentPosition() {
        // Reports -1 while the player is idle, the same value getDuration uses for an unknown
        // duration.
        return ready ? player.getCurrentPosition() : -1;
    }

    @Override
    public void play() {
        // restart when playback has ended
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            player.seekToDefaultPosition();
        }
        player.setPlayWhenReady(true);
        // The play state is reported at once; the player's own state change will also call
        // notifyStateChanged later.
        getCallback().onPlayStateChanged(this);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
        getCallback().onPlayStateChanged(this);
    }

    @Override
    public void seekTo(long positionMs) {
        // No callback is fired here; position updates come from onPositionDiscontinuity or the
        // periodic updater.
        player.seekTo(positionMs);
    }

    @Override
    public long getBufferedPosition() {
        return player.getBufferedPosition();
    }

    @Override
    public void setProgressUpdatingEnabled(boolean enabled) {
        // Pending runs are removed first, so enabling twice keeps a single update loop and
        // disabling stops it.
        handler.removeCallbacks(progressUpdater);
        if (enabled) {
            handler.post(progressUpdater);
        }
    }

    @Override
    public void stop() {
        // The player is released, and every pending handler message, including progressUpdater and
        // its rescheduling, is dropped.
        player.stop();
        player.release();
        player.removeVideoListener(playerListener);
        handler.removeCallbacksAndMessages(null);
    }

    private void notifyStateChanged() {
        // Captured before ready is updated, so a change in isPrepared() can be detected and reported.
        boolean wasPrepared = isPrepared();

        // Example: STATE_IDLE gives ready false and buffering reported as true; STATE_BUFFERING
        // gives ready true and buffering true; STATE_READY gives ready true and buffering false.
        int playbackState = player.getPlaybackState();
        boolean buffering = playbackState == Player.STATE_BUFFERING;
        boolean ended = playbackState == Player.STATE_ENDED;
        // ready is false only in STATE_IDLE; STATE_BUFFERING still counts as ready.
        ready = playbackState != Player.STATE_IDLE;

        PlayerAdapter.Callback callback = getCallback();

        if (wasPrepared != isPrepared()) {
            callback.onPreparedStateChanged(this);
        }

        callback.onPlayStateChanged(this);
        // The BasePlayer listener gets onReady on every state change, whatever the new state is.
        if (listener != null) {
            listener.onReady(this);
        }

        callback.onBufferingStateChanged(this, buffering || !ready);
        // Completion is reported both to leanback and to the BasePlayer completionCallback, on
        // each state event that finds the player in STATE_ENDED.
        if (ended) {
            callback.onPlayCompleted(this);
            if (completionCallback != null) {
                completionCallback.onComplete();
            }
        }
    }

    /**
     * The kept host's surface makes the adapter surfaceReady while it exists, which isPrepared() waits
     * for.
     */
    private final class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            setSurfaceReady(true);
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {}

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            setSurfaceReady(false);
        }

        /**
         * Prepared-state changes are reported only when flipping the surface flag actually changes
         * isPrepared(), for example when ready is still false.
         */
        private void setSurfaceReady(boolean value) {
            boolean wasPrepared = isPrepared();
            surfaceReady = value;
            if (wasPrepared != isPrepared()) {
                getCallback().onPreparedStateChanged(LeanbackPlayerAdapter.this);
            }
        }
    }

    /**
     * Turns ExoPlayer events into leanback callbacks and BasePlayer listener calls;
     * onAttachedToHost registers it and onDetachedFromHost removes it.
     */
    private final class PlayerListener implements Player.EventListener, VideoListener {
        private final Handler mHandler = new Handler();

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            // A new timeline can change the duration, so duration, current and buffered positions
            // are all refreshed.
            PlayerAdapter.Callback callback = LeanbackPlayerAdapter.this.getCallback();
            callback.onDurationChanged(LeanbackPlayerAdapter.this);
            callback.onCurrentPositionChanged(LeanbackPlayerAdapter.this);
            callback.onBufferedPositionChanged(LeanbackPlayerAdapter.this);
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Errors go only to the BasePlayer listener; the leanback callback is not told about
            // them here.
            if (listener != null) {
                listener.onError(LeanbackPlayerAdapter.this, e);
            }
        }

        @Override
        public void onVideoSizeChanged(int w, int h, int unappliedRotationDegrees, float pixelRatio) {
            Logger.d("onVideoSizeChanged!");
            LeanbackPlayerAdapter.this.getCallback().onVideoSizeChanged(LeanbackPlayerAdapter.this, w, h);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters params) {
            Log.d("PlayerAdapter", "onPlaybackParametersChanged() called with: params = [" + params + "]");
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
            Log.d("PlayerAdapter", "onTracksChanged() called with: trackGroups = [" + trackGroups + "], trackSelections = [" + trackSelections + "]");
            // Track changes are passed on to the BasePlayer listener after logging.
            LeanbackPlayerAdapter.this.listener.onTracksChanged(trackGroups, trackSelections);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d("PlayerAdapter", "onPlayerStateChanged() called with: playWhenReady = [" + playWhenReady + "], playbackState = [" + playbackState + "]");
            // Every playWhenReady or playback-state change recomputes readiness and re-reports
            // state through notifyStateChanged.
            notifyStateChanged();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Log.d("PlayerAdapter", "onPositionDiscontinuity() called");
            // After a position jump, such as a seek, the current and buffered positions are
            // refreshed at once instead of waiting for the next periodic update.
            PlayerAdapter.Callback callback = LeanbackPlayerAdapter.this.getCallback();
            callback.onCurrentPositionChanged(LeanbackPlayerAdapter.this);
            callback.onBufferedPositionChanged(LeanbackPlayerAdapter.this);
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            // Do nothing
        }

        @Override
        public void onRenderedFirstFrame() {}

        @Override
        public void onSeekProcessed() {}
    }
}
