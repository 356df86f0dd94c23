/*
 * Kinds of video source; OfflineVideoSource reports OFFLINE and Mp4VideoSource reports MP4.
 */
package player.media;

public enum SourceType {
    MP4, HLS, DASH, RTMP, OFFLINE;
}
