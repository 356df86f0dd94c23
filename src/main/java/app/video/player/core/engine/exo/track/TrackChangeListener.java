package app.video.player.core.engine.exo.track;

import android.content.Context;

import app.player.dash.PlayerHelper;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.device.DeviceInfo;
import com.google.android.exoplayer2.metadata.Metadata;

import java.util.ArrayList;
import java.util.List;

import player.media.FrameSize;
import player.media.VideoQuality;

/**
 * Rebuilds candidateFormats on every e() call. Each entry is a VideoQuality from the chosen group
 * whose D*E fits within the screen pixel count.
 */
public class TrackChangeListener implements Player.Listener {
    private final List<VideoQuality> candidateFormats;
    private int selectedTrackGroupIndex;
    private final DefaultTrackSelector trackSelectionFactory;
    private TrackGroupArray selectedTrackGroup;
    private final int maxVideoArea;

    @Deprecated
    public DefaultTrackSelector getTrackSelectionFactory() {
        return this.trackSelectionFactory;
    }

        public TrackChangeListener(Context context, DefaultTrackSelector trackSelectionFactory) {
            this.candidateFormats = new ArrayList<>();
            this.maxVideoArea = PlayerHelper.getScreenPixelCount(context);

            this.trackSelectionFactory =
                    trackSelectionFactory;
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // State is cleared first, so a null mappedTrackInfo leaves an empty list and a null
            // group. selectedTrackGroupIndex is not reset and keeps its earlier value when nothing
            // matches.
            this.selectedTrackGroup = null;
            this.candidateFormats.clear();
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelectionFactory.getCurrentMappedTrackInfo();
            if (mappedTrackInfo == null) {
                return;
            }

            // Only non-empty groups whose type code is 2 are taken. If several match, the last one
            // wins.
            for (int index = 0; index < mappedTrackInfo.getRendererCount(); ++index) {
                TrackGroupArray trackGroup = mappedTrackInfo.getTrackGroups(index);
                if (trackGroup.length != 0) {
                    int trackType = mappedTrackInfo.getRendererType(index);
                    if (trackType == 2) {
                        this.selectedTrackGroupIndex = index;
                        this.selectedTrackGroup = trackGroup;
                    }
                }
            }

            TrackGroupArray videoTrackGroup = this.selectedTrackGroup;
            if (videoTrackGroup != null) {
                // Only the first x0 of the chosen group is read. The others never contribute
                // candidates.
                TrackGroup group = videoTrackGroup.get(0);
                if (group != null && group.length != 0) {

                    for (int formatIndex = 0; formatIndex < group.length; ++formatIndex) {
                        Format videoFormat = group.getFormat(formatIndex);

                        // A format passes when D*E is at most maxVideoArea, for example D=1280 and
                        // E=720 (921,600) against a limit of 921,600. Formats for which
                        // findResolutionForFormat returns null are dropped. Entries keep the
                        // group's format order.
                        if (videoFormat.width * videoFormat.height <= this.maxVideoArea) {
                            FrameSize videoSize = PlayerHelper.findResolutionForFormat(videoFormat);

                            if (videoSize != null) {
                                this.candidateFormats.add(new VideoQuality(videoSize, videoFormat.bitrate, videoFormat.frameRate));
                            }
                        }
                    }

                }
            }
        }

        /**
         * From here on, every override only forwards to the interface default and adds no
         * behaviour.
         */
    

        @Override
        public void onPlayerError(ExoPlaybackException value) {
            Player.Listener.super.onPlayerError(value);
        }

        @Override
        public void onAvailableCommandsChanged(Player.Commands value) {
            Player.Listener.super.onAvailableCommandsChanged(value);
        }

        @Override
        public void onCues(List<Cue> list) {
            Player.Listener.super.onCues(list);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Player.Listener.super.onTimelineChanged(timeline, reason);
        }

        @Override
        public void onVolumeChanged(float value) {
            Player.Listener.super.onVolumeChanged(value);
        }

        @Override
        public void onPlaybackStateChanged(int value) {
            Player.Listener.super.onPlaybackStateChanged(value);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean flag, int value) {
            Player.Listener.super.onPlayWhenReadyChanged(flag, value);
        }

        @Override
        public void onMediaMetadataChanged(MediaMetadata value) {
            Player.Listener.super.onMediaMetadataChanged(value);
        }

        @Override
        public void onSurfaceSizeChanged(int first, int second) {
            Player.Listener.super.onSurfaceSizeChanged(first, second);
        }

        @Override
        public void onMetadata(Metadata value) {
            Player.Listener.super.onMetadata(value);
        }

        @Override
        public void onSkipSilenceEnabledChanged(boolean flag) {
            Player.Listener.super.onSkipSilenceEnabledChanged(flag);
        }

        @Override
        @Deprecated
        public void onVideoSizeChanged(int first, int second, int third, float value) {
            Player.Listener.super.onVideoSizeChanged(first, second, third, value);
        }

        @Override
        public void onEvents(Player first, Player.Events second) {
            Player.Listener.super.onEvents(first, second);
        }

        @Override
        public void onVideoSizeChanged(VideoSize value) {
            Player.Listener.super.onVideoSizeChanged(value);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters error) {
            Player.Listener.super.onPlaybackParametersChanged(error);
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo first, Player.PositionInfo second, int value) {
            Player.Listener.super.onPositionDiscontinuity(first, second, value);
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int value) {
            Player.Listener.super.onPlaybackSuppressionReasonChanged(value);
        }

        @Override
        @Deprecated
        public void onPlayerStateChanged(boolean flag, int value) {
            Player.Listener.super.onPlayerStateChanged(flag, value);
        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo value) {
            Player.Listener.super.onDeviceInfoChanged(value);
        }

        @Override
        public void onDeviceVolumeChanged(int value, boolean flag) {
            Player.Listener.super.onDeviceVolumeChanged(value, flag);
        }

        @Override
        @Deprecated
        public void onLoadingChanged(boolean flag) {
            Player.Listener.super.onLoadingChanged(flag);
        }

        @Override
        @Deprecated
        public void onPositionDiscontinuity(int value) {
            Player.Listener.super.onPositionDiscontinuity(value);
        }

        @Override
        public void onIsPlayingChanged(boolean flag) {
            Player.Listener.super.onIsPlayingChanged(flag);
        }

        @Override
        @Deprecated
        public void onStaticMetadataChanged(List<Metadata> list) {
            Player.Listener.super.onStaticMetadataChanged(list);
        }

        @Override
        public void onIsLoadingChanged(boolean flag) {
            Player.Listener.super.onIsLoadingChanged(flag);
        }

        @Override
        public void onRenderedFirstFrame() {
            Player.Listener.super.onRenderedFirstFrame();
        }

        @Override
        @Deprecated
        public void onSeekProcessed() {
            Player.Listener.super.onSeekProcessed();
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int value) {
            Player.Listener.super.onMediaItemTransition(mediaItem, value);
        }
}
