package app.stats;

import ru.ok.androidtv.analytics.StatsLogger;

/**
 * Ad playback statistics, logged through StatsLogger. Each event carries the video id ("vid"),
 * the reported value ("param") and "stat_type" "auto" for ads that started on their own.
 */
public final class AdStatsReporter {

    private AdStatsReporter() {
    }

    /** A seconds mark reached, e.g. "3_preroll". */
    public static void reportSecondsMark(String vid, boolean autoStat, String mark) {
        log("adv_seconds", vid, autoStat, mark);
    }

    /** A percentage mark reached, e.g. "25_midroll". */
    public static void reportProgressMark(String vid, boolean autoStat, String mark) {
        log("adv_progress", vid, autoStat, mark);
    }

    public static void reportFailure(String vid, boolean autoStat, String reason) {
        log("adv_failure", vid, autoStat, reason);
    }

    /** Time from the ad's start until its banner showed, in ms. */
    public static void reportBannerTime(String vid, boolean autoStat, long elapsedMs) {
        log("adv_banner_time", vid, autoStat, String.valueOf(elapsedMs));
    }

    /** Time from the ad's start until it ended without a banner, in ms. */
    public static void reportCompletionTime(String vid, boolean autoStat, long elapsedMs) {
        log("adv_completion_time", vid, autoStat, String.valueOf(elapsedMs));
    }

    private static void log(String action, String vid, boolean autoStat, String param) {
        StatsLogger.logEvent(StatsLogger.Product.COLLECTOR, action,
                "vid", vid, "param", param, "stat_type", autoStat ? "auto" : null);
    }
}
