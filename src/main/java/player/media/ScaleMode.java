/*
 * Two scaling choices, CROP and FIT, for presenting video.
 */
package player.media;

public enum ScaleMode {
    CROP, FIT;
}
