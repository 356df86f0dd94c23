package l.a.c.a;

/**
 * Player timing settings.
 */
public final class a {

    private a() {
    }

    /**
     * Interval of the player's position ticks, in ms.
     */
    public static long c() {
        return 500L;
    }
}
