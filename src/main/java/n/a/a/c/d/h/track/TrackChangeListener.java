package n.a.a.c.d.h.track;

import android.content.Context;

import app.player.dash.PlayerHelper;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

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
    }
