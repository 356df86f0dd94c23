package player.subtitle;

import android.text.TextUtils;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.ArrayList;
import java.util.List;

import player.media.TrackInfo;

/**
 * Rebuilds the text track list whenever the track callback fires and keeps one track selected by
 * its group index. Every other callback is only handed to static helpers and touches no state
 * here.
 */
public class SubtitleSelector implements Player.Listener {

    public interface SelectionListener {
        void onTrackSelected(TrackInfo track, boolean userSelection);
    }

    /**
     * -1 means no track is selected.
     */
    private static int unsetIndex = -1;

    private final List<TrackInfo> tracks;
    private final DefaultTrackSelector trackSelector;
    private int selectedTrack;
    private int textGroupIndex;
    private String preferredLanguage;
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
            TrackInfo track = getSelectedTrack();
            listener.onTrackSelected(track, userSelection);
        }
    }

    /**
     * Does nothing until tracks are mapped, or when the stored group index is past the renderer
     * count. textGroupIndex is 0 until e has run.
     */
    private void applySelection() {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        int groupIndex = textGroupIndex;

        if (mappedTrackInfo == null || groupIndex >= mappedTrackInfo.getRendererCount()) {
            return;
        }
        // 3 is the text track type
        if (mappedTrackInfo.getRendererType(groupIndex) == 3) {
            DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
            if (selectedTrack == unsetIndex) {
                parametersBuilder.setRendererDisabled(groupIndex, true);
            } else {
                parametersBuilder.setRendererDisabled(groupIndex, false);

                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(groupIndex);
                // selectedTrack is a group index inside the renderer's groups. The 0 picks the
                // same first track whose format e reads.
                parametersBuilder.setSelectionOverride(groupIndex, trackGroups, new DefaultTrackSelector.SelectionOverride(selectedTrack, 0));
            }
            trackSelector.setParameters(parametersBuilder);
        }
    }

    /**
     * Returns null when nothing is selected, or when the selected index is not in the current
     * list, for example after the tracks changed.
     */
    public TrackInfo getSelectedTrack() {

        if (tracks.size() < 0 || selectedTrack < 0)
            return null;

        // Searches by stored index, not list position, because skipped groups leave gaps in the
        // indices.
        for (TrackInfo track : tracks)
            if (track.getIndex() == selectedTrack) return track;

        return null;
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        // The list is emptied first, so it stays empty when no mapping is available yet.
        tracks.clear();

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) return;

        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount();  rendererIndex++) {
            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(rendererIndex);
            // 3 is the text track type
            if (mappedTrackInfo.getRendererType(rendererIndex) == 3) {
                // With several renderers of type 3, the last one wins.
                textGroupIndex = rendererIndex;
                for (int i = 0; i < groups.length; i++) {
                    Format format = groups.get(i).getFormat(0);
                    // A group whose first format has an empty p is neither listed nor selectable.
                    if (TextUtils.isEmpty(format.language))
                        continue;

                    tracks.add(new TrackInfo(i, format.language, format.id));
                    // Take the first track while none is chosen, and always the preferred language
                    if ((!trackChosen && selectedTrack < 0) || TextUtils.equals(format.language, preferredLanguage)) {
                        trackChosen = true;
                        selectedTrack = i;
                        applySelection();
                        notifyListener(true);
                    }
                }
            }
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

}
