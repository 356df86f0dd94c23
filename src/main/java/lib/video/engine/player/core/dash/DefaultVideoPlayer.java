/*
 * Adapts a SimpleExoPlayer to BaseVideoPlayer. The constructor wires track selection, bandwidth
 * metering and the listeners, setSource builds a media source by its type, and ExoPlayer's
 * callbacks become the base class's notify calls. Video output comes through a SurfaceDispatcher
 * set with setRender, and onTick reports progress while ready. After release the ExoPlayer is
 * freed and is not rebuilt.
 */
package lib.video.engine.player.core.dash;

import android.content.Context;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.video.VideoSize;

import app.player.audio.VolumeAudioProcessor;
import app.player.dash.FeatureFlags;
import app.player.dash.PlayerHelper;
import app.stream.selector.OverridableTrackSelector;
import app.video.player.core.engine.exo.source.DashSourceProvider;
import app.video.player.core.engine.exo.source.HlsSourceProvider;
import app.video.player.core.engine.exo.source.MediaSourceProvider;
import app.video.player.core.engine.exo.source.ProgressiveSourceProvider;
import app.video.player.core.engine.exo.track.AdaptiveTrackSelection;
import app.video.player.core.engine.exo.track.TrackChangeListener;
import player.bandwidth.ForwardingBandwidthMeter;
import player.core.BaseVideoPlayer;
import player.core.Clock;
import player.core.Player;
import player.core.PlayerClock;
import player.core.render.SurfaceDispatcher;
import player.media.source.VideoSource;
import player.subtitle.SubtitleSelector;

/**
 * The app's player over ExoPlayer. A new source is built by the provider for its type, prepared
 * from the given position and played at once; ExoPlayer's events reach the listeners as the
 * player's own.
 */
public class DefaultVideoPlayer extends BaseVideoPlayer
        implements com.google.android.exoplayer2.Player.Listener, SurfaceDispatcher.SurfaceListener {

    private final SimpleExoPlayer player;
    private final DataSource.Factory dataSourceFactory;
    /**
     * The clock is built over this player once, and getClock returns that same instance.
     */
    private final Clock clock = new PlayerClock(this);
    private SurfaceDispatcher render;

    public DefaultVideoPlayer(Context context) {
        // The selector is kept in a local so the player and the track-change and subtitle
        // listeners below all share the same instance.
        DefaultTrackSelector trackSelector =
                new OverridableTrackSelector(new AdaptiveTrackSelection.AdaptiveTrackSelectionFactory(context));
        // The renderers come from PlayerHelper with all three feature flags true and a volume
        // audio processor.
        player = new SimpleExoPlayer.Builder(context,
                PlayerHelper.buildPlayer(context, new FeatureFlags(true, true, true), new VolumeAudioProcessor()))
                .setTrackSelector(trackSelector)
                .setBandwidthMeter(new ForwardingBandwidthMeter(context))
                .build();
        // This object takes ExoPlayer's events and forwards them through the overrides below.
        player.addListener(this);
        player.addListener(new TrackChangeListener(context, trackSelector));
        player.addListener(new SubtitleSelector(trackSelector));
        // This one factory is passed to whichever source provider createMediaSource picks.
        dataSourceFactory = PlayerHelper.createDefaultDataSourceFactory(context, null);
    }

    private MediaSource createMediaSource(VideoSource source) {
        MediaSourceProvider provider;
        // DASH and HLS have their own providers; any other type falls through to progressive.
        switch (source.getSourceType()) {
            case DASH:
                provider = new DashSourceProvider(dataSourceFactory, source);
                break;
            case HLS:
                provider = new HlsSourceProvider(dataSourceFactory, source);
                break;
            default:
                provider = new ProgressiveSourceProvider(dataSourceFactory, source);
        }
        return provider.createMediaSource();
    }

    @Override
    public void setSource(VideoSource source, long position) {
        // Comparing before the super call means a repeat of the current source only passes the
        // position to the base class; ExoPlayer is not rebuilt or restarted.
        boolean changed = !source.equals(currentSource);
        super.setSource(source, position);
        if (changed) {
            // The source starts at the given offset; prepare loads it, and play-when-ready starts
            // playback once enough is buffered.
            player.setMediaSource(createMediaSource(source), position);
            player.prepare();
            player.setPlayWhenReady(true);
        }
    }

    public void seekTo(long positionMs) {
        // Listeners hear the seek start here; the matching seek end comes from
        // onPositionDiscontinuity once ExoPlayer reports a seek.
        notifySeekStart();
        player.seekTo(positionMs);
    }

    @Override
    public void stop(boolean reset) {
        super.stop(reset);
        player.stop();
        // Without reset the media items stay set; with reset they are cleared as well.
        if (reset) {
            player.clearMediaItems();
        }
    }

    @Override
    public void release() {
        notifyRelease();
        super.release();
        // Detaching from the dispatcher here stops it from calling onSurfaceChanged on the
        // ExoPlayer freed next.
        setRender(null);
        player.release();
    }

    @Override
    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    @Override
    public long getPosition() {
        return player.getCurrentPosition();
    }

    /**
     * 0 while the duration is unknown.
     */
    @Override
    public long getDuration() {
        // ExoPlayer's value for an unknown duration is negative, so the max with 0 turns it into
        // 0.
        return Math.max(0L, player.getDuration());
    }

    @Override
    public Clock getClock() {
        return clock;
    }

    @Override
    public void setRender(SurfaceDispatcher surfaceDispatcher) {
        // The old dispatcher is unsubscribed first, so only one dispatcher drives the video
        // surface; null just detaches.
        if (render != null) {
            render.removeListener(this);
        }
        render = surfaceDispatcher;
        if (render != null) {
            render.addListener(this);
        }
    }

    @Override
    public void onSurfaceChanged(Surface surface) {
        // A null surface from the dispatcher clears ExoPlayer's video output.
        player.setVideoSurface(surface);
    }

    @Override
    public void onTick(long updateInterval) {
        super.onTick(updateInterval);
        // Progress goes out only in STATE_READY, so ticks while idle, buffering or ended send
        // nothing; the position is cast to int, while the buffered position and duration stay
        // long.
        if (player.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_READY) {
            notifyProgress((int) getPosition(), player.getBufferedPosition(), getDuration());
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // The end state sends completion and then end, in that order; buffering and idle send
        // nothing.
        if (state == com.google.android.exoplayer2.Player.STATE_READY) {
            notifyReady();
        } else if (state == com.google.android.exoplayer2.Player.STATE_ENDED) {
            notifyComplete();
            notifyEnded();
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Only a start of playing is reported; a pause sends nothing from here.
        if (isPlaying) {
            notifyStart();
        }
    }

    @Override
    public void onPositionDiscontinuity(com.google.android.exoplayer2.Player.PositionInfo oldPosition,
                                        com.google.android.exoplayer2.Player.PositionInfo newPosition, int reason) {
        // Every discontinuity reaches the listeners with ExoPlayer's reason mapped by
        // SeekReason.fromCode; only seek-caused ones also send the seek end.
        for (Player.Listener listener : listeners) {
            listener.onPositionDiscontinuity(this, Player.SeekReason.fromCode(reason));
        }
        if (reason == com.google.android.exoplayer2.Player.DISCONTINUITY_REASON_SEEK) {
            notifySeekEnd();
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        notifyVideoSize(videoSize);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        notifyError(error);
    }
}
