/*
 * Extends ExoPlayer's DefaultTrackSelector and returns its choices unchanged, only logging them.
 * selectVideoTrack and selectAudioTrack store the definitions the parent picks, the parent's
 * selectAllTracks calls them while it runs, and the override then logs from those stored picks.
 * Logging compares format ids in the stored groups with blacklistedVideoLanguage and
 * preferredAudioLanguage, and does nothing unless those strings and the videoTracks and
 * audioTracks groups are set.
 */
package app.stream.selector;

import android.util.Log;
import android.util.Pair;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

import java.util.concurrent.TimeUnit;

public class OverridableTrackSelector extends DefaultTrackSelector {
    private TrackGroup videoTracks;
    private ExoTrackSelection.Definition videoMapping;
    private String blacklistedVideoLanguage;
    private String preferredAudioLanguage;
    private TrackGroup audioTracks;
    private ExoTrackSelection.Definition audioMapping;

    static {
        TimeUnit.SECONDS.toMillis(3L);
    }

    public OverridableTrackSelector(ExoTrackSelection.Factory trackSelectionFactory) {
        super(trackSelectionFactory);
    }

    private void logTrackSelection(){
        // instanceof is false for null, so this also skips the case where selectVideoTrack stored
        // no definition.
        if(this.blacklistedVideoLanguage!=null && this.videoMapping instanceof ExoTrackSelection.Definition && this.videoTracks!=null){
            // Logging happens only when the picked group equals videoTracks by TrackGroup.equals.
            if(this.videoMapping.group.equals(this.videoTracks)) {
                TrackGroup group =this.videoMapping.group;

                for (int i = 0; i < group.length; i++) {
                    int trackIndex = group.indexOf(group.getFormat(i));
                    if(trackIndex==-1){Log.d("AdaptiveOverridable", "format not found in video selection?");
                    }else if(!this.blacklistedVideoLanguage.equals(group.getFormat(i).id)){
                        Log.d("AdaptiveOverridable", "video: blaclisting " + group.getFormat(i));
                    }
                }
            }
        }
        if(this.preferredAudioLanguage!=null && this.audioTracks!=null && this.audioMapping instanceof ExoTrackSelection.Definition){
            if(this.audioMapping.group.equals(this.audioTracks)) {
                TrackGroup group =this.audioMapping.group;

                for (int i = 0; i < group.length; i++) {
                    // Only audio formats whose id equals preferredAudioLanguage are logged.
                    if(this.preferredAudioLanguage.equals(group.getFormat(i).id)){
                        Log.d("AdaptiveOverridable", "audio: accepting: " + this.audioMapping.group.getFormat(i));
                    }
                }
            }

        }
    }

    @Override
    protected ExoTrackSelection.Definition[] selectAllTracks(
            MappedTrackInfo mappedTrackInfo,
            int[][][] formatSupport,
            int[] mixedMimeTypeSupports,
            Parameters params
    ) throws ExoPlaybackException {
        ExoTrackSelection.Definition[] selections = super.selectAllTracks(mappedTrackInfo, formatSupport, mixedMimeTypeSupports, params);
        // Runs after the parent call, because the parent's selection pass is what fills
        // videoMapping and audioMapping.
        logTrackSelection();
        return selections;
    }

    @Override
    protected Pair<ExoTrackSelection.Definition, AudioTrackScore> selectAudioTrack(
            TrackGroupArray groups,
            int[][] formatSupport,
            int rendererIndex,
            Parameters params,
            boolean enableAdaptiveTrackSelection
    ) throws ExoPlaybackException {

        Pair<ExoTrackSelection.Definition, AudioTrackScore> defSelection=super.selectAudioTrack(groups,formatSupport,rendererIndex,params,enableAdaptiveTrackSelection);
        // A null result keeps the definition from an earlier pass in audioMapping.
        if(defSelection!=null) this.audioMapping=defSelection.first;
        return defSelection;
    }

    @Override
    protected ExoTrackSelection.Definition selectVideoTrack(
            TrackGroupArray groups,
            int[][] formatSupport,
            int mixedMimeTypeSupport,
            Parameters params,
            boolean enableAdaptiveTrackSelection
    ) throws ExoPlaybackException {
        ExoTrackSelection.Definition selection=super.selectVideoTrack(groups,formatSupport,mixedMimeTypeSupport,params,enableAdaptiveTrackSelection);
        // Stored even when null, unlike the audio override.
        this.videoMapping=selection;
        return selection;
    }
}
