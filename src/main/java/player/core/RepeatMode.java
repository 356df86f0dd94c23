/*
 * Repeat settings a player can report; BaseVideoPlayer starts at OFF.
 */
package player.core;

public enum RepeatMode {
    OFF, ONCE, ALWAYS, ALWAYS_SEEK_TO_FIRST;
}
