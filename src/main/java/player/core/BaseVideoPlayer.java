/*
 * Shared base for renderable players: it owns a position ticker, tracks the current VideoSource
 * and fans events out to registered listeners. The constructor creates a TimeVideoScheduler at the
 * configured interval and registers the player as its tick listener. onTick reads the subclass's
 * Clock and reports a buffered update only when the position has moved. setSource swaps the
 * source, sends a changed or not-changed event, and then schedules ticking. stop and stopTicker
 * unschedule ticking, and release detaches from the ticker and releases it.
 */
package player.core;

import android.util.Log;

import com.google.android.exoplayer2.video.VideoSize;

import player.core.ticker.TimeScheduler;
import player.core.ticker.TimeTickListener;
import player.core.ticker.TimeVideoScheduler;
import player.media.VideoQuality;
import player.media.source.VideoSource;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class BaseVideoPlayer implements RenderablePlayer, TimeTickListener {

    private final TimeScheduler ticker;
    /**
     * Starts at -1 so the first tick reports unless the clock itself returns -1.
     */
    private long lastPosition = -1;
    private RepeatMode repeatMode = RepeatMode.OFF;

    /**
     * Listener here is Player.Listener, inherited through RenderablePlayer. Copy-on-write
     * iteration runs over a snapshot, so a callback can add or remove listeners, and adding the
     * same listener twice has no effect.
     */
    protected final Set<Listener> listeners = new CopyOnWriteArraySet<>();
    protected VideoSource currentSource;


    public BaseVideoPlayer() {
        // The interval comes from PlayerTimings; ticks reach onTick through the registration
        // below.
        ticker = new TimeVideoScheduler(PlayerTimings.positionTickIntervalMs());
        ticker.addListener(this);
    }

    public void stopTicker() {
        ticker.unscheduleUpdates();
    }

    public void stop(boolean reset) {
        ticker.unscheduleUpdates();
        // Clearing the source makes a later setSource with an equal source count as a change.
        currentSource = null;
    }


    public void setSource(VideoSource source, long position) {
        try {
            // Compares with the source's equals, so a SimpleVideoSource with the same id query
            // parameter counts as unchanged; position is only logged. A null source throws here,
            // yet the finally block still schedules updates.
            if (!source.equals(currentSource)) {
                this.currentSource = source;
                logSourceChanged(source, position);
                notifySourceChanged();
            } else { logSourceNotChanged(); notifySourceNotChanged(); }
        } finally {
            ticker.scheduleUpdates();
        }

    }


    @Override
    public void onTick(long updateInterval) {
        // getClock comes from the subclass; PlayerClock, for one, reads the player's position.
        long newPosition = getClock().getCurrentTime();
        // Only changed positions are reported, e.g. ticks reading 5000, 5000, 5200 give two
        // updates.
        if (newPosition != lastPosition) {
            lastPosition = newPosition;
            for (Listener handler : this.listeners) {
                handler.onBufferedUpdate(this, lastPosition, updateInterval);
            }
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    protected void notifyProgress(int position, long bufferedPosition, long duration) {
        for (Player.Listener listener : listeners)
            listener.onProgress(this, position, bufferedPosition, duration);

    }

    protected void notifyError(Exception error) {
        for (Player.Listener listener : listeners)
            listener.onError(error);

    }

    protected void notifyRelease() {
        for (Player.Listener listener : listeners)
            listener.onRelease(this);
    }

    protected void notifyInitialized() {
        for (Player.Listener listener : listeners)
            listener.onInitialized(this);

    }

    protected void notifySourceChanged() {
        for (Player.Listener listener : listeners)
            listener.onSourceChanged(this, currentSource);

    }

    protected void notifySourceNotChanged() {
        for (Player.Listener listener : listeners)
            listener.onSourceNotChanged(this, currentSource);
    }

    protected void notifySeekStart() {
        for (Player.Listener listener : listeners)
            listener.onSeekStart(this);
    }

    protected void notifyComplete() {
        for (Player.Listener listener : listeners)
            listener.onComplete(this);
    }

    protected void notifyEnded() {
        for (Player.Listener listener : listeners)
            listener.onEnded(this);
    }

    protected void notifyReady() {
        for (Player.Listener listener : listeners)
            listener.onReady(this);
    }

    protected void notifyStart() {
        for (Player.Listener listener : listeners)
            listener.onStart(this);
    }

    protected void notifySeekEnd() {
        for (Player.Listener listener : listeners)
            listener.onSeekEnd(this);
    }

    protected void notifyQualityChanged(VideoQuality quality) {
        for (Player.Listener listener : listeners)
            listener.onQualityChanged(this, quality);
    }

    protected void notifyVideoSize(VideoSize videoSize) {
        for (Player.Listener listener : listeners) {
            // The VideoSize is unpacked into four values, and this callback gets no player
            // reference.
            listener.onVideoSize(videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio);
        }
    }

    protected void logSourceChanged(VideoSource source, long position) {
        Log.d("BaseVideoPlayer", "onSourceChanged(): " + source + " position: " + position);
    }

    protected void logSourceNotChanged() {
        Log.d("BaseVideoPlayer", "onSourceNotChanged(): " + currentSource);

    }

    public void release() {
        // Unregisters this player before releasing the ticker the constructor created.
        ticker.removeListener(this);
        ticker.release();

    }

    public void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }


}
