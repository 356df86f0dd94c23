/*
 * Counts open entries into the app and reports session start and end. One lazily created instance
 * holds a depth counter and a start time. A move from depth 0 to 1 sends app_start with the source
 * mode, and any change that lands depth on 0 sends app_exit with the seconds since that start.
 * Enter and leave calls must balance for depth to return to 0.
 */
package ru.ok.androidtv.analytics.session;

import android.onelog.h_2;
import android.os.SystemClock;

import ru.ok.androidtv.analytics.StatsLogger;

public final class AppSession {

    /**
     * volatile lets the unlocked first read in getInstance see a fully built instance.
     */
    private static volatile AppSession instance;

    private int depth = 0;
    private long startTime;

    public static AppSession getInstance() {
        AppSession localInstance = instance;
        if (localInstance == null) {
            synchronized (AppSession.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AppSession();
                }
            }
        }
        return localInstance;
    }

    private void sendAppStart(String mode) {
        h_2.b eventBuilder = StatsLogger.newEventBuilder(StatsLogger.Product.COLLECTOR, "app_start");
        eventBuilder.h("param", mode);
        eventBuilder.a().m();
        startTime = SystemClock.elapsedRealtime();
    }

    private void onDepthChanged(int currentDepth, int prevDepth) {
        handleDepthChange(currentDepth, prevDepth, "unknown");
    }

    private void handleDepthChange(int currentDepth, int prevDepth, String mode) {
        if (currentDepth == 1 && prevDepth == 0) {
            sendAppStart(mode);
        }
        if (currentDepth == 0) {
            sendAppExit();
        }
    }

    public void sendAppExit() {
        depth = 0;
        // Example: startTime 5000 ms and now 65000 ms give (65000 - 5000) / 1000 = 60 seconds;
        // before any app_start, startTime is 0, so the result is the whole elapsedRealtime in
        // seconds.
        long duration = (SystemClock.elapsedRealtime() - startTime) / 1000;
        StatsLogger.logEvent(StatsLogger.Product.COLLECTOR, "app_exit", "param", String.valueOf(duration));
    }

    public void onEnter() {
        onEnterWithSource("unknown");
    }

    public void onEnterWithSource(String mode) {
        int prevDepth = depth;
        depth++;
        handleDepthChange(depth, prevDepth, mode);
    }

    /**
     * Leaving at depth 0 makes depth -1 with no event; the next enter then lands on 0 and sends
     * app_exit, not app_start.
     */
    public void onLeave() {
        int prevDepth = depth;
        depth--;
        onDepthChanged(depth, prevDepth);
    }
}
