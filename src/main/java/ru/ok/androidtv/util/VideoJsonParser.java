/*
 * Turns one video JSON object from the API into a Video model, field by field, using opt getters
 * so absent keys yield defaults such as 0, "" or false instead of exceptions. Nested live-stream
 * and payment objects go through private helpers that return null when the key is missing or its
 * value is not an object. Optional blocks for likes, playback policy, advertising and privacy are
 * built only when present, and the caller's category is passed through unchanged.
 */
package ru.ok.androidtv.util;

import android.text.TextUtils;

import app.instream.params.AdSlotParams;
import ru.ok.androidtv.model.PlaybackPolicy;
import ru.ok.androidtv.model.ShareSettings;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.model.VideoField;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoJsonParser {

    /**
     * Returns null when the live_stream key is absent; getJSONObject throws when the value is not
     * an object, which is caught and also gives null. Missing starts_in or ends_in become 0, which
     * updateState treats as already started and as no end time.
     */
    private static Video.LiveStream parseLiveStream(JSONObject jo) {
        if (!jo.has(VideoField.LIVE_STREAM.getName())) return null;
        try {
            JSONObject jls = jo.getJSONObject(VideoField.LIVE_STREAM.getName());
            String urlHls = jls.optString("url_hls");
            String chatUrl = jls.optString("chat_server");
            String chatKey = jls.optString("login_string");
            int startsIn = jls.optInt("starts_in", 0);
            int endsIn = jls.optInt("ends_in", 0);
            return new Video.LiveStream(urlHls, chatUrl, chatKey, startsIn, endsIn);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same null rules as parseLiveStream; missing sub-fields fall back to "", 0 or 0L.
     */
    private static Video.PaymentInfo parsePaymentInfo(JSONObject jo) {
        if (!jo.has(VideoField.PAYMENT_INFO.getName())) return null;
        try {
            JSONObject jpi = jo.getJSONObject(VideoField.PAYMENT_INFO.getName());
            String domain = jpi.optString("domain");
            long expiryDate = jpi.optLong("expiry_date");
            int price = jpi.optInt("price");
            String productCode = jpi.optString("product_code");
            String status = jpi.optString("status");
            String title = jpi.optString("title");
            return new Video.PaymentInfo(domain, expiryDate, price, productCode, status, title);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Video parseVideo(JSONObject jo, Video.VideoCategory category) {

        long id = jo.optLong(VideoField.ID.getName());
        String title = jo.optString(VideoField.TITLE.getName());
        String thumbnail = jo.optString(VideoField.THUMBNAIL_BASE.getName());
        String permalink = jo.optString(VideoField.PERMALINK.getName());
        long duration = jo.optLong(VideoField.DURATION.getName());
        long created = jo.optLong(VideoField.CREATED.getName());
        long totalViews = jo.optLong(VideoField.TOTAL_VIEWS.getName());
        String urlLow = jo.optString(VideoField.URL_LOW.getName());
        String urlMedium = jo.optString(VideoField.URL_MEDIUM.getName());
        String urlHigh = jo.optString(VideoField.URL_HIGH.getName());
        String urlHls = jo.optString(VideoField.URL_HLS.getName());
        Video.LiveStream liveStream = parseLiveStream(jo);
        Video.PaymentInfo paymentInfo = parsePaymentInfo(jo);

        String urlOrientation = jo.optString(VideoField.URL_ORIENTAIONS.getName());
        String urlProvider = jo.optString(VideoField.URL_PROVIDER.getName());
        JSONObject jlike = jo.optJSONObject("like_summary");
        String chatArchive = jo.optString("url_chat_archive");
        // Defaults used when like_summary is absent or not an object.
        String likeId = "";
        boolean self = false;
        if (jlike != null) {
            likeId = jlike.optString("like_id");
            self = jlike.optBoolean("self");
        }
        boolean addedToWatchLater  = jo.optBoolean(VideoField.IN_WATCH_LATER.getName());
        String urlFullHd = jo.optString(VideoField.URL_FULLHD.getName());
        String urlQuadHd = jo.optString(VideoField.URL_QUADHD.getName());
        String urlUltraHd = jo.optString(VideoField.URL_ULTRAHD.getName());
        String status = jo.optString(VideoField.STATUS.getName());
        // from_time arrives in seconds and is stored in milliseconds: 90 becomes 90,000.
        long fromTime = jo.optLong("from_time", 0) * 1000;
        String ownerId = jo.optString(VideoField.OWNER_ID.getName());
        String groupId = jo.optString(VideoField.GROUP_ID.getName());
        PlaybackPolicy playbackPolicy = null;
        String policy = jo.optString("policy");
        // policy must exactly match a StartMode constant name; valueOf throws
        // IllegalArgumentException otherwise, and nothing here catches it. The start position is
        // fixed at 0.
        if (!TextUtils.isEmpty(policy)) {
            playbackPolicy = new PlaybackPolicy(PlaybackPolicy.StartMode.valueOf(policy), 0L);
        }
        AdSlotParams adSlotParams = null;
        JSONObject vad = jo.optJSONObject("video_advertisement");
        // Ad slot parameters are parsed only when video_advertisement holds an object; otherwise
        // the Video gets null.
        if (vad != null) {
            adSlotParams = new AdParamsParser().parseAdParams(vad);
        }

        ShareSettings shareSettings = null;
        String privacy = jo.optString("privacy");
        // An empty or missing privacy string leaves shareSettings null.
        if (!TextUtils.isEmpty(privacy)) {
            shareSettings = new ShareSettings(ShareSettings.Visibility.fromString(privacy));
        }

        // Argument order must match the Video constructor exactly; many neighbouring arguments
        // share a type, so a swap would still compile.
        return new Video(id, title, thumbnail, permalink, duration, created, totalViews, urlLow, urlMedium, urlHigh, urlHls, liveStream, paymentInfo, urlOrientation, urlProvider, category, likeId, self, addedToWatchLater, chatArchive, urlFullHd, urlQuadHd, urlUltraHd, status, fromTime, ownerId, groupId, playbackPolicy, adSlotParams, shareSettings);
    }
}
