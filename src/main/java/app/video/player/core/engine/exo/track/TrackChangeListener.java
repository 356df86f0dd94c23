/*
 * Keeps a list of the video qualities in the current media that are no larger than the device
 * screen. Each time the player reports new tracks, onTracksChanged reads the
 * DefaultTrackSelector's current mapped track info and finds the renderer that handles video. It
 * then turns the formats of that renderer's first track group into VideoQuality entries, using a
 * pixel limit read once at construction. The other listener callbacks leave this state untouched.
 */
package app.video.player.core.engine.exo.track;

import android.content.Context;

import app.player.dash.PlayerHelper;
import com.google.android.exoplayer2.C;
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
 * Rebuilds candidateFormats on every onTracksChanged call. Each entry is a VideoQuality from the
 * chosen group whose width*height fits within the screen pixel count.
 */
public class TrackChangeListener implements Player.Listener {
    /**
     * The same List instance is kept for the object's lifetime and is cleared and refilled in
     * place on each onTracksChanged.
     */
    private final List<VideoQuality> candidateFormats;
    /**
     * Renderer index of the video group found last; it is written only when a video group is found
     * and is never cleared.
     */
    private int selectedTrackGroupIndex;
    /**
     * onTracksChanged reads this selector's getCurrentMappedTrackInfo instead of its own
     * arguments, so this selector's state alone decides the result.
     */
    private final DefaultTrackSelector trackSelector;
    /**
     * The chosen renderer's TrackGroupArray, or null after a call that found no mapped info or no
     * video renderer with groups.
     */
    private TrackGroupArray selectedTrackGroup;
    /**
     * Screen pixel count from PlayerHelper.getScreenPixelCount, fixed at construction, so a later
     * screen change is not picked up.
     */
    private final int maxVideoArea;

    @Deprecated
    public DefaultTrackSelector getTrackSelector() {
        return this.trackSelector;
    }

        /**
         * trackSelector is stored without a check; a null value fails only later, when
         * onTracksChanged calls getCurrentMappedTrackInfo on it.
         */
        public TrackChangeListener(Context context, DefaultTrackSelector trackSelector) {
            this.candidateFormats = new ArrayList<>();
            this.maxVideoArea = PlayerHelper.getScreenPixelCount(context);

            this.trackSelector =
                    trackSelector;
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // State is cleared first, so a null mappedTrackInfo leaves an empty list and a null
            // group. selectedTrackGroupIndex is not reset and keeps its earlier value when nothing
            // matches.
            this.selectedTrackGroup = null;
            this.candidateFormats.clear();
            // The trackGroups and trackSelections arguments are not read; the mapped info
            // describes the selector's most recent selection.
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo == null) {
                return;
            }

            // Only non-empty video groups are taken. If several match, the last one wins.
            for (int index = 0; index < mappedTrackInfo.getRendererCount(); ++index) {
                // getTrackGroups(index) holds the groups mapped to that renderer, and an empty
                // array is skipped before the renderer type is asked for.
                TrackGroupArray trackGroup = mappedTrackInfo.getTrackGroups(index);
                if (trackGroup.length != 0) {
                    int trackType = mappedTrackInfo.getRendererType(index);
                    // For example, with renderers ordered video, audio, text and all non-empty,
                    // only index 0 matches, so selectedTrackGroupIndex becomes 0.
                    if (trackType == C.TRACK_TYPE_VIDEO) {
                        this.selectedTrackGroupIndex = index;
                        this.selectedTrackGroup = trackGroup;
                    }
                }
            }

            TrackGroupArray videoTrackGroup = this.selectedTrackGroup;
            if (videoTrackGroup != null) {
                // Only the first TrackGroup of the chosen renderer is read. The others never contribute
                // candidates.
                TrackGroup group = videoTrackGroup.get(0);
                // get(0) is in range because the loop above keeps only arrays with length above
                // zero; the length test here also skips a group with no formats.
                if (group != null && group.length != 0) {

                    for (int formatIndex = 0; formatIndex < group.length; ++formatIndex) {
                        // A format of unknown size has width and height of Format.NO_VALUE (-1),
                        // so the product is 1 and the area test passes; only the
                        // findResolutionForFormat check can then leave it out.
                        Format videoFormat = group.getFormat(formatIndex);

                        // A format passes when width*height is at most maxVideoArea, for example
                        // 1280 x 720 (921,600) against a limit of 921,600. Formats for which
                        // findResolutionForFormat returns null are dropped. Entries keep the
                        // group's format order.
                        if (videoFormat.width * videoFormat.height <= this.maxVideoArea) {
                            // A null result leaves out a format even when it fits the screen.
                            FrameSize videoSize = PlayerHelper.findResolutionForFormat(videoFormat);

                            if (videoSize != null) {
                                // Bitrate and frame rate are copied as they stand, so a
                                // Format.NO_VALUE in either is carried into the VideoQuality
                                // unchanged.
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
        public void onPlayerError(ExoPlaybackException error) {
            // An error clears neither candidateFormats nor selectedTrackGroup; the state from the
            // last onTracksChanged stays in place.
            Player.Listener.super.onPlayerError(error);
        }

        @Override
        public void onAvailableCommandsChanged(Player.Commands availableCommands) {
            Player.Listener.super.onAvailableCommandsChanged(availableCommands);
        }

        @Override
        public void onCues(List<Cue> cues) {
            Player.Listener.super.onCues(cues);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Player.Listener.super.onTimelineChanged(timeline, reason);
        }

        @Override
        public void onVolumeChanged(float volume) {
            Player.Listener.super.onVolumeChanged(volume);
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // Playback state changes, including reaching the end, do not touch the candidate list.
            Player.Listener.super.onPlaybackStateChanged(playbackState);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
        }

        @Override
        public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
            Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
            Player.Listener.super.onSurfaceSizeChanged(width, height);
        }

        @Override
        public void onMetadata(Metadata metadata) {
            Player.Listener.super.onMetadata(metadata);
        }

        @Override
        public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
            Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
        }

        /**
         * Both onVideoSizeChanged overloads are overridden, and each forwards only to its own
         * default, so the decoded video size never filters candidates.
         */
        @Override
        @Deprecated
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            Player.Listener.super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }

        /**
         * The Events bundle is not read; candidateFormats changes only through onTracksChanged.
         */
        @Override
        public void onEvents(Player player, Player.Events events) {
            Player.Listener.super.onEvents(player, events);
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            Player.Listener.super.onVideoSizeChanged(videoSize);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
        }

        @Override
        @Deprecated
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
            Player.Listener.super.onDeviceInfoChanged(deviceInfo);
        }

        @Override
        public void onDeviceVolumeChanged(int volume, boolean muted) {
            Player.Listener.super.onDeviceVolumeChanged(volume, muted);
        }

        @Override
        @Deprecated
        public void onLoadingChanged(boolean isLoading) {
            Player.Listener.super.onLoadingChanged(isLoading);
        }

        @Override
        @Deprecated
        public void onPositionDiscontinuity(int reason) {
            Player.Listener.super.onPositionDiscontinuity(reason);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // Starting or stopping playback keeps the candidate list as it is.
            Player.Listener.super.onIsPlayingChanged(isPlaying);
        }

        @Override
        @Deprecated
        public void onStaticMetadataChanged(List<Metadata> metadataList) {
            Player.Listener.super.onStaticMetadataChanged(metadataList);
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            Player.Listener.super.onIsLoadingChanged(isLoading);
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
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
            // A media item transition does not clear candidateFormats; the previous item's entries
            // remain until onTracksChanged runs again.
            Player.Listener.super.onMediaItemTransition(mediaItem, reason);
        }
}
