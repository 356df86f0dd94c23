/*
 * Adapts a Player to Clock: the current time is its position and the maximum time is its duration.
 */
package player.core;

public class PlayerClock implements Clock {

    private final Player player;

    public PlayerClock(Player player) {
        this.player = player;
    }

    @Override
    public long getCurrentTime() {
        return player.getPosition();
    }

    @Override
    public long getMaxTime() {
        return player.getDuration();
    }
}
