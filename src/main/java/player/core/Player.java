/*
 * Defines the playback contract the player classes share: volume, position, duration and a Clock
 * that exposes time. The nested Listener collects the playback callbacks, and most of them receive
 * the Player they concern; BaseVideoPlayer fans these out to its listener set. SeekReason maps
 * integer codes onto named reasons through a lookup table that is built once, when the enum class
 * loads.
 */
package player.core;

import player.media.SourceType;
import player.media.TrackInfo;
import player.media.VideoQuality;
import player.media.source.VideoSource;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * A media player
 */
public interface Player {

    void setVolume(float volume);

    long getPosition();

    long getDuration();

    Clock getClock();

    interface Listener {

        /**
         * BaseVideoPlayer calls this on each tick where the clock position changed, passing that
         * position and the tick interval.
         */
        void onBufferedUpdate(Player player, long position, long updateInterval);

        void onLoading(Player player);

        void onReady(Player player);

        void onPause(Player player);

        void onStart(Player player);

        void onStop(Player player);

        void onEnded(Player player);

        void onInitialized(Player player);

        void onProgress(Player player, int position, long bufferedPosition, long duration);

        void onComplete(Player player);

        void onRelease(Player player);

        void onError(Exception e);

        void onSourceChanged(Player player, VideoSource source);

        void onSourceTypeChanged(Player player, long position, SourceType newSourceType);

        void onSeekStart(Player player);

        void onSeekEnd(Player player);

        void onPositionDiscontinuity(Player player, SeekReason seekReason);

        /**
         * The only callback here that gets neither a player nor a source.
         */
        void onVideoSize(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onSourceNotChanged(Player player, VideoSource source);

        void onQualityChanged(Player player, VideoQuality videoQuality);

        void onTrackChanged(Player player, TrackInfo info, boolean selected);

    }


    enum SeekReason {

        AUTO_TRANSITION(0),
        SEEK(1),
        SEEK_ADJUSTMENT(2),
        SKIP(3),
        REMOVE(4),
        INTERNAL(5),
        /**
         * UNKNOWN has code -1 and is also the fallback for unmapped codes, e.g. fromCode(7) and
         * fromCode(-1) both give UNKNOWN.
         */
        UNKNOWN(-1);

        private static final Map<Integer, SeekReason> reasonsByCode;
        private final int code;

        static {
            reasonsByCode = new HashMap<>();
            // The codes 0 to 5 and -1 are distinct, so no entry overwrites another.
            for (SeekReason reason : SeekReason.values()) reasonsByCode.put(reason.code, reason);
        }

        private SeekReason(int code) {
            this.code = code;
        }

        /**
         * Returns the {@link SeekReason} that corresponds to the given integer {@code code}. Returns
         * {@link #UNKNOWN} if the code is unknown.
         *
         * @param code The code for which to get the corresponding {@link SeekReason}.
         * @return The corresponding {@link SeekReason}. The method never returns null.
         */
        public static SeekReason fromCode(int code) {
            SeekReason reason = reasonsByCode.get(code);
            return reason == null ? UNKNOWN : reason;
        }
    }


}
