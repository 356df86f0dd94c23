/*
 * Holds one page of parsed videos with the paging fields read by PagingTracker, plus a category
 * for the page. parseVideoPage builds the videos through Video.parseVideos, and the category
 * overload then tags the page; the category getter falls back to DEFAULT when none was set.
 */
package ru.ok.androidtv.model;

import java.util.ArrayList;

import org.json.JSONObject;

import ru.ok.androidtv.api.PagingTracker;

/**
 * Exposes a video page as a PagingTracker.Snapshot, with the same mapping as ChannelPage:
 * totalCount, anchor and hasMore.
 */
public class VideoPage implements PagingTracker.Snapshot {

    private String anchor;
    private long totalCount;
    private boolean hasMore;
    private ArrayList<Video> videos;
    private Video.VideoCategory selectedCategory;

    public VideoPage(String anchor, long totalCount, boolean hasMore, ArrayList<Video> videos) {
        this.anchor = anchor;
        this.totalCount = totalCount;
        this.hasMore = hasMore;
        this.videos = videos;
    }

    /**
     * Unlike ChannelPage, this never returns null: a missing "videos" array passes null to
     * parseVideos, which returns an empty list. Each video is parsed with DEFAULT as its category.
     */
    public static VideoPage parseVideoPage(JSONObject obj) {
        String anchor = obj.optString("anchor");
        ArrayList<Video> videos = Video.parseVideos(obj.optJSONArray("videos"), Video.VideoCategory.DEFAULT);
        long totalCount = obj.optLong("totalCount");
        boolean hasMore = obj.optBoolean("hasMore");
        return new VideoPage(anchor, totalCount, hasMore, videos);
    }

    /**
     * Sets only the page-level category; the videos inside keep the DEFAULT category they were
     * parsed with.
     */
    public static VideoPage parseVideoPage(JSONObject obj, Video.VideoCategory category) {
        VideoPage videoPage = parseVideoPage(obj);
        videoPage.setCategory(category);
        return videoPage;
    }

    @Override
    public long getTotalCount() {
        return totalCount;
    }

    @Override
    public String getAnchor() {
        return anchor;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    public Video.VideoCategory getCategory() {
        return selectedCategory != null ? selectedCategory : Video.VideoCategory.DEFAULT;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }

    public void setCategory(Video.VideoCategory category) {
        this.selectedCategory = category;
    }
}
