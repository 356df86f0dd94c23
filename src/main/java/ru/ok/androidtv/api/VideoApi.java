/*
 * Builds ApiRequest objects for the video, channel, search, catalog, like and auth API methods,
 * and wraps some of them in RxJava streams that parse the JSON reply into model objects. Builders
 * set only the method and its parameters, with fixed page sizes and field lists joined from the
 * VideoField or ChannelField enums, and leave running the request to the caller. Each fetch or
 * search method runs its request inside fromCallable, so nothing is sent until a subscriber
 * arrives, and each new subscription sends it again. Work runs on the io scheduler and results
 * arrive on the Android main thread. List results pass through the mapper singletons so that each
 * element is emitted separately.
 */
package ru.ok.androidtv.api;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.c_2;
import ru.ok.androidtv.R;
import ru.ok.androidtv.model.ChannelField;
import ru.ok.androidtv.model.ChannelMovies;
import ru.ok.androidtv.model.ChannelPage;
import ru.ok.androidtv.model.KeyValue;
import ru.ok.androidtv.model.Selection;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.model.Video.VideoCategory;
import ru.ok.androidtv.model.VideoChannel;
import ru.ok.androidtv.model.VideoField;
import ru.ok.androidtv.model.VideoPage;
import ru.ok.androidtv.prefs.ChannelCategories;
import ru.ok.androidtv.util.ScopeJoiner;

public class VideoApi {
    /**
     * The vidsParam string is sent unchanged as vids. When a request fails, execute returns an
     * empty string and the JSONObject constructor throws, which fromCallable delivers as onError.
     */
    public static Observable<Video> fetchVideos(final String vidsParam) {
        return Observable.fromCallable(() -> {
            String response = buildVideoGetRequest(vidsParam).execute();
            return Video.parseVideos(new JSONObject(response).getJSONArray("videos"), VideoCategory.DEFAULT);
        }).flatMapIterable(VideoListMapper.INSTANCE).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Runs a request built elsewhere. If that request has no method, execute throws
     * IllegalStateException inside the callable and the stream fails with it. The reply is parsed
     * with the TOP category.
     */
    public static Observable<VideoPage> fetchTopRequest(final ApiRequest request) {
        return Observable.fromCallable(() -> {
            String response = request.execute();
            return VideoPage.parseVideoPage(new JSONObject(response), VideoCategory.TOP);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits only the first parsed video; an empty videos array makes get(0) throw, so the Single
     * fails instead of succeeding.
     */
    public static Single<Video> fetchVideo(final String vid) {
        return Single.fromCallable(() -> {
            String response = buildVideoGetRequest(vid).execute();
            return Video.parseVideos(new JSONObject(response).getJSONArray("videos"), VideoCategory.DEFAULT).get(0);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shared by fetchVideos, fetchVideo and fetchVideoInfo. A null vid is dropped by param, so the
     * request then goes out without vids.
     */
    public static ApiRequest buildVideoGetRequest(String vid) {
        ApiRequest request = ApiRequest.create();
        request.setMethod("video.get");
        request.param("vids", vid);
        request.param("fields", ScopeJoiner.joinScopes(VideoField.values()));
        return request;
    }

    /**
     * Sends the same request as fetchVideo, but parses the whole reply as a VideoPage through the
     * overload that takes no category.
     */
    public static Observable<VideoPage> fetchVideoInfo(final String vid) {
        return Observable.fromCallable(() -> {
            String response = buildVideoGetRequest(vid).execute();
            return VideoPage.parseVideoPage(new JSONObject(response));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The flag picks video.watchLater or video.removeWatchLater, and both get the same vid; no
     * fields are requested.
     */
    public static ApiRequest buildWatchLaterRequest(String vid, boolean add) {
        ApiRequest request = ApiRequest.create();
        request.setMethod(add ? "video.watchLater" : "video.removeWatchLater");
        request.param("vid", vid);
        return request;
    }

    public static ApiRequest buildClearHistoryRequest() {
        ApiRequest request = ApiRequest.create();
        request.setMethod("video.clearHistory");
        return request;
    }

    /**
     * Builds every home row in one callable, with one request per row, count 20 and no anchor, run
     * one after another on the io thread. The rows come in this order: promo categories, then the
     * subscriptions row when subscription is true, then channel categories.
     */
    public static Observable<Selection> loadHomeRows(boolean subscription, Context context) {
        return Observable.fromCallable(() -> {
            ArrayList<Selection> rows = new ArrayList<>();
            int channelIndex = 0;
            // The catch sits outside the loop, so a JSONException ends the promo loop but keeps
            // the rows added so far. Example: with three promo categories and an unparsable second
            // reply, row one is kept, rows two and three are skipped, and the later sections still
            // run.
            try {
                ArrayList<KeyValue> promoCategories = ChannelCategories.getPromoCategories(context);
                for (int promoIndex = 0; promoIndex < promoCategories.size(); promoIndex++) {
                    rows.add(new Selection(promoCategories.get(promoIndex), ChannelPage.parseChannelPage(new JSONObject(
                            buildGetChannelsRequest(promoCategories.get(promoIndex).getSecond(), "20", null).execute()))));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (subscription) {
                // This catch takes any Exception, so a failing subscriptions row never stops the
                // channel-category rows.
                try {
                    String response = buildUserSubscriptionsRequest("subscriptions", "20", null).execute();
                    rows.add(new Selection(new KeyValue(context.getResources().getString(R.string.filter_subscriptions),
                            "subscriptions"), ChannelPage.parseChannelPage(new JSONObject(response))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                ArrayList<KeyValue> channelCategories = ChannelCategories.getChannelCategories(context);
                // Follows the same stop-at-first-JSONException rule as the promo loop; other
                // exception types are not caught in either category loop and fail the whole
                // stream.
                for (; channelIndex < channelCategories.size(); channelIndex++) {
                    rows.add(new Selection(channelCategories.get(channelIndex), ChannelPage.parseChannelPage(new JSONObject(
                            buildGetChannelsRequest(channelCategories.get(channelIndex).getSecond(), "20", null).execute()))));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An empty list, for example when every section failed, or when there were no
            // categories and subscription was false, becomes onError instead of an empty
            // completion.
            if (rows.isEmpty()) {
                throw new IllegalStateException("rows cannot be empty");
            }
            return rows;
        }).flatMapIterable(RowListMapper.INSTANCE).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sent with c_2.UNSIGNED as its only auth type; the session key goes out as session_data.
     */
    public static ApiRequest buildAnonymLoginRequest(String sessionKey) {
        ApiRequest request = ApiRequest.create();
        request.setMethod("auth.anonymLogin");
        request.setAuthType(c_2.UNSIGNED);
        request.param("session_data", sessionKey);
        return request;
    }

    /**
     * anchor and systemTags are sent only when non-null. The cids value is taken from the cids
     * argument.
     */
    public static ApiRequest buildChannelMoviesRequest(String cids, String count, String anchor, String systemTags) {
        ApiRequest request = ApiRequest.create();
        request.setMethod("video.getChannelMovies");
        request.param("cids", cids);
        request.param("count", count);
        request.param("fields", ScopeJoiner.joinScopes(VideoField.values()));
        if (anchor != null) {
            request.param("anchor", anchor);
        }
        if (systemTags != null) {
            request.param("filter_system_tags", systemTags);
        }
        return request;
    }

    /**
     * Limits search.global to channel results, asks for every ChannelField and fixes
     * channel_source to no_embed; searchChannels reads entities.video_channels from the reply.
     */
    public static ApiRequest buildGlobalChannelSearchRequest(String query, String count) {
        ApiRequest request = ApiRequest.create();
        request.setMethod("search.global");
        request.param("query", query);
        request.param("count", count);
        request.param("fields", ScopeJoiner.joinScopes(ChannelField.values()));
        request.param("types", "VIDEO_CHANNEL");
        request.param("channel_source", "no_embed");
        return request;
    }

    /**
     * Each ChannelMovies entry in the parsed list becomes its own emission through
     * ChannelMoviesMapper.
     */
    public static Observable<ChannelMovies> fetchChannelMovies(final String cids, final String count, final String anchor, final String systemTags) {
        return Observable.fromCallable(() -> {
            String response = buildChannelMoviesRequest(cids, count, anchor, systemTags).execute();
            return ChannelMovies.parseChannelMovies(new JSONObject(response));
        }).flatMapIterable(ChannelMoviesMapper.INSTANCE).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Video counterpart of the channel search: it adds context video, types VIDEO and the
     * VideoField list, and sets no channel_source; searchVideos reads entities.videos from the
     * reply.
     */
    public static ApiRequest buildGlobalVideoSearchRequest(String query, String count) {
        ApiRequest request = ApiRequest.create();
        request.setMethod("search.global");
        request.param("query", query);
        request.param("context", "video");
        request.param("count", count);
        request.param("fields", ScopeJoiner.joinScopes(VideoField.values()));
        request.param("types", "VIDEO");
        return request;
    }

    /**
     * Sends the same request as fetchChannelMovies, but delivers only the first parsed entry as a
     * Single, and later entries are dropped.
     */
    public static Single<ChannelMovies> fetchChannelMovie(final String cids, final String count, final String anchor, final String systemTags) {
        return Single.fromCallable(() -> {
            String response = buildChannelMoviesRequest(cids, count, anchor, systemTags).execute();
            ArrayList<ChannelMovies> movies = ChannelMovies.parseChannelMovies(new JSONObject(response));
            return movies.isEmpty() ? null : movies.get(0);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Subscribe and unsubscribe send the id as cid, while the getChannel builders send it as cids.
     */
    public static ApiRequest buildSubscribeRequest(String cid) {
        ApiRequest request = ApiRequest.create();
        request.setMethod("video.subscribe");
        request.param("cid", cid);
        return request;
    }

    /**
     * Requests the full ChannelField list for one id; fetchChannel parses the reply from its
     * channels array.
     */
    public static ApiRequest buildGetChannelRequest(String cid) {
        ApiRequest request = ApiRequest.create();
        request.setMethod("video.getChannel");
        request.param("cids", cid);
        request.param("fields", ScopeJoiner.joinScopes(ChannelField.values()));
        return request;
    }

    public static ApiRequest buildUnsubscribeRequest(String cid) {
        ApiRequest request = ApiRequest.create();
        request.setMethod("video.unsubscribe");
        request.param("cid", cid);
        return request;
    }

    /**
     * Uses the same API method as buildGetChannelRequest but asks only for
     * video_channel.subscribed, so the reply carries just the subscription state.
     */
    public static ApiRequest buildSubscriptionCheckRequest(String cid) {
        ApiRequest request = ApiRequest.create();
        request.setMethod("video.getChannel");
        request.param("cids", cid);
        request.param("fields", "video_channel.subscribed");
        return request;
    }

    /**
     * Loads one page of channels; a null anchor sends the request with no anchor parameter.
     */
    public static Observable<ChannelPage> fetchChannels(final String tags, final String count, final String anchor) {
        return Observable.fromCallable(() -> {
            String response = buildGetChannelsRequest(tags, count, anchor).execute();
            return ChannelPage.parseChannelPage(new JSONObject(response));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Also used by loadHomeRows with count 20; filter_tags comes from tags and is dropped when
     * tags is null.
     */
    public static ApiRequest buildGetChannelsRequest(String tags, String count, String anchor) {
        ApiRequest request = ApiRequest.create();
        request.setMethod("video.getChannels");
        request.param("fields", ScopeJoiner.joinScopes(ChannelField.values()));
        request.param("count", count);
        request.param("filter_tags", tags);
        request.param("channel_source", "no_embed");
        if (anchor != null) {
            request.param("anchor", anchor);
        }
        return request;
    }

    public static Observable<VideoChannel> fetchChannel(final String cid) {
        return Observable.fromCallable(() -> {
            String response = buildGetChannelRequest(cid).execute();
            // optJSONArray yields null instead of throwing when channels is missing, so that case
            // reaches parseChannels rather than failing at this step.
            return VideoChannel.parseChannels(new JSONObject(response).optJSONArray("channels"));
        }).flatMapIterable(ChannelListMapper.INSTANCE).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A true flag calls like.like and a false one calls like.unlike, both with the same like_id.
     */
    public static ApiRequest buildLikeRequest(String like_id, boolean like) {
        ApiRequest request = ApiRequest.create();
        request.setMethod(like ? "like.like" : "like.unlike");
        request.param("like_id", like_id);
        return request;
    }

    /**
     * The page size is fixed at 40, twice the 20 used by buildNewVideosRequest and
     * buildTopVideosRequest; a null catalog or category is dropped by param.
     */
    public static ApiRequest buildCatalogRequest(String catalog, String category, String anchor) {
        ApiRequest request = ApiRequest.create();
        request.setMethod("video.getCatalog");
        request.param("catalog", catalog);
        request.param("category", category);
        request.param("count", "40");
        request.param("fields", ScopeJoiner.joinScopes(VideoField.values()));
        if (anchor != null) {
            request.param("anchor", anchor);
        }
        return request;
    }

    /**
     * Parses with the TOP category and returns an Observable; fetchCatalog below sends the same
     * request, parses it without a category and returns a Single.
     */
    public static Observable<VideoPage> fetchCatalogTop(final String catalog, final String category, final String anchor) {
        return Observable.fromCallable(() -> {
            String response = buildCatalogRequest(catalog, category, anchor).execute();
            return VideoPage.parseVideoPage(new JSONObject(response), VideoCategory.TOP);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Single<VideoPage> fetchCatalog(final String catalog, final String category, final String anchor) {
        return Single.fromCallable(() -> {
            String response = buildCatalogRequest(catalog, category, anchor).execute();
            return VideoPage.parseVideoPage(new JSONObject(response));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unsigned, like the anonymous login, with format json and the device id and token as
     * parameters.
     */
    public static ApiRequest buildDeviceLoginRequest(String deviceId, String deviceToken) {
        ApiRequest request = ApiRequest.create();
        request.setMethod("auth.loginDevice");
        request.setAuthType(c_2.UNSIGNED);
        request.param("format", "json");
        request.param("deviceId", deviceId);
        request.param("deviceToken", deviceToken);
        return request;
    }

    /**
     * Fixed first page of the NEW catalog with 20 items, no category and no anchor.
     */
    public static ApiRequest buildNewVideosRequest() {
        ApiRequest request = ApiRequest.create();
        request.setMethod("video.getCatalog");
        request.param("catalog", "NEW");
        request.param("count", "20");
        request.param("fields", ScopeJoiner.joinScopes(VideoField.values()));
        return request;
    }

    /**
     * Asks for 30 videos for vid, with movie_source fixed to no_embed.
     */
    public static ApiRequest buildSimilarVideosRequest(String vid) {
        ApiRequest request = ApiRequest.create();
        request.setMethod("video.getSimilar");
        request.param("vid", vid);
        request.param("fields", ScopeJoiner.joinScopes(VideoField.values()));
        request.param("count", "30");
        request.param("movie_source", "no_embed");
        return request;
    }

    /**
     * Runs the channel search and names every hit. It then keeps only channels that have a video
     * count above zero and a description that is not the excluded literal. The casts in the filter
     * are needed because the raw mapper yields Object.
     */
    public static Observable<VideoChannel> searchChannels(final String query, final String count) {
        return Observable.fromCallable(() -> {
            String response = buildGlobalChannelSearchRequest(query, count).execute();
            JSONArray channels;
            try {
                // If entities or video_channels is missing, an empty array is used, so the stream
                // completes with no items instead of failing.
                channels = new JSONObject(response).getJSONObject("entities").getJSONArray("video_channels");
            } catch (JSONException e) {
                channels = new JSONArray();
            }
            ArrayList<VideoChannel> result = VideoChannel.parseChannels(channels);
            // Each parsed channel gets the display name search before the filter runs.
            for (VideoChannel channel : result) {
                channel.setDisplayName("search");
            }
            return result;
        }).flatMapIterable(SearchChannelMapper.INSTANCE)
                .filter(channel -> ((VideoChannel) channel).getVideoCount() > 0L
                        && !"PLADFORM".equals(((VideoChannel) channel).getDescription()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<Video> searchVideos(final String query, final String count) {
        return Observable.fromCallable(() -> {
            String response = buildGlobalVideoSearchRequest(query, count).execute();
            JSONArray videos;
            try {
                // Uses the same empty-array fallback as searchChannels when entities or videos is
                // missing.
                videos = new JSONObject(response).getJSONObject("entities").getJSONArray("videos");
            } catch (JSONException e) {
                videos = new JSONArray();
            }
            // Parses with the DEFAULT category; unlike searchChannels, no filter follows the
            // flattening.
            return Video.parseVideos(videos, VideoCategory.DEFAULT);
        }).flatMapIterable(SearchVideoMapper.INSTANCE).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the TOP catalog request from buildTopVideosRequest and parses it with the TOP
     * category.
     */
    public static Observable<VideoPage> fetchTopVideos() {
        return Observable.fromCallable(() -> {
            JSONObject json = new JSONObject(buildTopVideosRequest().execute());
            return VideoPage.parseVideoPage(json, VideoCategory.TOP);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static ApiRequest buildTopVideosRequest() {
        ApiRequest request = ApiRequest.create();
        request.setMethod("video.getCatalog");
        request.param("catalog", "TOP");
        request.param("count", "20");
        request.param("fields", ScopeJoiner.joinScopes(VideoField.values()));
        return request;
    }

    /**
     * Loads one page of the user's subscribed channels and parses it the same way fetchChannels
     * does.
     */
    public static Observable<ChannelPage> fetchUserSubscriptions(final String tags, final String count, final String anchor) {
        return Observable.fromCallable(() -> {
            String response = buildUserSubscriptionsRequest(tags, count, anchor).execute();
            return ChannelPage.parseChannelPage(new JSONObject(response));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * count and anchor are the paging inputs; channel_source is fixed to no_embed, as in
     * buildGetChannelsRequest.
     */
    public static ApiRequest buildUserSubscriptionsRequest(String tags, String count, String anchor) {
        ApiRequest request = ApiRequest.create();
        request.setMethod("video.getUserSubscriptions");
        request.param("fields", ScopeJoiner.joinScopes(ChannelField.values()));
        request.param("count", count);
        request.param("channel_source", "no_embed");
        if (anchor != null) {
            request.param("anchor", anchor);
        }
        return request;
    }

    /**
     * videoType must not be null, because equals is called on it. The value purchases switches to
     * video.getPurchases and is not sent; any other value goes to video.getVideos as vt. Both ask
     * for 30 items per page.
     */
    public static ApiRequest buildVideosRequest(String videoType, String anchor) {
        ApiRequest request = ApiRequest.create();
        if (videoType.equals("purchases")) {
            request.setMethod("video.getPurchases");
        } else {
            request.setMethod("video.getVideos");
            request.param("vt", videoType);
        }
        request.param("count", "30");
        request.param("fields", ScopeJoiner.joinScopes(VideoField.values()));
        if (anchor != null) {
            request.param("anchor", anchor);
        }
        return request;
    }

    /**
     * Parses the reply with the VideoPage overload that takes no category.
     */
    public static Observable<VideoPage> fetchVideosByType(final String videoType, final String anchor) {
        return Observable.fromCallable(() -> {
            String response = buildVideosRequest(videoType, anchor).execute();
            return VideoPage.parseVideoPage(new JSONObject(response));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
