/*
 * Publishes video recommendations to the TV home screen: on Android O and later as preview
 * programs in an app channel, earlier as recommendation notifications capped at six. doWork checks
 * the user setting, creates the channel once and starts authentication, whose callbacks lead to a
 * settings sync and then publishRecommendations on the background executor. Publishing loads top
 * and promo lists, clears old programs, posts each video and records shown ids in process-wide
 * static structures used to skip duplicates and evict the oldest.
 */
package ru.ok.androidtv.recommendations;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.LongSparseArray;

import androidx.recommendation.app.ContentRecommendation;
import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.androidtv.R;
import ru.ok.androidtv.TVApplication;
import ru.ok.androidtv.activities.MainActivity;
import ru.ok.androidtv.api.ApiRequest;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.model.VideoPage;
import ru.ok.androidtv.prefs.SettingsStore;
import ru.ok.androidtv.util.AuthUtils;
import ru.ok.androidtv.util.BitmapUtils;

public class UpdateRecommendationsWorker extends Worker {

    /**
     * Maps a video id to the preview program row id returned by the provider insert;
     * removeRecommendation looks programs up here.
     */
    private static volatile LongSparseArray<Long> programIds;
    private static final String[] PROJECTION = new String[]{
            "_id",
            "internal_provider_id",
            "browsable"};

    /**
     * Ids of videos currently shown, newest first: addRecommendation adds at the head and evicts
     * from the tail.
     */
    private volatile static LinkedList<Long> pendingIds;
    private ru.ok.android.sdk.a sdk;
    private long channelId;
    private NotificationManager notificationManager;
    private NotificationBuilder builder;

    public UpdateRecommendationsWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private String getPromoVideoIds() {
        try {
            SettingsStore ss = SettingsStore.getInstance(getApplicationContext());
            JSONObject json = new JSONObject(ss.getString("recommended.config", ""));
            boolean enabled = json.optBoolean("recommendedEnabled", false);
            String ids = null;
            // Promo ids are returned only when recommendedEnabled is true; otherwise null turns
            // promo loading off.
            if (enabled) {
                ids = json.optString("videos", null);
            }

            return ids;
        } catch (JSONException ignored) {
            Log.d("RecommendationService", "getPromoVideosIds: parsing json error", ignored);
            return null;
        }
    }

    private ArrayList<Video>[] loadVideoLists() {
        // Index 0 holds promo videos, index 1 top videos; both start empty, so a failed or silent
        // request leaves an empty list rather than null.
        final ArrayList<Video>[] result = new ArrayList[]{new ArrayList(), new ArrayList()};
        io.reactivex.Observable<VideoPage> topVideos = getTopVideos();

        // Blocks the worker thread until the stream ends; errors are swallowed and keep the
        // previous list.
        topVideos.blockingSubscribe(new io.reactivex.observers.DisposableObserver<VideoPage>() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(VideoPage page) {
                // Only TOP pages are kept, and a later TOP page replaces an earlier one.
                switch (page.getCategory()) {
                    case TOP:
                        result[1] = page.getVideos();
                        break;
                    default:
                        break;
                }
            }
        });

        io.reactivex.Observable<VideoPage> promoVideos = getPromoObservable();
        if (promoVideos != null) {
            promoVideos.blockingSubscribe(new io.reactivex.observers.DisposableObserver<VideoPage>() {
                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onNext(VideoPage page) {
                    // Each emitted page replaces the promo list, so the last page wins.
                    result[0] = page.getVideos();
                }
            });
        }

        return result;
    }

    private io.reactivex.Observable<VideoPage> getTopVideos() {
        return VideoApi.fetchTopVideos();
    }

    public static LinkedList<Long> getPendingIds() {
        // Double-checked lazy creation: the volatile read skips locking once set, and the
        // TVApplication.class lock lets only one list be created.
        LinkedList<Long> ids = pendingIds;
        if (ids == null) {
            synchronized (TVApplication.class) {
                ids = pendingIds;
                if (ids == null) {
                    ids = new LinkedList<>();
                    pendingIds = ids;
                }
            }
        }

        return ids;
    }

    private void publishRecommendations() {
        ArrayList<Video>[] videoLists = loadVideoLists();
        ArrayList<Video> promoVideos = videoLists[0];
        ArrayList<Video> topVideos = videoLists[1];

        // On O and later this deletes every listed preview program and empties the pending ids
        // before anything is re-added.
        clearRecommendations();

        builder = new NotificationBuilder(getApplicationContext());
        // Notification cap before O, the same six used for eviction in addRecommendation.
        final int limit = 6;

        if (topVideos.size() > 0) {
            // Before O top videos get only the slots promos leave: with 4 promos and 10 top videos
            // 2 top videos are added; with more than 6 promos the amount is negative and none are.
            int amount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? topVideos.size()
                    : Math.min(topVideos.size(), limit - promoVideos.size());
            // Added from the last index down so that, after addFirst, index 0 ends up nearest the
            // head of pendingIds.
            for (int it = amount - 1; it >= 0; --it) {
                addRecommendation(topVideos.get(it), false, false);
            }
        }
        // Promos are posted after top videos, so they are the newest entries and the last to be
        // evicted.
        if (promoVideos.size() > 0) {
            int amount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? promoVideos.size()
                    : Math.min(promoVideos.size(), limit);
            for (int it = amount - 1; it >= 0; --it) {
                addRecommendation(promoVideos.get(it), true, false);
            }
        }

        // descendingIterator starts at the oldest entry; the first id belonging to a promo video
        // is re-posted as new, moving it to the head, and only that one is handled.
        Iterator<Long> reverseIterator = getPendingIds().descendingIterator();
        while (reverseIterator.hasNext()) {
            long id = reverseIterator.next();
            Video pendingVideo = null;
            for (int i = 0; i < promoVideos.size(); i++) {
                if (promoVideos.get(i).id == id) {
                    pendingVideo = promoVideos.get(i);
                    break;
                }
            }
            if (pendingVideo != null) {
                addRecommendation(pendingVideo, true, true);
                break;
            }
        }
    }

    /**
     * Publishing happens only in the completion callback of AuthUtils.syncSettings.
     */
    private void onSessionReady() {
        // The publish step, which blocks on network calls, runs on the worker's background
        // executor rather than inside the sync callback.
        AuthUtils.syncSettings(getApplicationContext(), () -> getBackgroundExecutor().execute(this::publishRecommendations));
    }

    private void onSessionFailed() {
        // Fallback when no session is available: anonymous login, then the same sync-and-publish
        // path.
        AuthUtils.loginAnonymously(getApplicationContext(), () -> onSessionReady());
    }

    private void removeRecommendation(long id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The program row id comes from programIds, filled when addRecommendation inserted the
            // program.
            getApplicationContext().getContentResolver().delete(TvContractCompat.buildPreviewProgramUri(getProgramIds().get(id)),
                    null, null);
        } else {
            // Uses the same tag and id pair as when posting: the id as string tag and
            // Long.hashCode, which for id 5 is 5.
            notificationManager.cancel(String.valueOf(id), Long.valueOf(id).hashCode());
        }
    }

    private void refreshSession() {
        String deviceId = AuthUtils.getDeviceId(getApplicationContext());

        ApiRequest req = VideoApi.buildDeviceLoginRequest(deviceId,
                ru.ok.android.sdk.a.k().j(getApplicationContext()));
        req.setCallback(new ru.ok.android.sdk.b() {
            @Override
            public void a(JSONObject result) {
                // The response is stored as the session before the usual ready path runs.
                AuthUtils.storeSession(getApplicationContext(), result);
                onSessionReady();
            }

            @Override
            public void b(String error) {
                com.orhanobut.logger.Logger.d("ae2: " + error);
                onSessionFailed();
            }
        });
        req.executeOnLooper();
    }

    private void addRecommendation(final Video video, final boolean isPromoVideo, boolean addNew) {
        final LinkedList<Long> videoIds = getPendingIds();
        // Videos already shown are skipped unless addNew forces a re-post, which first removes the
        // old entry and its display.
        if (!videoIds.contains(video.id) || addNew) {
            if (addNew) {
                videoIds.remove(video.id);
                removeRecommendation(video.id);
            }

            // Before O at most six are kept: at six entries the oldest id leaves the list and its
            // notification is cancelled.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && videoIds.size() == 6) {
                Log.d("RecommendationService", "addRecommendation: remove last recommended video and add new");
                removeRecommendation(videoIds.pollLast());
            }

            // The shared builder holds the current video, so it must be set before building either
            // form.
            builder.setVideo(video);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PreviewProgram program = builder.buildProgram(channelId);
                Uri uri;
                try {
                    uri = getApplicationContext().getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, program.toContentValues());
                } catch (SecurityException exception) {
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exception);
                    return;
                }
                // A null insert result also leaves the video out of pendingIds and programIds.
                if (uri == null) {
                    return;
                }
                // parseId reads the new row id from the last path segment of the returned URI.
                getProgramIds().put(video.id, ContentUris.parseId(uri));
            } else {
                Notification n = builder.buildNotification(isPromoVideo);
                notificationManager.notify(String.valueOf(video.id), Long.valueOf(video.id).hashCode(), n);
            }
            // Recorded only after a successful post, at the head as the newest.
            videoIds.addFirst(video.id);
        } else {
            Log.d("RecommendationService", "addRecommendation: Video with id " + video.id + " is already in notifications");
        }

    }

    private void authenticate() {
        // Checks the existing session: success goes straight to publishing, an expired session is
        // renewed by device login, any other error falls back to anonymous login.
        sdk.b(new ru.ok.android.sdk.b() {
            @Override
            public void a(JSONObject result) {
                onSessionReady();
            }

            @Override
            public void b(String error) {
                com.orhanobut.logger.Logger.d("ae: " + error);
                if (error.contains("PARAM_SESSION_EXPIRED")) {
                    refreshSession();
                } else {
                    onSessionFailed();
                }
            }
        });
    }

    private void clearRecommendations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Cursor cursor = null;
            try {
                // Uses PROJECTION, so column 0 is the program _id.
                cursor = getApplicationContext().getContentResolver().query(TvContractCompat.PreviewPrograms.CONTENT_URI, PROJECTION, null, null, null);
                if (null != cursor) {
                    while (cursor.moveToNext()) {
                        long programId = cursor.getLong(0);
                        int rows = getApplicationContext().getContentResolver().delete(TvContractCompat.buildPreviewProgramUri(programId), null, null);
                        // A delete that matches no row is only logged; the loop goes on.
                        if (rows < 1) {
                            Log.e("RecommendationService", "Delete program failed");
                        }
                    }
                    // Pending ids are cleared only when the query returned a cursor; before O
                    // nothing is cleared here.
                    getPendingIds().clear();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    private io.reactivex.Observable<VideoPage> getPromoObservable() {
        String videoIds = getPromoVideoIds();

        // Null means no promo request, and loadVideoLists then skips promos.
        return (videoIds != null) ? VideoApi.fetchVideoInfo(videoIds) : null;
    }

    public static LongSparseArray<Long> getProgramIds() {
        LongSparseArray<Long> res = programIds;
        if (res == null) {
            synchronized (TVApplication.class) {
                res = programIds;
                if (res == null) {
                    res = new LongSparseArray<>();
                    programIds = res;
                }
            }
        }

        return res;
    }

    @Override
    public ListenableWorker.Result doWork() {
        Context context = getApplicationContext();
        sdk = ru.ok.android.sdk.a.k();

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // On unless the user turned the preference off; when off, all of the app's notifications
        // are cancelled and the work still succeeds.
        boolean enabled = prefs.getBoolean("pref_key_recommendations", true);

        if (!enabled) {
            Log.d("RecommendationService", "Recommendations disabled");
            notificationManager.cancelAll();
            return ListenableWorker.Result.success();
        }

        // -1 marks a channel not yet created; a stored id is reused by later runs.
        channelId = prefs.getLong("channel_created", -1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channelId == -1) {
            Channel.Builder builder = new Channel.Builder();
            builder.setType("TYPE_PREVIEW");
            builder.setDisplayName(context.getResources().getString(R.string.recommended));
            builder.setAppLinkIntent(new Intent(context, MainActivity.class));

            try {
                ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(TvContractCompat.Channels.CONTENT_URI, builder.build().toContentValues());
                channelId = ContentUris.parseId(uri);
                ChannelLogoUtils.storeChannelLogo(context, channelId,
                        BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                // Asks the system to show the new channel on the home screen.
                TvContractCompat.requestChannelBrowsable(context, channelId);

                // Saved only after insert, logo and browsable request succeed, so a failure
                // repeats creation on the next run.
                prefs.edit().putLong("channel_created", channelId).apply();
            } catch (Exception e) {
                Log.d("RecommendationService", "Recommendations unavailable");
                // Any failure in channel setup ends the run before authentication, so nothing is
                // published.
                return ListenableWorker.Result.failure();
            }
        }

        // Authentication completes through callbacks; the work reports success without waiting for
        // publishing.
        authenticate();

        return ListenableWorker.Result.success();
    }

    /**
     * Wraps one ContentRecommendation builder and one PreviewProgram builder reused for every
     * video, so values set for one video carry over unless overwritten.
     */
    public static class NotificationBuilder {
        private Video video;
        private final PreviewProgram.Builder programBuilder;
        private final ContentRecommendation.Builder notificationBuilder;
        private final Context context;
        private final Resources resources;

        public NotificationBuilder(Context context) {
            this.context = context;
            resources = context.getResources();
            notificationBuilder = new ContentRecommendation.Builder()
                    .setBadgeIcon(R.drawable.ic_ok_logo)
                    .setText(resources.getString(R.string.popular_header))
                    .setColor(resources.getColor(R.color.orange));
            programBuilder = new PreviewProgram.Builder();
        }

        public NotificationBuilder setVideo(Video video) {
            this.video = video;
            return this;
        }

        private Intent createIntent(long id) {
            Intent intent = new Intent(context, MainActivity.class)
                    .putExtra(MainActivity.recommendedVideoExtra, id)
                    .setAction(Long.toString(id))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            return intent;
        }

        public Notification buildNotification(boolean isPromoVideo) {

            // The group name keeps promo and top recommendations apart.
            notificationBuilder.setIdTag("Video".concat(Long.toString(video.id)))
                    .setTitle(video.title)
                    .setGroup(isPromoVideo ? "promoVideo" : "topVideo")
                    .setContentIntentData(ContentRecommendation.INTENT_TYPE_ACTIVITY, createIntent(video.id), 0, null);

            // The preview is cropped to card height at a 16:9 ratio; when loading yields null the
            // bundled banner is used.
            final Bitmap bitmap = BitmapUtils.loadCroppedBitmap(context, video.previewLink,
                    resources.getDimensionPixelSize(R.dimen.card_height), 1.7777778f);
            if (bitmap != null) {
                notificationBuilder.setContentImage(bitmap);
            } else {
                notificationBuilder.setContentImage(BitmapFactory.decodeResource(resources, R.drawable.ok_tv_banner));
            }

            return notificationBuilder.build()
                    .getNotificationObject(context);
        }

        public PreviewProgram buildProgram(long id) {
            // Each program is a clip in the given channel whose intent opens MainActivity with the
            // video id.
            programBuilder.setChannelId(id)
                    .setType(TvContractCompat.PreviewPrograms.TYPE_CLIP)
                    .setTitle(video.title)
                    .setIntent(createIntent(video.id))
                    .setPosterArtUri(Uri.parse(video.previewLink));
            return programBuilder.build();
        }
    }
}
