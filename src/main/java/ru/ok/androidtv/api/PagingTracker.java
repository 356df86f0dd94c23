package ru.ok.androidtv.api;

import ru.ok.androidtv.analytics.StatsLogger;

/**
 * Holds paging state for one list: the next page's anchor, whether more pages exist, the total
 * count, a flag for a load under way and a running event counter for logging.
 */
public class PagingTracker {
    private boolean hasMore;
    private String anchor;
    private long totalCount;
    private boolean loading = false;
    private int eventCount;
    
    public PagingTracker(String anchor, boolean hasMore, long totalCount)    {
        this.anchor = anchor;
        this.hasMore = hasMore;
        this.totalCount = totalCount;
    }
    
    public String getAnchor()
    {
        return anchor;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean shouldLoadMore(int loadedCount, int selectedPosition, int threshold)    {
        // All four conditions must hold, and the count is capped at 800 whatever the arguments.
        // Example: count 500, selected position 100, threshold 450 gives 400 ≤ 450. That passes if the
        // total count is above 500 or more pages exist, and no load is under way.
        return loadedCount - selectedPosition <= threshold && (totalCount > loadedCount || hasMore) && !loading && loadedCount <= 800;
    }

    public void logEvent(String place)
    {
        // The counter is incremented before logging, so the first event reports 1.
        StatsLogger.logUiScroll(place, ++eventCount);
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }


    
    /**
     * Copies anchor, hasMore and total count only. The loading flag and event count keep their
     * current values.
     */
    public void update(Snapshot source)
    {
        anchor = source.getAnchor();
        hasMore = source.hasMore();
        totalCount = source.getTotalCount();
    }
    
    public PagingTracker(Snapshot source)
    {
        this.anchor = source.getAnchor();
        this.hasMore = source.hasMore();
        this.totalCount = source.getTotalCount();
    }
    
    public interface Snapshot{
        public String getAnchor();
        public boolean hasMore();
        public long getTotalCount();
    }
}
