package player.core;

/**
 * Player timing settings.
 */
public final class PlayerTimings {

    private PlayerTimings() {
    }

    /**
     * Interval of the player's position ticks, in ms.
     */
    public static long positionTickIntervalMs() {
        return 500L;
    }
}
