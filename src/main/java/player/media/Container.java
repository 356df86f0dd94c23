/*
 * Media container formats that a SimpleVideoSource records alongside its type.
 */
package player.media;

public enum Container {
    MP4,
    WEBM,
    TS;
}
