/*
 * Picks a subtitle track for a player whose track selection goes through the given
 * DefaultTrackSelector. onTracksChanged rebuilds the list of text groups from the selector's
 * mapped track info and records the text renderer index. When a group qualifies, it stores that
 * group's index, applies it through applySelection and tells the listener with userSelection
 * false. applySelection writes a selection override, or a renderer disable when nothing is
 * selected, into the selector's parameters, and getSelectedTrack maps the stored index back to a
 * TrackInfo.
 */
package player.subtitle;

import android.text.TextUtils;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.device.DeviceInfo;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.C;

import java.util.ArrayList;
import java.util.List;

import player.media.TrackInfo;

public class SubtitleSelector implements Player.Listener {

    public interface SelectionListener {
        void onTrackSelected(TrackInfo track, boolean userSelection);
    }

    /**
     * -1 marks "no track"; selectedTrack starts there, and applySelection turns it into a disabled
     * text renderer.
     */
    private static int unsetIndex = -1;

    private final List<TrackInfo> tracks;
    private final DefaultTrackSelector trackSelector;
    /**
     * Group index inside the text renderer's TrackGroupArray, the same value that is stored as the
     * TrackInfo index.
     */
    private int selectedTrack;
    /**
     * Holds a renderer index in the mapped track info rather than a group index.
     */
    private int textGroupIndex;
    private String preferredLanguage;
    /**
     * Once set, the first-listed fallback stops, so only a preferred-language match can move the
     * selection.
     */
    private boolean trackChosen;
    private SelectionListener listener;

    public SubtitleSelector(DefaultTrackSelector trackSelector) {        
        this.selectedTrack = unsetIndex;
        this.tracks = new ArrayList<>();
        this.preferredLanguage = null;
        this.trackChosen = false;
        this.listener = null;
        this.trackSelector = trackSelector;
    }

    private void notifyListener(boolean userSelection) {
        if (listener != null) {
            // Called right after the matching track has been added to the list, so the lookup
            // finds it.
            TrackInfo track = getSelectedTrack();
            listener.onTrackSelected(track, userSelection);
        }
    }

    /**
     * Does nothing until tracks are mapped, or when the stored group index is past the renderer
     * count. textGroupIndex is 0 until onTracksChanged has run.
     */
    private void applySelection() {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        int groupIndex = textGroupIndex;

        if (mappedTrackInfo == null || groupIndex >= mappedTrackInfo.getRendererCount()) {
            return;
        }
        // A renderer of another type at that index is left alone.
        if (mappedTrackInfo.getRendererType(groupIndex) == C.TRACK_TYPE_TEXT) {
            DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
            if (selectedTrack == unsetIndex) {
                // With no track selected, the text renderer is disabled, so no subtitles render.
                parametersBuilder.setRendererDisabled(groupIndex, true);
            } else {
                parametersBuilder.setRendererDisabled(groupIndex, false);

                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(groupIndex);
                // selectedTrack is a group index inside the renderer's groups. The 0 picks the
                // same first track whose format onTracksChanged reads.
                parametersBuilder.setSelectionOverride(groupIndex, trackGroups, new DefaultTrackSelector.SelectionOverride(selectedTrack, 0));
            }
            // The builder's changes take effect only once they are written back here.
            trackSelector.setParameters(parametersBuilder);
        }
    }

    /**
     * Returns null when nothing is selected, or when the list, rebuilt on each track change, has
     * no entry with the stored index.
     */
    public TrackInfo getSelectedTrack() {

        if (tracks.size() < 0 || selectedTrack < 0)
            return null;

        for (TrackInfo track : tracks)
            if (track.getIndex() == selectedTrack) return track;

        return null;
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        // Cleared before the null check, so without mapped info the list stays empty while
        // selectedTrack keeps its value, and getSelectedTrack returns null.
        tracks.clear();

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) return;

        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount();  rendererIndex++) {
            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(rendererIndex);
            if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
                // With several text renderers, the last one wins.
                textGroupIndex = rendererIndex;
                for (int i = 0; i < groups.length; i++) {
                    // Only each group's first format is read; its language and id describe the
                    // whole group.
                    Format format = groups.get(i).getFormat(0);
                    // A group whose first format has an empty language is neither listed nor selectable.
                    if (TextUtils.isEmpty(format.language))
                        continue;

                    // i is the group index, so the entry's index matches what applySelection
                    // overrides.
                    tracks.add(new TrackInfo(i, format.language, format.id));
                    // Take the first track while none is chosen, and always the preferred language
                    if ((!trackChosen && selectedTrack < 0) || TextUtils.equals(format.language, preferredLanguage)) {
                        // Every match applies and notifies, so one call can notify several times:
                        // with groups en and fr and fr preferred, en is picked first as the
                        // fallback and then fr replaces it. selectedTrack is not reset here, so
                        // after a later track change the old index carries over unless a
                        // preferred-language group appears.
                        trackChosen = true;
                        selectedTrack = i;
                        applySelection();
                        notifyListener(false);
                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; null stops notifications, and the current selection is not
     * reported when a listener is set.
     */
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // This and each override below only delegate to the Player.Listener default; none of them
        // touches the track list or the selection.
        Player.Listener.super.onPlayerError(error);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands commands) {
        Player.Listener.super.onAvailableCommandsChanged(commands);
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
    public void onSkipSilenceEnabledChanged(boolean enabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(enabled);
    }

    @Override
    @Deprecated
    public void onVideoSizeChanged(int width, int height, int rotationDegrees, float pixelRatio) {
        // Deprecated size callback, passed through like the newer VideoSize variant below.
        Player.Listener.super.onVideoSizeChanged(width, height, rotationDegrees, pixelRatio);
    }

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
    public void onLoadingChanged(boolean loading) {
        Player.Listener.super.onLoadingChanged(loading);
    }

    @Override
    @Deprecated
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onIsPlayingChanged(boolean playing) {
        Player.Listener.super.onIsPlayingChanged(playing);
    }

    @Override
    @Deprecated
    public void onStaticMetadataChanged(List<Metadata> metadataList) {
        Player.Listener.super.onStaticMetadataChanged(metadataList);
    }

    @Override
    public void onIsLoadingChanged(boolean loading) {
        Player.Listener.super.onIsLoadingChanged(loading);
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
        // A media item change alone does not touch the list; it is rebuilt only when
        // onTracksChanged runs.
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }
}
