/*
 * Models one video: its metadata, stream URLs per quality, live and payment details, and mutable
 * per-user state such as likes, watch-later and resume position. Instances come either from JSON
 * through parseVideos, which calls VideoJsonParser per entry and drops region-blocked items and
 * YouTube-hosted ones on listed devices, or from a Parcel. The main constructor normalizes the
 * resume position through setFromTime and then runs VideoQualities to choose a stream. The Parcel
 * constructor instead restores the chosen URL and quality as they were written. writeToParcel and
 * Video(Parcel) must list the fields in identical order.
 */
package ru.ok.androidtv.model;

import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.androidtv.TVApplication;
import ru.ok.androidtv.prefs.SettingsStore;
import ru.ok.androidtv.util.VideoJsonParser;
import ru.ok.androidtv.util.VideoQualities;

public class Video implements Parcelable {

    /**
     * Android uses this to rebuild Videos from a Parcel; it delegates to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
    /**
     * Holds device-name fragments read once from settings and shared by every parseVideos call;
     * null means not loaded yet or unreadable, and in that state no YouTube filtering happens.
     */
    private static ArrayList<String> blockedDevices;
    public final long id;
    public final String title;
    public final String previewLink;
    public final String permalink;
    public final long duration;
    public final long created;
    public final long views;
    public final String urlLow;
    public final String urlMedium;
    public final String urlHigh;
    public final String urlHls;
    public final LiveStream liveStream;
    public final PaymentInfo paymentInfo;
    public final String urlOrientations;
    public final String urlProvider;
    public final VideoCategory category;
    public final String likeId;
    public final String urlFullHd;
    public final String urlQuadHd;
    public final String urlUltraHd;
    public final String availability;
    public final String ownerId;
    public final String groupId;
    public final PlaybackPolicy policy;
    public final ShareSettings privacy;
    /**
     * Unlike the final fields, these flags and urlChatArchive, advertisement and fromTime can
     * change after construction, and all of them are carried through the Parcel.
     */
    public boolean wasLiked;
    public boolean addedToWatchLater;
    public String urlChatArchive;
    public app.instream.params.AdSlotParams advertisement;
    /**
     * These are not constructor parameters; the Parcel constructor restores them exactly as
     * written, without rerunning quality selection.
     */
    private String selectedUrl;
    private String selectedQuality;
    private boolean wideScreen = false;
    public long fromTime;
    public boolean watched = false;

    /**
     * Takes every field except selectedUrl, selectedQuality, wideScreen and watched. The closing
     * quality step runs after every URL field is assigned, so it sees a complete object.
     */
    public Video(long id, String title, String previewLink, String permalink, long duration, long created,
                 long views, String urlLow, String urlMedium, String urlHigh, String urlHls,
                 LiveStream liveStream, PaymentInfo paymentInfo, String urlOrientations, String urlProvider,
                 VideoCategory category, String likeId, boolean wasLiked, boolean addedToLater, String urlChatArchive,
                 String urlFullHd, String urlQuadHd, String urlUltraHd, String availability, long fromTime, String ownerId,
                 String groupId, PlaybackPolicy policy, app.instream.params.AdSlotParams advertisement, ShareSettings privacy) {
        this.id = id;
        this.title = title;
        this.previewLink = previewLink;
        this.permalink = permalink;
        this.duration = duration;
        this.created = created;
        this.views = views;
        this.urlLow = urlLow;
        this.urlMedium = urlMedium;
        this.urlHigh = urlHigh;
        this.urlHls = urlHls;
        this.liveStream = liveStream;
        this.paymentInfo = paymentInfo;
        this.urlOrientations = urlOrientations;
        this.urlProvider = urlProvider;
        this.category = category;
        this.likeId = likeId;
        this.wasLiked = wasLiked;
        this.addedToWatchLater = addedToLater;
        this.urlChatArchive = urlChatArchive;
        this.urlFullHd = urlFullHd;
        this.urlQuadHd = urlQuadHd;
        this.urlUltraHd = urlUltraHd;
        this.availability = availability;
        // This must run after duration is assigned, because setFromTime compares the position
        // against duration; called earlier, it would read duration as 0.
        setFromTime(fromTime);
        this.ownerId = ownerId;
        this.groupId = groupId;
        this.policy = policy;
        this.advertisement = advertisement;
        this.privacy = privacy;
        // pick and apply the best stream quality
        VideoQualities.selectQuality(VideoQualities.pickBestUrl(false, this), this);
    }

    /**
     * Returns an empty list for a null array. A JSONException from any entry ends the loop, so the
     * list keeps only the entries parsed before it. The first call also loads blockedDevices.
     */
    public static ArrayList<Video> parseVideos(JSONArray array, VideoCategory category) {
        ArrayList<Video> videos = new ArrayList<>();
        if (array != null) {
            try {
                // The list is loaded lazily; a failed parse sets the cache back to null, so the
                // next call tries again.
                if (blockedDevices == null) {
                    blockedDevices = new ArrayList<>();
                    try {
                        final JSONObject obj = new JSONObject(
                                SettingsStore.getInstance(TVApplication.getAppContext()).getString("youtube.black.list.devices", ""));
                        final JSONArray devices = obj.optJSONArray("devices");
                        for (int i = 0; devices != null && i < devices.length(); i++) {
                            final String device = devices.getString(i);
                            blockedDevices.add(device);
                        }
                    } catch (JSONException ignored) {
                        blockedDevices = null;
                    }
                }

                // Builds the matching key from maker and model, lower-cased: maker "Maker" with
                // model "TV-1" gives "maker tv-1", which a list entry "TV" matches as a substring
                // once that entry is lower-cased too.
                final String deviceId = Build.MANUFACTURER.toLowerCase() + " " + Build.MODEL.toLowerCase();
                for (int i = 0; i < array.length(); i++) {
                    Video video = VideoJsonParser.parseVideo(array.getJSONObject(i), category);
                    // Only entries whose availability is exactly "UNAVAILABLE_FOR_REGION" are
                    // dropped; any other value is kept.
                    if (!video.availability.equals("UNAVAILABLE_FOR_REGION")) {
                        boolean add = true;
                        // YouTube videos are skipped on black-listed devices
                        if (video.isYoutubeLink() && blockedDevices != null) {
                            boolean result = false;
                            // A single matching entry is enough; the loop stops at the first one.
                            for (String item : blockedDevices) {
                                if (deviceId.contains(item.toLowerCase())) {
                                    result = true;
                                    break;
                                }
                            }
                            if (result) add = false;
                        }
                        if (add) videos.add(video);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return videos;
    }

    public String getSelectedQuality() {
        return this.selectedQuality;
    }

    public String getSelectedUrl() {
        return this.selectedUrl;
    }

    public long getFromTime() {
        return this.fromTime;
    }

    public String getIdString() {
        return String.valueOf(this.id);
    }

    public boolean hasLiveStream() {
        return liveStream != null;
    }

    public boolean hasPaymentInfo() {
        return paymentInfo != null;
    }

    /**
     * Checks only the host of urlProvider against four fixed YouTube host names,
     * case-insensitively; a URL with no host, or a subdomain not listed, counts as not YouTube.
     */
    public boolean isYoutubeLink() {
        String host = Uri.parse(this.urlProvider).getHost();
        if (TextUtils.isEmpty(host)) return false;
        switch (host.toLowerCase()) {
            case "youtu.be":
            case "youtube.com":
            case "www.youtube.com":
            case "m.youtube.com":
                return true;
            default:
                return false;
        }
    }

    public void setSelectedQuality(String selectedQuality) {
        this.selectedQuality = selectedQuality;
    }

    public void setSelectedUrl(String selectedUrl) {
        this.selectedUrl = selectedUrl;
    }

    /**
     * The threshold is 1 s for videos under 10 minutes (600000 ms) and 10 s otherwise. Example:
     * duration 300000 and position 299500 leave a gap of 500 < 1000, so fromTime becomes 0;
     * duration 900000 and position 880000 leave 20000, so 880000 is kept. A position past the end
     * gives a negative gap and also resets to 0.
     */
    public void setFromTime(long fromTime) {
        // a position too close to the end starts playback from the beginning
        long treshold = duration < 600000 ? 1000L : 10000L;
        this.fromTime = (duration - fromTime) < treshold ? 0L : fromTime;
    }

    public void setWideScreen(boolean wideScreen) {
        this.wideScreen = wideScreen;
    }

    @Override
    public String toString() {
        return "Video{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", previewLink='" + previewLink + '\'' +
                ", permalink='" + permalink + '\'' +
                ", duration=" + duration +
                ", created=" + created +
                ", views=" + views +
                ", urlLow='" + urlLow + '\'' +
                ", urlMedium='" + urlMedium + '\'' +
                ", urlHigh='" + urlHigh + '\'' +
                ", urlHls='" + urlHls + '\'' +
                ", liveStream=" + liveStream +
                ", paymentInfo=" + paymentInfo +
                ", urlOrientations='" + urlOrientations + '\'' +
                ", urlProvider='" + urlProvider + '\'' +
                ", category=" + category +
                ", likeId='" + likeId + '\'' +
                ", addedToWatchLater='" + addedToWatchLater + '\'' +
                ", wasLiked=" + wasLiked + "'" +
                ", fromTime=" + fromTime +
                ", ownerId=" + ownerId +
                ", groupId=" + groupId +
                ", policy=" + policy +
                ", advertisement=" + advertisement +
                ", privacy=" + privacy +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the Parcel layout: Video(Parcel) reads the same fields in the
        // same sequence, so adding or moving a field means changing both methods together.
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.previewLink);
        dest.writeString(this.permalink);
        dest.writeLong(this.duration);
        dest.writeLong(this.created);
        dest.writeLong(this.views);
        dest.writeString(this.urlLow);
        dest.writeString(this.urlMedium);
        dest.writeString(this.urlHigh);
        dest.writeString(this.urlHls);
        dest.writeParcelable(this.liveStream, flags);
        dest.writeParcelable(this.paymentInfo, flags);
        dest.writeString(this.urlOrientations);
        dest.writeString(this.urlProvider);
        // Category goes by ordinal, with -1 for null, so reordering the VideoCategory constants
        // changes which category a parcelled video comes back as.
        dest.writeInt(this.category == null ? -1 : this.category.ordinal());
        dest.writeString(this.likeId);
        // Each boolean takes one byte and is read back as nonzero-means-true.
        dest.writeByte(this.wasLiked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.addedToWatchLater ? (byte) 1 : (byte) 0);
        dest.writeString(this.urlChatArchive);
        dest.writeString(this.urlFullHd);
        dest.writeString(this.urlQuadHd);
        dest.writeString(this.urlUltraHd);
        dest.writeString(this.availability);
        dest.writeString(this.selectedUrl);
        dest.writeString(this.selectedQuality);
        // wideScreen and watched travel in the Parcel but are never set by the main constructor.
        // After parsing they start false.
        dest.writeByte(this.wideScreen ? (byte) 1 : (byte) 0);
        dest.writeLong(this.fromTime);
        dest.writeByte(this.watched ? (byte) 1 : (byte) 0);
        dest.writeString(this.ownerId);
        dest.writeString(this.groupId);
        dest.writeParcelable(this.policy, flags);
        dest.writeParcelable(this.advertisement, flags);
        dest.writeParcelable(this.privacy, flags);
    }

    /**
     * Rebuilds a Video without running quality selection; selectedUrl and selectedQuality come
     * back exactly as written.
     */
    protected Video(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.previewLink = in.readString();
        this.permalink = in.readString();
        this.duration = in.readLong();
        this.created = in.readLong();
        this.views = in.readLong();
        this.urlLow = in.readString();
        this.urlMedium = in.readString();
        this.urlHigh = in.readString();
        this.urlHls = in.readString();
        this.liveStream = in.readParcelable(LiveStream.class.getClassLoader());
        this.paymentInfo = in.readParcelable(PaymentInfo.class.getClassLoader());
        this.urlOrientations = in.readString();
        this.urlProvider = in.readString();
        int tmpCategory = in.readInt();
        this.category = tmpCategory == -1 ? null : VideoCategory.values()[tmpCategory];
        this.likeId = in.readString();
        this.wasLiked = in.readByte() != 0;
        this.addedToWatchLater = in.readByte() != 0;
        this.urlChatArchive = in.readString();
        this.urlFullHd = in.readString();
        this.urlQuadHd = in.readString();
        this.urlUltraHd = in.readString();
        this.availability = in.readString();
        this.selectedUrl = in.readString();
        this.selectedQuality = in.readString();
        this.wideScreen = in.readByte() != 0;
        // fromTime passes through setFromTime again, after duration has been read, so the
        // end-of-video reset still applies.
        setFromTime(in.readLong());
        this.watched = in.readByte() != 0;
        this.ownerId = in.readString();
        this.groupId = in.readString();
        this.policy = in.readParcelable(PlaybackPolicy.class.getClassLoader());
        this.advertisement = in.readParcelable(app.instream.params.AdSlotParams.class.getClassLoader());
        this.privacy = in.readParcelable(ShareSettings.class.getClassLoader());
    }

    /**
     * Parcelled by ordinal, so the order of the constants is part of the Parcel layout.
     */
    public enum VideoCategory {
        DEFAULT,
        TOP,
        NEW,
        PROMO,
        LIVE_TV;
    }

    /**
     * Holds purchase details for a paid video; Video.hasPaymentInfo reports whether one is
     * attached.
     */
    public static class PaymentInfo implements Parcelable {
        public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
            @Override
            public PaymentInfo createFromParcel(Parcel source) {
                return new PaymentInfo(source);
            }

            @Override
            public PaymentInfo[] newArray(int size) {
                return new PaymentInfo[size];
            }
        };
        public String domain;
        public long expiryDate;
        public int price;
        public String productCode;
        public String status;
        public String title;

        public PaymentInfo(String domain, long expiryDate, int price, String productCode, String status, String title) {
            this.domain = domain;
            this.expiryDate = expiryDate;
            this.price = price;
            this.productCode = productCode;
            this.status = status;
            this.title = title;
        }

        @Override
        public String toString() {
            return "PaymentInfo{" +
                    "domain='" + domain + '\'' +
                    ", expiryDate='" + expiryDate + '\'' +
                    ", price='" + price + '\'' +
                    ", productCode='" + productCode + '\'' +
                    ", status='" + status + '\'' +
                    ", title='" + title + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Uses the same field order as the Parcel constructor below.
            dest.writeString(this.domain);
            dest.writeLong(this.expiryDate);
            dest.writeInt(this.price);
            dest.writeString(this.productCode);
            dest.writeString(this.status);
            dest.writeString(this.title);
        }

        /**
         * Reads the fields back in the write order of writeToParcel above.
         */
        protected PaymentInfo(Parcel in) {
            this.domain = in.readString();
            this.expiryDate = in.readLong();
            this.price = in.readInt();
            this.productCode = in.readString();
            this.status = in.readString();
            this.title = in.readString();
        }
    }

    /**
     * Holds live broadcast data; startsIn and endsIn are absolute times in epoch milliseconds, not
     * the relative offsets the constructor receives.
     */
    public static class LiveStream implements Parcelable {
        public static final Creator<LiveStream> CREATOR = new Creator<LiveStream>() {
            @Override
            public LiveStream createFromParcel(Parcel source) {
                return new LiveStream(source);
            }

            @Override
            public LiveStream[] newArray(int size) {
                return new LiveStream[size];
            }
        };
        public String urlHls;
        public String chatServer;
        public String chatLoginKey;
        public long startsIn;
        public long endsIn;

        /**
         * Offsets are in seconds from now. Example: startsIn 60 at current time T gives T + 60000
         * ms. A startsIn of zero or below stores 0, while endsIn stores an absolute time for any
         * nonzero value, with negative ones giving a moment in the past; only 0 maps to 0.
         */
        public LiveStream(String urlHls, String chatServer, String chatLoginKey, int startsIn, int endsIn) {
            this.urlHls = urlHls;
            this.chatServer = chatServer;
            this.chatLoginKey = chatLoginKey;

            Calendar calendarStart = Calendar.getInstance();
            calendarStart.add(Calendar.SECOND, startsIn);
            this.startsIn = startsIn > 0 ? calendarStart.getTimeInMillis() : 0L;

            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.add(Calendar.SECOND, endsIn);
            this.endsIn = endsIn != 0 ? calendarEnd.getTimeInMillis() : 0L;
        }

        @Override
        public String toString() {
            return "LiveStream{" +
                    "urlHls='" + urlHls + '\'' +
                    ", chatServer='" + chatServer + '\'' +
                    ", chatLoginKey='" + chatLoginKey + '\'' +
                    ", startsIn='" + startsIn + '\'' +
                    ", endsIn='" + endsIn + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.urlHls);
            dest.writeString(this.chatServer);
            dest.writeString(this.chatLoginKey);
            // The Parcel carries the absolute times, so a restored copy is not shifted by when it
            // is unparcelled.
            dest.writeLong(this.startsIn);
            dest.writeLong(this.endsIn);
        }

        /**
         * Reads the already-absolute times directly, bypassing the conversion in the public
         * constructor.
         */
        protected LiveStream(Parcel in) {
            this.urlHls = in.readString();
            this.chatServer = in.readString();
            this.chatLoginKey = in.readString();
            this.startsIn = in.readLong();
            this.endsIn = in.readLong();
        }
    }
}
