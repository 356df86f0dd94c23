/*
 * Drives TimeScheduler ticks from an Android Handler bound to the constructing thread's Looper, so
 * construction needs a thread that has one. scheduleUpdates posts a message that ticks at once and
 * reposts itself every interval until unscheduleUpdates removes the pending messages. release also
 * detaches the handler from the scheduler.
 */
package player.core.ticker;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class TimeVideoScheduler extends TimeScheduler {
    private final SchedulerHandler handler;

    public TimeVideoScheduler(long intervalMs) {
        super(intervalMs);
        handler = new SchedulerHandler(intervalMs, this);
    }

    @Override
    public void release() {
        super.release();
        Log.d("TimeVideoScheduler", ">>> destroy");
        handler.destroy();
    }

    @Override
    public void scheduleUpdates() {
        Log.d("TimeVideoScheduler", ">>> scheduleUpdateTimings");
        // Each call starts its own self-repeating chain, so two calls without an unschedule in
        // between tick twice per interval.
        handler.scheduleTick();
    }

    @Override
    public void unscheduleUpdates() {
        Log.d("TimeVideoScheduler", ">>> unScheduleUpdateTimings");
        handler.cancelTicks();
    }

    static final class SchedulerHandler extends Handler {

        private final long intervalMs;
        private TimeScheduler scheduler;

        public SchedulerHandler(long intervalMs, TimeScheduler scheduler) {
            this.intervalMs = intervalMs;
            this.scheduler = scheduler;
        }

        void destroy() {
            cancelTicks();
            scheduler = null;
        }

        void onTick() {
            if (scheduler != null) {
                scheduler.tick();
            }
        }

        void scheduleTick() {
            sendMessage(obtainMessage(1));
        }

        void cancelTicks() {
            // A null token removes every pending message and callback of this handler.
            removeCallbacksAndMessages(null);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onTick();
                    // The repost comes after the tick, so the period is the interval plus the time
                    // the listeners spend in onTick.
                    sendMessageDelayed(obtainMessage(1), intervalMs);
                    break;
            }
        }
    }
}
