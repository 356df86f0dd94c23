package lib.common.media.player.model;

/**
 * Quality names as the stats events log them.
 */
public enum VideoQuality {
    AUTO
}
