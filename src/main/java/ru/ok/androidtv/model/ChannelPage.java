/*
 * Holds one page of video channels parsed from a JSON response, together with the paging fields
 * that PagingTracker reads through the Snapshot getters.
 */
package ru.ok.androidtv.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.androidtv.api.PagingTracker;

/**
 * Exposes a channel page as a PagingTracker.Snapshot: its anchor, hasMore and totalCount.
 */
public class ChannelPage implements PagingTracker.Snapshot {

    private String anchor;
    private long totalCount;
    private boolean hasMore;
    private ArrayList<VideoChannel> channels;

    public ChannelPage(String anchor, long totalCount, boolean hasMore, ArrayList<VideoChannel> channels) {
        this.anchor = anchor;
        this.totalCount = totalCount;
        this.hasMore = hasMore;
        this.channels = channels;
    }

    /**
     * Only the "channels" array is required: if it is missing or is not an array, getJSONArray
     * throws and the method returns null instead of a page. Absent anchor, totalCount and hasMore
     * fall back to the optString, optLong and optBoolean defaults.
     */
    public static ChannelPage parseChannelPage(JSONObject obj) {
        try {
            String anchor = obj.optString("anchor");
            ArrayList<VideoChannel> videos = VideoChannel.parseChannels(obj.getJSONArray("channels"));
            long totalCount = obj.optLong("totalCount");
            boolean hasMore = obj.optBoolean("hasMore");
            return new ChannelPage(anchor, totalCount, hasMore, videos);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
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

    public ArrayList<VideoChannel> getChannels() {
        return channels;
    }
}
