package app.stream.selector;

import android.util.Log;
import android.util.Pair;

import f.b.a.b.b3.f_2;
import f.b.a.b.b3.j_2;
import f.b.a.b.z2.x0;
import f.b.a.b.z2.y0;

import java.util.concurrent.TimeUnit;

/**
 * Records the parent's video and audio choices and logs them against language settings. The
 * selections returned are always the parent's, unchanged.
 */
public class OverridableTrackSelector extends f_2 {
    private x0 videoTracks;
    private f.b.a.b.b3.h_2.a videoMapping;
    private String blacklistedVideoLanguage;
    private String preferredAudioLanguage;
    private x0 audioTracks;
    private f.b.a.b.b3.h_2.a audioMapping;

    static {
        TimeUnit.SECONDS.toMillis(3L);
    }

    public OverridableTrackSelector(f.b.a.b.b3.h_2.b trackSelectionFactory) {
        super(trackSelectionFactory);
    }

    /**
     * Logging only. Nothing is logged unless the language and tracks are set and the recorded
     * groups equal those tracks. instanceof also rules out a null mapping.
     */
    private void logTrackSelection(){
        if(this.blacklistedVideoLanguage!=null && this.videoMapping instanceof f.b.a.b.b3.h_2.a && this.videoTracks!=null){
            if(this.videoMapping.a.equals(this.videoTracks)) {
                x0 thisTrackGroups =this.videoMapping.a;

                for (int i = 0; i < thisTrackGroups.n; i++) {
                    int trackIndex = thisTrackGroups.b(thisTrackGroups.a(i));
                    if(trackIndex==-1){Log.d("AdaptiveOverridable", "format not found in video selection?");
                    }else if(!this.blacklistedVideoLanguage.equals(thisTrackGroups.a(i).n)){
                        Log.d("AdaptiveOverridable", "video: blaclisting " + thisTrackGroups.a(i));
                    }
                }
            }
        }
        if(this.preferredAudioLanguage!=null && this.audioTracks!=null && this.audioMapping instanceof f.b.a.b.b3.h_2.a){
            if(this.audioMapping.a.equals(this.audioTracks)) {
                x0 thisTrackGroups =this.audioMapping.a;

                for (int i = 0; i < thisTrackGroups.n; i++) {
                    if(this.preferredAudioLanguage.equals(thisTrackGroups.a(i).n)){
                        Log.d("AdaptiveOverridable", "audio: accepting: " + this.audioMapping.a.a(i));
                    }
                }
            }

        }
    }

    /**
     * Logging runs after the parent has made its selections, which are passed back unchanged.
     */
    @Override
    protected f.b.a.b.b3.h_2.a[] E(
            j_2.a mappedTrackInfo,
            int[][][] formatSupport,
            int[] mixedMimeTypeSupports,
            d_2 params
    ) {
        f.b.a.b.b3.h_2.a[] selections = super.E(mappedTrackInfo, formatSupport, mixedMimeTypeSupports, params);
        logTrackSelection();
        return selections;
    }

    @Override
    protected Pair<f.b.a.b.b3.h_2.a, f_2.b> F(
            y0 groups,
            int[][] formatSupport,
            int rendererIndex,
            d_2 params,
            boolean enableAdaptiveTrackSelection
    ) {

        // The parent may return null, and the previous audio mapping is then kept.
        Pair<f.b.a.b.b3.h_2.a, f_2.b> defSelection=super.F(groups,formatSupport,rendererIndex,params,enableAdaptiveTrackSelection);
        if(defSelection!=null) this.audioMapping=defSelection.first;
        return defSelection;
    }

    @Override
    protected f.b.a.b.b3.h_2.a J(
            y0 groups,
            int[][] formatSupport,
            int mixedMimeTypeSupport,
            d_2 params,
            boolean enableAdaptiveTrackSelection
    ) {
        // Overwritten on every call, including with null.
        f.b.a.b.b3.h_2.a selection=super.J(groups,formatSupport,mixedMimeTypeSupport,params,enableAdaptiveTrackSelection);
        this.videoMapping=selection;
        return selection;
    }
}
