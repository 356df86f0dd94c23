/*
 * Receives elapsed milliseconds, computed as tick count times interval.
 */
package player.core.ticker;

public interface TimeTickListener {
    void onTick(long time);
}
