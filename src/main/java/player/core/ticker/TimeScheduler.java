/*
 * Base for periodic tickers: subclasses decide what calls tick() through scheduleUpdates and
 * unscheduleUpdates, and each tick reports the elapsed time to every listener. reset zeroes the
 * count; release also drops all listeners.
 */
package player.core.ticker;

import java.util.ArrayList;
import java.util.List;

public abstract class TimeScheduler {
    private final long intervalMs;
    private long tickCount;
    private List<TimeTickListener> listeners;

    public TimeScheduler(long intervalMs) {
        this.intervalMs = intervalMs;
        this.tickCount = 0;
        this.listeners = new ArrayList<>();
    }

    public void addListener(TimeTickListener listener) {
        listeners.add(listener);
    }

    public abstract void scheduleUpdates();

    public abstract void unscheduleUpdates();

    public void reset() {
        tickCount = 0;
    }

    public void release() {
        reset();
        listeners.clear();
    }

    protected void tick() {
        tickCount += 1;
        for (TimeTickListener listener : listeners) {
            // Time comes from the count, not a clock: with 500 ms intervals the third tick reports
            // 1500.
            listener.onTick(tickCount * intervalMs);
        }
    }

    public void removeListener(TimeTickListener listener) {
        listeners.remove(listener);
    }
}
