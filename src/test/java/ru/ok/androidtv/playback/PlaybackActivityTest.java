/*
 * Tests the player screen end to end with Robolectric, against a local API server on a free port
 * and, in one test, a local TLS chat server. Each test signs in anonymously first, opens the
 * screen through the same intent PlaybackActivity.startPlaybackFromActivity builds, then drives it
 * with button clicks, remote keys and server-side changes. The shared waitFor loop advances the
 * main looper and real time together so that ExoPlayer, HTTP and chat threads can progress. The
 * open helper stores the activity in fields, so click, key, text and chooseQuality only work after
 * it has run.
 */
package ru.ok.androidtv.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.app.VideoSupportFragment;
import androidx.leanback.app.VideoSupportFragmentGlueHost;
import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.media.PlayerAdapter;
import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackSeekUi;
import androidx.leanback.widget.RowPresenter;

import com.google.android.exoplayer2.SimpleExoPlayer;

import io.reactivex.observers.TestObserver;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import lib.video.engine.player.core.dash.DefaultVideoPlayerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import ru.ok.androidtv.R;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.login.GoogleSignInAnswer;
import ru.ok.androidtv.login.LoginPresenterImpl;
import ru.ok.androidtv.login.LoginView;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.playbackcontrols.LeanbackPlayerAdapter;
import ru.ok.androidtv.playbackcontrols.TransportRowPresenter;
import ru.ok.androidtv.prefs.SettingsStore;
import ru.ok.androidtv.util.AuthUtils;
import server.api.ApiServer;
import server.chat.ChatServer;

/** The player screen against the API and chat server stand-ins, with a pass-through video decoder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@ConscryptMode(ConscryptMode.Mode.OFF) // the chat server and the client speak TLS through the JDK
public class PlaybackActivityTest {
    /**
     * Shared by every test; the class-level hooks start it on a free port and stop it.
     */
    private static ApiServer server;
    private PlaybackActivity activity;
    private ActivityController<PlaybackActivity> screen;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 takes any free port, and the resulting base URL is published as a system property
        // before any test runs.
        server = ApiServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        // Runs before every test, and again inside the broken-stream test to get a fresh session
        // after the sessions were expired.
        DefaultVideoPlayerTest.declareCodecs();
        AtomicInteger done = new AtomicInteger();
        // The login reports completion through a callback on another thread, so the counter is
        // polled rather than checked once.
        AuthUtils.loginAnonymouslyAsync(RuntimeEnvironment.getApplication(), done::incrementAndGet);
        waitFor(() -> done.get() == 1);
    }

    /**
     * Idles the main looper in 5 ms steps while the other threads run, until the condition holds.
     * The steps are no longer than the real waits, so a busy machine doesn't race the clip's end.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 2400 rounds of 5 ms looper time plus 5 ms sleep, so about 12 s of idled looper
        // time before the test fails.
        for (int i = 0; i < 2400; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(5);
        }
        fail("timed out");
    }

    private static Video fetch(String id) throws InterruptedException {
        // test() subscribes at once, and the loop waits for completion or an error.
        TestObserver<Video> observer = VideoApi.fetchVideo(id).test();
        waitFor(observer::isTerminated);
        // Fails on an error, and takes the first emitted video; a stream that completes empty
        // throws here.
        return observer.assertNoErrors().values().get(0);
    }

    /** The server's video with some fields replaced, as the app parses it. */
    private static Video edited(String id, String... keyValues) throws Exception {
        // Takes the raw response, not the parsed Video, so any JSON field can be overwritten
        // before the app's own parser sees it.
        JSONObject json = new JSONObject(VideoApi.buildVideoGetRequest(id).execute()).getJSONArray("videos").getJSONObject(0);
        // Arguments are key/value pairs; an odd count throws at keyValues[i + 1], and every value
        // is put as a string.
        for (int i = 0; i < keyValues.length; i += 2) json.put(keyValues[i], keyValues[i + 1]);
        return Video.parseVideos(new JSONArray().put(json), Video.VideoCategory.DEFAULT).get(0);
    }

    /** Opens the player as PlaybackActivity.startPlaybackFromActivity asks for it. */
    private OdklPlaybackFragment open(Video video) {
        // A plain host activity lets the real starter method record its intent instead of
        // launching anything.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PlaybackActivity.startPlaybackFromActivity(host, "TOP", video);
        // Returns null when the starter refused the video, which would make the next line throw.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
        activity = screen.get();
        // The player fragment is looked up by the tag the activity uses when it adds it.
        return (OdklPlaybackFragment) activity.getSupportFragmentManager().findFragmentByTag("PLAYBACK_TAG");
    }

    /** Clicks a transport row button: the "button" view inside the FrameLayout named by id. */
    private void click(int id) {
        // The ids name the frames of the transport row's buttons.
        View frame = activity.findViewById(id);
        View button = frame.findViewById(R.id.button);
        (button != null ? button : frame.findViewById(R.id.buttonPlayPause)).performClick();
    }

    private void key(int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the row numbered id in the quality dialog the quality button opened. */
    private void chooseQuality(long id) {
        // The quality button adds the dialog through the framework fragment manager; running
        // pending transactions makes it findable in R.id.container.
        activity.getFragmentManager().executePendingTransactions();
        GuidedStepFragment dialog = (GuidedStepFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        // A new action that carries only the id is enough, so the dialog reacts by id alone.
        dialog.onGuidedActionClicked(new GuidedAction.Builder(activity).id(id).build());
    }

    @Test
    public void playsAReplayWithItsCommentsControlsQualityAndRelatedVideos() throws Exception {
        LoginPresenterImpl login = new LoginPresenterImpl();
        login.attachView(new LoginView() { });
        login.onActivityResult(LoginPresenterImpl.RC_GOOGLE_SIGN_IN, Activity.RESULT_OK, GoogleSignInAnswer.withServerAuthCode("code"));
        waitFor(() -> ru.ok.android.sdk.a.k().n(RuntimeEnvironment.getApplication()));

        OdklPlaybackFragment f = open(fetch("2002"));
        // A position past 300 ms shows that playback actually advances, not only that the player
        // was prepared.
        waitFor(() -> f.exoPlayer.getCurrentPosition() > 300);
        assertEquals("Harbour Walk (live replay)", f.playerController.getTitle());
        assertEquals("1:00", text(R.id.total_time));
        // The chat archive replays along the video; the related row comes from video.getSimilar.
        waitFor(() -> f.chatAdapter.getItemCount() > 0 && f.rowsAdapter.size() == 2);

        click(R.id.btnPause);
        // The pause button and the media keys act on the same player, checked through
        // play-when-ready.
        assertFalse(f.exoPlayer.getPlayWhenReady());
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(f.exoPlayer.getPlayWhenReady());
        key(KeyEvent.KEYCODE_MEDIA_REWIND);
        // From just past 300 ms, rewinding has to land under 100 ms.
        assertTrue(f.exoPlayer.getCurrentPosition() < 100);

        click(R.id.btnLike);
        click(R.id.btnWatchLater);
        // Likes and watch-later go to the server, so the video is fetched again until both flags
        // come back true; the nested fetch runs its own wait inside each round.
        waitFor(() -> {
            try {
                Video v = fetch("2002");
                return v.wasLiked && v.addedToWatchLater;
            } catch (InterruptedException e) {
                // BooleanSupplier cannot throw checked exceptions, so the interrupt is wrapped as
                // an assertion failure.
                throw new AssertionError(e);
            }
        });

        click(R.id.btnQuality);
        // The assertion shows that the row with id -2 switches the media item to a URI ending in
        // q=480.
        chooseQuality(-2);
        assertTrue(f.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString().endsWith("q=480"));

        // Seeking past the end completes the video, and the next related one starts.
        SimpleExoPlayer first = f.exoPlayer;
        // The related entry at index 1 is the one expected to play next, compared by identity
        // below.
        Video next = f.relatedVideos.get(1);
        waitFor(() -> first.getDuration() > 0);
        // Seeks to three seconds before the end, so the fast-forward that follows runs past the
        // end and completes the clip.
        first.seekTo(first.getDuration() - 3000);
        key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        // Completion must both switch the video and build a new ExoPlayer, so the old reference is
        // held for comparison.
        waitFor(() -> f.video == next && f.exoPlayer != first && f.exoPlayer.getCurrentPosition() > 300);

        // The remote's next key skips to the next related video too.
        waitFor(() -> f.relatedVideos.size() > 1);
        // Read again after the switch because the related list now belongs to the new video.
        Video afterNext = f.relatedVideos.get(1);
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        waitFor(() -> f.video == afterNext && f.exoPlayer.getCurrentPosition() > 300);
    }

    @Test
    public void playPauseButtonShowsPauseWhilePlayingAndPlayWhilePaused() throws Exception {
        // The play/pause icon is checked through the drawable's resource id, once while playing
        // and once after the click.
        OdklPlaybackFragment f = open(fetch("2003"));
        waitFor(() -> f.exoPlayer.getCurrentPosition() > 300);
        ImageView icon = activity.findViewById(R.id.btnPause).findViewById(R.id.icon);
        assertEquals(androidx.leanback.R.drawable.lb_ic_pause, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(R.id.btnPause);
        assertEquals(androidx.leanback.R.drawable.lb_ic_play, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void scheduledLiveCountsDownThenPlaysWithItsChatAndQualities() throws Exception {
        // This test alone needs a chat server; its trust store is given to the JDK so that TLS to
        // it succeeds, and the API server is told its address.
        ChatServer chat = ChatServer.start(0);
        System.setProperty("javax.net.ssl.trustStore", chat.trustStorePath());
        System.setProperty("javax.net.ssl.trustStorePassword", chat.trustStorePassword());
        server.setChatServer(chat.hostPort());
        try {
            Video live = fetch("3001");
            // Moves the start 1.5 s into the future so the screen shows the countdown first and
            // then starts the stream on its own.
            live.liveStream.startsIn = System.currentTimeMillis() + 1500;
            OdklPlaybackFragment f = open(live);
            // Formatting live_soon with an empty argument gives the fixed prefix, so this checks
            // the message without the changing time.
            waitFor(() -> text(R.id.tvMessage).startsWith(activity.getString(R.string.live_soon, "")));
            assertFalse(f.exoPlayer.getPlayWhenReady());

            SimpleExoPlayer waiting = f.exoPlayer;
            // Going live replaces the waiting player with a new one that is playing.
            waitFor(() -> f.exoPlayer != waiting && f.exoPlayer.isPlaying());
            waitFor(() -> {
                // The message is sent again on each round until the adapter shows an item, because
                // the client may not have joined the chat yet.
                chat.sendRaw("3001", "{\"type\":\"TEXT\",\"seq\":1,\"text\":\"hello live\",\"userId\":\"9\","
                        + "\"userInfo\":{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"avatarUrl\":\"\",\"gender\":0}}");
                return f.chatAdapter.getItemCount() > 0;
            });
            // A group's message shows the group as its author.
            chat.sendRaw("3001", "{\"type\":\"TEXT\",\"seq\":2,\"text\":\"from the club\","
                    + "\"groupInfo\":{\"id\":\"g1\",\"name\":\"Harbour Club\",\"photoUrl\":\"\"}}");
            waitFor(() -> {
                // Only the laid-out rows of the chat list are searched, by the author name each
                // one shows.
                for (int i = 0; i < f.chatList.getChildCount(); i++) {
                    if ("Harbour Club".contentEquals(((TextView) f.chatList.getChildAt(i).findViewById(R.id.tvUsername)).getText())) return true;
                }
                return false;
            });

            // A live stream's qualities are its HLS formats; a choice becomes a track selector override.
            waitFor(() -> {
                // Clicks again on each round until a dialog sits in the container, since a click
                // can come before the dialog is able to open.
                click(R.id.btnQuality);
                return activity.getFragmentManager().findFragmentById(R.id.container) != null;
            });
            // For a live stream the dialog's labels are numbers, and the second label parsed as a
            // long is the row id passed to chooseQuality.
            String label = activity.getFragmentManager().findFragmentById(R.id.container).getArguments().getStringArrayList("qualities").get(1);
            chooseQuality(Long.parseLong(label));
            assertTrue(f.trackSelector.getParameters().hasSelectionOverride(f.trackGroupIndex, f.selectedTrack));
        } finally {
            // Stops the chat server even when an assertion fails; the trust store properties stay
            // set.
            chat.stop();
        }
    }

    @Test
    public void adVideoPlaysItsPrerollBeforeTheContent() throws Exception {
        // Ads are switched on both as a server setting and through the ad.slots property; the
        // settings sync has to finish before the screen opens so the screen reads the new value.
        server.setSetting("ad.enabled", "true");
        System.setProperty("ad.slots", "1");
        AtomicInteger synced = new AtomicInteger();
        SettingsStore settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        settings.addListener(new SettingsStore.SyncListener() {
            @Override public void onSyncFailed() { }
            @Override public void onSyncCompleted() { synced.incrementAndGet(); }
        });
        // The listener counts completed syncs, and the wait expects exactly one.
        settings.sync();
        waitFor(() -> synced.get() == 1);

        OdklPlaybackFragment f = open(fetch("2001"));
        // The content is not even prepared while the preroll shows.
        assertEquals(View.VISIBLE, f.adView.getVisibility());
        // STATE_IDLE means the content player has not been prepared while the ad view is visible.
        assertEquals(com.google.android.exoplayer2.Player.STATE_IDLE, f.exoPlayer.getPlaybackState());
        waitFor(() -> f.adView.getVisibility() == View.GONE);
        // The video counts as watched once the ad view has gone.
        assertTrue(f.video.watched);
        waitFor(() -> f.exoPlayer.getCurrentPosition() > 300);
    }

    @Test
    public void brokenStreamShowsTheErrorAndRetryPlaysWithAFreshPlayer() throws Exception {
        // Every quality URL points at a missing file, so any quality chosen fails.
        String missing = server.baseUrl() + "media/missing.mp4";
        Video broken = edited("2003", "url_low", missing, "url_medium", missing, "url_high", missing);
        // The silent first retry refetches the video, which fails too while the session is expired.
        server.expireSessions();
        OdklPlaybackFragment f = open(broken);
        // The error shown is the no-connection message once the silent retry has also failed.
        waitFor(() -> text(R.id.tvMessage).equals(activity.getString(R.string.video_error_no_connection)));
        SimpleExoPlayer failed = f.exoPlayer;

        // Signing in again gives a valid session, so the next retry's refetch can succeed.
        signIn();
        // On the error screen the play/pause button acts as retry, which has to build a new player
        // rather than reuse the failed one.
        click(R.id.btnPause);
        waitFor(() -> f.exoPlayer != failed && f.exoPlayer.getCurrentPosition() > 300);
        // The message's parent container hides once playback resumes.
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.tvMessage).getParent()).getVisibility());
    }

    @Test
    public void refusesAnUnpaidVideoAndPlaysYoutubeLinksInTheWebView() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        // Starting from a fragment, this video is refused with a toast and no activity is started.
        PlaybackActivity.startPlaybackFromFragment(page, "TOP", fetch("4001"));
        assertEquals(host.getString(R.string.error_paid_video), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        // From an activity, no video is refused the same way as from a page.
        PlaybackActivity.startPlaybackFromActivity(host, "TOP", null);
        assertEquals(host.getString(R.string.video_error_unknown_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivityForResult());

        // A url_provider that is a YouTube link makes the screen play through the web view instead
        // of ExoPlayer.
        OdklPlaybackFragment f = open(edited("2003", "url_provider", "https://www.youtube.com/watch?v=M7lc1UVf-VE"));
        YoutubeWebView web = (YoutubeWebView) ((android.view.ViewGroup) f.getView()).getChildAt(0);
        // The web view's player is the fragment's media adapter, compared by identity.
        assertTrue(f.mediaAdapter == web.player);
        // The page is loaded as data with base URL "first" and embeds the video id parsed from the
        // link.
        assertEquals("first", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("videoId: 'M7lc1UVf-VE'"));

        // The web view plays, and the screen's unused ExoPlayer goes with the screen.
        Thread playback = f.exoPlayer.getPlaybackLooper().getThread();
        screen.pause().stop();
        // The thread ending shows that the ExoPlayer was released on stop even though it never
        // played.
        waitFor(() -> !playback.isAlive());
    }

    /** The YouTube player's progress poll runs only while progress updating is enabled. */
    @Test
    public void youtubePlayerPollsProgressOnlyWhileEnabled() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        YoutubeWebView web = new YoutubeWebView(host, null);
        host.setContentView(web);
        AtomicInteger polls = new AtomicInteger();
        web.player.setCallback(new PlayerAdapter.Callback() {
            @Override
            public void onCurrentPositionChanged(PlayerAdapter adapter) {
                polls.incrementAndGet();
            }
        });
        // The page reports that the video plays, as the IFrame API does.
        Object page = shadowOf(web).getJavascriptInterface("AndroidCallbacks");
        // Invoked by reflection, with setAccessible so a non-public interface class can still be
        // called.
        Method onStateChange = page.getClass().getMethod("onStateChange", String.class);
        onStateChange.setAccessible(true);
        onStateChange.invoke(page, "1");
        // The state change is handled through work posted to the main looper, so it must be idled
        // before isPrepared is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.player.isPrepared());

        web.player.setProgressUpdatingEnabled(true);
        // 450 ms of looper time has to yield at least one position callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        int polled = polls.get();
        assertTrue(polled > 0);
        web.player.setProgressUpdatingEnabled(false);
        // After disabling, a further second must add no callback at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(polled, polls.get());
    }

    private static FragmentActivity leanbackActivity() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The Leanback theme is set between get() and setup() so that it applies before onCreate
        // inflates the fragment's views.
        controller.get().setTheme(R.style.Theme_Leanback);
        return controller.setup().get();
    }

    /** On a host that gives the video a surface, the controls are prepared once both it and the player are ready. */
    @Test
    public void exoPlayerControlsOnASurfaceHostArePreparedOnceTheSurfaceExists() throws Exception {
        FragmentActivity host = leanbackActivity();
        VideoSupportFragment fragment = new VideoSupportFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // A bare ExoPlayer and adapter, without the player screen, isolate the glue's readiness
        // rule.
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(host).build();
        LeanbackPlayerAdapter adapter = new LeanbackPlayerAdapter(player, 100);
        // The player screen's listener, reduced to nothing.
        adapter.setListener(new BasePlayer.Listener() {
            @Override public void onReady(PlayerAdapter p) { }
            @Override public void onError(PlayerAdapter p, Exception error) { }
            @Override public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray groups,
                    com.google.android.exoplayer2.trackselection.TrackSelectionArray selections) { }
        });
        PlaybackTransportControlGlue<LeanbackPlayerAdapter> glue = new PlaybackTransportControlGlue<>(host, adapter);
        glue.setHost(new VideoSupportFragmentGlueHost(fragment));
        player.setMediaItem(com.google.android.exoplayer2.MediaItem.fromUri(server.baseUrl() + "media/video.mp4"));
        player.prepare();
        // The player reaches STATE_READY first, yet the glue stays unprepared because no surface
        // exists yet.
        waitFor(() -> player.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_READY);
        assertFalse(glue.isPrepared());

        SurfaceView surface = fragment.getSurfaceView();
        // Each callback registered on the fake holder gets surfaceCreated, as a real surface
        // would, which is the last condition for the glue to prepare.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertTrue(glue.isPrepared());
        // Stops the adapter so its player is not left running after the test.
        adapter.stop();
    }

    /** A transport row whose holder came before its description presenter still shows and seeks. */
    @Test
    public void transportRowMadeBeforeItsDescriptionPresenterSeeksWithTheRemote() {
        FragmentActivity host = leanbackActivity();
        TransportRowPresenter presenter = new TransportRowPresenter();
        // The holder is created before setDescriptionPresenter, the order this test covers.
        RowPresenter.ViewHolder holder = (RowPresenter.ViewHolder) presenter.onCreateViewHolder(new FrameLayout(host));
        presenter.setDescriptionPresenter(new AbstractDetailsDescriptionPresenter() {
            @Override
            protected void onBindDescription(AbstractDetailsDescriptionPresenter.ViewHolder vh, Object item) { }
        });
        PlaybackControlsRow row = new PlaybackControlsRow();
        // A 60,000 ms row; the expected target below is measured against it from position zero.
        row.setDuration(60_000);
        presenter.onBindViewHolder(holder, row);
        presenter.onViewAttachedToWindow(holder);
        long[] target = {-1};
        AtomicInteger finished = new AtomicInteger();
        ((PlaybackSeekUi) holder).setPlaybackSeekUiClient(new PlaybackSeekUi.Client() {
            @Override public boolean isSeekEnabled() { return true; }
            @Override public void onSeekPositionChanged(long position) { target[0] = position; }
            @Override public void onSeekFinished(boolean cancelled) { finished.incrementAndGet(); }
        });

        View seekBar = holder.view.findViewById(R.id.playback_progress);
        // The seek bar must consume the key down, and a single right press must move the seek
        // target to 600.
        assertTrue(seekBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        assertEquals(600, target[0]);
        // Releasing center ends the seek, and the client must hear about it exactly once.
        assertTrue(seekBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertEquals(1, finished.get());
        presenter.onViewDetachedFromWindow(holder);
    }
}
