/*
 * Static hooks, one per kind of Player.Listener event, each taking the listener to reach followed
 * by that event's arguments. Most also take the Player the event concerns and mirror the matching
 * callback's parameters, so a caller can route an event to one listener without going through a
 * player's listener set. The class is final and holds only static members.
 */
package player.core;

import player.media.SourceType;
import player.media.TrackInfo;
import player.media.VideoQuality;
import player.media.source.VideoSource;

public final class EventDispatcher {

    public static void emitProgress(Player.Listener listener, Player player, int position, long bufferedPosition, long duration) {


    }

    public static void emitRelease(Player.Listener listener, Player player) {


    }

    public static void emitSourceChanged(Player.Listener listener, Player player, VideoSource source) {


    }

    public static void emitSourceNotChanged(Player.Listener listener, Player player, VideoSource source) {


    }

    public static void emitSourceTypeChanged(Player.Listener listener, Player player, long position, SourceType sourceType) {


    }

    public static void emitSeekEnd(Player.Listener listener, Player player) {


    }

    public static void emitStop(Player.Listener listener, Player player) {


    }

    public static void emitPause(Player.Listener listener, Player player) {


    }

    public static void emitReady(Player.Listener listener, Player player) {


    }

    public static void emitLoading(Player.Listener listener, Player player) {


    }

    /**
     * Takes the typed reason; Player.SeekReason.fromCode turns a raw integer code into one.
     */
    public static void emitPositionDiscontinuity(Player.Listener listener, Player player, Player.SeekReason reason) {


    }

    public static void emitTrackChanged(Player.Listener listener, Player player, TrackInfo trackInfo, boolean selected) {



    }

    public static void emitQualityChanged(Player.Listener listener, Player player, VideoQuality format) {


    }

    /**
     * Like onVideoSize, this takes no player, only the frame dimensions, rotation and pixel aspect
     * ratio.
     */
    public static void emitVideoSize(Player.Listener listener, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {


    }
}
