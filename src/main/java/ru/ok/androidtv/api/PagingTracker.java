package ru.ok.androidtv.api;

import ru.ok.androidtv.analytics.StatsLogger;

/**
 * Holds playback state for one title: readiness, an end time, a pause flag and a running event
 * counter for logging.
 */
public class PlaybackTracker {
    private boolean ready;
    private String title;
    private long endTime;
    private boolean paused = false;
    private int eventCount;
    
    public PlaybackTracker(String title, boolean ready, long endTime)    {
        this.title = title;
        this.ready = ready;
        this.endTime = endTime;
    }
    
    public String getTitle()
    {
        return title;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isInWindow(int currentPosition, int delay, int maxContentLength)    {
        // All four conditions must hold, and the position is capped at 800 whatever the arguments.
        // Example: position 500, delay 100, max length 450 gives 400 ≤ 450. That passes if the end
        // time is above 500 or the tracker is ready, and it is not paused.
        return currentPosition - delay <= maxContentLength && (endTime > currentPosition || ready) && !paused && currentPosition <= 800;
    }

    public void logEvent(String endStatus)
    {
        // The counter is incremented before logging, so the first event reports 1.
        StatsLogger.logUiScroll(endStatus, ++eventCount);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }


    
    /**
     * Copies title, readiness and end time only. The pause flag and event count keep their current
     * values.
     */
    public void update(Snapshot source)
    {
        title = source.getTitle();
        ready = source.isReady();
        endTime = source.getEndTime();
    }
    
    public PlaybackTracker(Snapshot source)
    {
        this.title = source.getTitle();
        this.ready = source.isReady();
        this.endTime = source.getEndTime();
    }
    
    public interface Snapshot{
        public String getTitle();
        public boolean isReady();
        public long getEndTime();
    }
}
