package n.a.a.c.d.h.track;

import android.content.Context;
import android.util.Log;

import app.player.dash.PlayerHelper;
import f.b.a.b.b3.d_2;
import f.b.a.b.b3.h_2;
import f.b.a.b.c3.i_2;
import f.b.a.b.g1;
import f.b.a.b.l2;
import f.b.a.b.z2.b1.n_2;
import f.b.a.b.z2.b1.o;
import f.b.a.b.z2.g0;
import f.b.a.b.z2.x0;

import java.util.List;

public class AdaptiveTrackSelection extends d_2 {
    private boolean formatsDisabled;
    private final int maxResolution;

    /**
     * Passes a(index, Long.MAX_VALUE) for each format whose D*E exceeds maxResolution. For
     * example, D=1920 and E=1080 give 2,073,600, which is above a maxResolution of 921,600. A
     * maxResolution of 0 or below skips the loop entirely.
     */
    private void disableOversizedFormats() {
        int count = length();
        int disabled = 0;

        for (int index = 0; index < count && maxResolution > 0; ++index) {
            g1 format = e(index);
            boolean shouldDisable = format.D * format.E > maxResolution;

            if (shouldDisable) {
                a(index, 2147483647L);
                disabled++;
                // With two or more formats, returning when only one is left keeps at least one out
                // of this pass. Formats after that point are neither marked nor logged.
                if (count - disabled == 1) return;
            }

            Log.d("ExoAdaptiveSelection",
                    (shouldDisable ? "disable" : "enable") + " format " + format.toString() +
                            " maxResolution " + maxResolution);
        }

    }

    @Override
    public void k(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs,
                  List<? extends n_2> queue, o[] mediaChunkIterators) {
        // Only disable formats on first-call
        if (!formatsDisabled) {
            formatsDisabled = true;
            disableOversizedFormats();
        }
        super.k(playbackPositionUs, bufferedDurationUs, availableDurationUs,
                queue, mediaChunkIterators);
    }


    private AdaptiveTrackSelection(x0 group,
                                   int[] tracks,
                                   int maxResolution,
                                   i_2 bandwidthMeter) {

        super(group, tracks, bandwidthMeter);
        this.maxResolution = maxResolution;
    }

    public static final class AdaptiveTrackSelectionFactory implements h_2.b {
        private final int maxResolution;

        /**
         * The limit is read once from PlayerHelper.getScreenPixelCount and shared by every
         * selection this factory creates.
         */
        public AdaptiveTrackSelectionFactory(Context context) {
            this.maxResolution = PlayerHelper.getScreenPixelCount(context);
        }

        @Override
        public h_2[] a(h_2.a[] definitions,
                       i_2 bandwidthMeter,
                       g0.a mediaPeriodId,
                       l2 timeline) {

            AdaptiveTrackSelection[] selections =
                    new AdaptiveTrackSelection[definitions.length];

            // The array has one slot per definition. Null definitions leave null slots at the same
            // index.
            for (int i = 0; i < definitions.length; ++i) {
                h_2.a definition = definitions[i];
                if (definition != null) {
                    x0 group = definition.a;
                    int[] tracks = definition.b;
                    selections[i] = new AdaptiveTrackSelection(group, tracks,
                            maxResolution, bandwidthMeter);
                }
            }

            return selections;
        }

    }
}
