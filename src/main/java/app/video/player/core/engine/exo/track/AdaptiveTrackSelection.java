/*
 * Limits adaptive video track choice to the device screen's pixel count. The factory reads that
 * count once and gives it to each selection it creates for a non-null definition. On its first
 * updateSelectedTrack call, each selection blacklists its formats whose pixel area is above the
 * cap for Integer.MAX_VALUE milliseconds. It then hands over to ExoPlayer's adaptive selection.
 */
package app.video.player.core.engine.exo.track;

import android.content.Context;
import android.util.Log;

import app.player.dash.PlayerHelper;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

import java.util.List;

public class AdaptiveTrackSelection extends com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection {
    /**
     * This flag makes the format pass run only once per selection.
     */
    private boolean formatsDisabled;
    private final int maxResolution;

    /**
     * Calls blacklist(index, Integer.MAX_VALUE) for each format whose width*height exceeds
     * maxResolution. For example, 1920 x 1080 gives 2,073,600, which is above a maxResolution of
     * 921,600. A
     * maxResolution of 0 or below skips the loop entirely.
     */
    private void disableOversizedFormats() {
        int count = length();
        int disabled = 0;

        // The maxResolution > 0 test sits in the loop condition, so a non-positive cap skips every
        // format.
        for (int index = 0; index < count && maxResolution > 0; ++index) {
            Format format = getFormat(index);
            boolean shouldDisable = format.width * format.height > maxResolution;

            if (shouldDisable) {
                blacklist(index, Integer.MAX_VALUE);
                disabled++;
                // The loop returns as soon as exactly one format is left unblacklisted. For
                // example, with 3 formats whose first two are oversized, it returns after the
                // second, leaving the third unchecked and unlogged.
                if (count - disabled == 1) return;
            }

            // Only formats reached without an early return are logged, each with its decision.
            Log.d("ExoAdaptiveSelection",
                    (shouldDisable ? "disable" : "enable") + " format " + format.toString() +
                            " maxResolution " + maxResolution);
        }

    }

    @Override
    public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs,
                  List<? extends MediaChunk> queue, MediaChunkIterator[] mediaChunkIterators) {
        // Only disable formats on first-call
        if (!formatsDisabled) {
            formatsDisabled = true;
            disableOversizedFormats();
        }
        super.updateSelectedTrack(playbackPositionUs, bufferedDurationUs, availableDurationUs,
                queue, mediaChunkIterators);
    }


    /**
     * The constructor is private, so instances come only from AdaptiveTrackSelectionFactory.
     */
    private AdaptiveTrackSelection(TrackGroup group,
                                   int[] tracks,
                                   int maxResolution,
                                   BandwidthMeter bandwidthMeter) {

        super(group, tracks, bandwidthMeter);
        this.maxResolution = maxResolution;
    }

    public static final class AdaptiveTrackSelectionFactory implements ExoTrackSelection.Factory {
        private final int maxResolution;

        public AdaptiveTrackSelectionFactory(Context context) {
            // The cap is read once per factory, so every selection this factory creates shares the
            // same value.
            this.maxResolution = PlayerHelper.getScreenPixelCount(context);
        }

        @Override
        public ExoTrackSelection[] createTrackSelections(ExoTrackSelection.Definition[] definitions,
                       BandwidthMeter bandwidthMeter,
                       MediaSource.MediaPeriodId mediaPeriodId,
                       Timeline timeline) {

            AdaptiveTrackSelection[] selections =
                    new AdaptiveTrackSelection[definitions.length];

            // A null definition leaves a null entry at the same index, keeping the output aligned
            // with the definitions array.
            for (int i = 0; i < definitions.length; ++i) {
                ExoTrackSelection.Definition definition = definitions[i];
                if (definition != null) {
                    TrackGroup group = definition.group;
                    int[] tracks = definition.tracks;
                    selections[i] = new AdaptiveTrackSelection(group, tracks,
                            maxResolution, bandwidthMeter);
                }
            }

            return selections;
        }

    }
}
