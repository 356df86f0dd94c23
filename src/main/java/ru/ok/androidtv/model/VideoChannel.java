/*
 * Models one video channel parsed from JSON, with counters, subscription state, a preview image
 * URL and season tags, and lets it travel as a Parcelable. parseChannels walks a JSON array,
 * parses each object through parseChannel, and keeps only channels reporting a nonzero video
 * count. Subscription state and subscriber count can be updated after parsing, and displayName is
 * set only through its setter.
 */
package ru.ok.androidtv.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoChannel implements Parcelable {

    public static final Parcelable.Creator<VideoChannel> CREATOR = new Parcelable.Creator<VideoChannel>() {
        @Override
        public VideoChannel createFromParcel(Parcel source) {
            return new VideoChannel(source);
        }

        @Override
        public VideoChannel[] newArray(int size) {
            return new VideoChannel[size];
        }
    };
    private String id;
    private String title;
    private long videoCount;
    private long subscribers;
    private String previewUrl;
    private long totalViews;
    private boolean subscribed;
    /**
     * Never null after parseChannel; it is an empty list when the tag array is absent.
     */
    private ArrayList<String> tags;
    private String description;
    /**
     * Not a constructor argument and not written to the Parcel; getDisplayName returns "unknown"
     * while it is unset, including on a copy rebuilt from a Parcel.
     */
    private String displayName;

    public VideoChannel(
            String id, String title, long videoCount, long subscribers, String previewUrl, long totalViews,
            boolean subscribed, ArrayList<String> tags, String description) {
        this.id = id;
        this.title = title;
        this.videoCount = videoCount;
        this.subscribers = subscribers;
        this.previewUrl = previewUrl;
        this.totalViews = totalViews;
        this.subscribed = subscribed;
        this.tags = tags;
        this.description = description;
    }

    /**
     * Most fields use opt getters and default to empty or zero. A STATS value that is present but
     * is not an object makes getJSONObject throw, and that exception leaves this method.
     */
    public static VideoChannel parseChannel(JSONObject obj) throws JSONException {
        String id = obj.optString(ChannelField.ID.getName());
        String title = obj.optString(ChannelField.TITLE.getName());
        // A fixed query suffix is appended to the image base URL as given, so previewUrl is never
        // null.
        String previewUrl = obj.optString(ChannelField.IMAGE_BASE_URL.getName()) + "&fn=w_480";
        long videoCount = obj.optLong(ChannelField.TOTAL_MOVIES.getName());
        long subscribers = obj.optLong(ChannelField.SUBSCRIBER_COUNT.getName());
        long totalViews = obj.has(ChannelField.STATS.getName())
                ? obj.getJSONObject(ChannelField.STATS.getName()).optLong("total_views")
                : 0;
        boolean subscribed = obj.optBoolean(ChannelField.SUBSCRIBED.getName());
        // description is read from the PROVIDER field and defaults to an empty string.
        String description = obj.optString(ChannelField.PROVIDER.getName(), "");
        ArrayList<String> tags;
        JSONArray movies_system_tag = obj.optJSONArray(ChannelField.MOVIES_SYSTEM_TAG.getName());
        if (movies_system_tag != null) {
            tags = new ArrayList<>();
            for (int i = 0; i < movies_system_tag.length(); i++) {
                String tag = movies_system_tag.getString(i);
                // Keeps only tags with the season prefix; for ["#translate:season_1", "hd"] the
                // list holds just the first.
                if (tag.startsWith("#translate:season_")) {
                    tags.add(tag);
                }
            }
        } else {
            tags = new ArrayList<>(0);
        }
        return new VideoChannel(
                id, title, videoCount, subscribers, previewUrl, totalViews, subscribed, tags, description);
    }

    /**
     * A malformed entry is logged and skipped while the loop continues. Channels with videoCount
     * 0, including those missing the count, are left out.
     */
    public static ArrayList<VideoChannel> parseChannels(JSONArray jsonArr) {
        ArrayList<VideoChannel> channels = new ArrayList<>();
        for (int i = 0; i < jsonArr.length(); i++) {
            try {
                VideoChannel channel = VideoChannel.parseChannel(jsonArr.getJSONObject(i));
                if (channel.getVideoCount() != 0)
                    channels.add(channel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return channels;
    }

    public String getDisplayName() {
        return displayName == null ? "unknown" : displayName;
    }

    public String getId() {
        return id;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public long getSubscribers() {
        return subscribers;
    }

    public String getTitle() {
        return title;
    }

    public long getTotalViews() {
        return totalViews;
    }

    public long getVideoCount() {
        return videoCount;
    }


    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setSubscribers(long subscribers) {
        this.subscribers = subscribers;
    }

    @Override
    public String toString() {
        return "VideoChannel{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", videoCount=" + videoCount +
                ", subscribers=" + subscribers +
                ", previewUrl='" + previewUrl + '\'' +
                ", stats.totalViews=" + totalViews +
                ", subscribed=" + subscribed +
                ", movies_system_tags=" + tags +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses the same order as VideoChannel(Parcel); displayName is not part of it.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeLong(this.videoCount);
        dest.writeLong(this.subscribers);
        dest.writeString(this.previewUrl);
        dest.writeLong(this.totalViews);
        dest.writeByte(this.subscribed ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.tags);
        dest.writeString(this.description);
    }

    protected VideoChannel(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.videoCount = in.readLong();
        this.subscribers = in.readLong();
        this.previewUrl = in.readString();
        this.totalViews = in.readLong();
        this.subscribed = in.readByte() != 0;
        // createStringArrayList is the reading counterpart of writeStringList above.
        this.tags = in.createStringArrayList();
        this.description = in.readString();
    }
}
