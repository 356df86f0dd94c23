/*
 * Exercises the app's data layer with TVApplication running under Robolectric against an ApiServer
 * on loopback, whose base URL is put in the system property api.base.url. Helpers drive async work
 * by idling the main looper and sleeping until a condition holds or a 10 s deadline passes: await
 * for Rx TestObservers, values and value for Observable and Single results, and call for
 * callback-style ApiRequest objects. Tests cover anonymous sign-in and settings sync, a failed
 * social sign-up, parsing videos with an empty device blacklist, channel and video paging, search
 * and state changes, error paths, and flushing logged events after the session timer fires.
 */
package ru.ok.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.ok.android.sdk.a;
import ru.ok.androidtv.analytics.StatsLogger;
import ru.ok.androidtv.api.ApiRequest;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.model.AppScreen;
import ru.ok.androidtv.model.ChannelMovies;
import ru.ok.androidtv.model.ChannelPage;
import ru.ok.androidtv.model.KeyValue;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.model.VideoChannel;
import ru.ok.androidtv.model.VideoPage;
import ru.ok.androidtv.prefs.ChannelCategories;
import ru.ok.androidtv.util.AuthUtils;
import server.api.ApiServer;

/** The data layer against the API server stand-in on loopback, with TVApplication running. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * One server for all tests in the class, so settings and state changed in one test are seen by
     * later ones; tests that change a setting restore it.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static TVApplication app() {
        return (TVApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Polls on the test thread: each pass runs the main looper's pending tasks, then sleeps 10 ms
     * so background threads can post results. Fails after 10 s of wall-clock time.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Terminated means completed or failed, so callers still check for errors.
     */
    private static <T> TestObserver<T> await(TestObserver<T> observer) throws InterruptedException {
        waitFor(observer::isTerminated);
        return observer;
    }

    private static <T> List<T> values(Observable<T> source) throws InterruptedException {
        // Asserts no error, then returns every emitted value in order.
        return await(source.test()).assertNoErrors().values();
    }

    private static <T> T value(Single<T> source) throws InterruptedException {
        // Returns the first value; an empty result would make get throw IndexOutOfBoundsException.
        return await(source.test()).assertNoErrors().values().get(0);
    }

    /** Runs the request and returns the reply, or the error text prefixed with "error:". */
    private static String call(ApiRequest request) throws InterruptedException {
        // Stays null until one of the two overrides below stores a result, which is what the wait
        // loop checks.
        AtomicReference<String> result = new AtomicReference<>();
        request.setCallback(new ru.ok.android.sdk.b() {
            @Override
            public void a(JSONObject response) {
                result.set(response.toString());
            }

            @Override
            public void b(String error) {
                result.set("error:" + error);
            }
        }).executeAsync();
        waitFor(() -> result.get() != null);
        return result.get();
    }

    private static void signInAnonymously() throws InterruptedException {
        AtomicInteger done = new AtomicInteger();
        // The counter reaches 1 when the completion callback runs.
        AuthUtils.loginAnonymouslyAsync(app(), done::incrementAndGet);
        waitFor(() -> done.get() == 1);
    }

    @Test
    public void startsSignsInAnonymouslyAndSyncsSettings() throws Exception {
        assertEquals(app(), TVApplication.getAppContext());
        // Eight categories are expected before this test's settings sync.
        assertEquals(8, ChannelCategories.getChannelCategories(app()).size());

        signInAnonymously();
        assertFalse(a.k().l().isEmpty());
        assertFalse(a.k().n(app()));

        AtomicInteger first = new AtomicInteger();
        // After the sync the lists come from the server's settings: five channel categories, a
        // promo list, four live categories and a 20000 card delay.
        AuthUtils.syncSettings(app(), first::incrementAndGet);
        waitFor(() -> first.get() == 1);
        List<String> ids = new ArrayList<>();
        for (KeyValue category : ChannelCategories.getChannelCategories(app())) ids.add(category.getSecond());
        assertEquals(List.of("bloggers", "serial", "cookery", "news", "humor"), ids);
        assertEquals("promo_popular", ChannelCategories.getPromoCategories(app()).get(0).getSecond());
        assertEquals(4, ChannelCategories.getLiveCategories(app()).size());
        assertEquals(20000, ChannelCategories.getNextCardDelay(app()));
        assertFalse(HlsConfig.isHlsQualityRestricted(app()));

        // A changed server setting shows up only after refreshSettings runs.
        server.setSetting("hls.restrict.quality", "true");
        AtomicInteger second = new AtomicInteger();
        AuthUtils.refreshSettings(app(), second::incrementAndGet);
        waitFor(() -> second.get() == 1);
        assertTrue(HlsConfig.isHlsQualityRestricted(app()));
        // The refresh does not run the callback given to syncSettings again.
        assertEquals(1, first.get());
    }

    @Test
    public void socialSignUpWhoseRegistrationFailsReportsTheFailure() throws Exception {
        // A server of its own, so stopping it midway leaves the shared one running; the finally
        // block points the property back at the shared server.
        ApiServer other = ApiServer.start(0);
        System.setProperty("api.base.url", other.baseUrl());
        try {
            // Drains pending main-looper work first, so the loop below waits only for new work.
            shadowOf(Looper.getMainLooper()).idle();
            AtomicInteger succeeded = new AtomicInteger(), failed = new AtomicInteger();
            AuthUtils.loginWithSocialConnection(app(), "google", "code", succeeded::incrementAndGet, failed::incrementAndGet);
            // The answer asking for registration waits on the main looper; meanwhile the server goes away.
            for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
            // Stopped while that answer is still queued, so the failure callback is expected once
            // and the success callback never.
            other.stop();
            waitFor(() -> failed.get() == 1);
            assertEquals(0, succeeded.get());
        } finally {
            System.setProperty("api.base.url", server.baseUrl());
        }
    }

    @Test
    public void videoListParsesWhenTheStoredBlacklistHasNoDevices() throws Exception {
        signInAnonymously();
        // An object with no devices field.
        server.setSetting("youtube.black.list.devices", "{}");
        // The blacklist is read once per process: clear what an earlier test read.
        Field blocked = Video.class.getDeclaredField("blockedDevices");
        blocked.setAccessible(true);
        // The static field is reset to null, so the next read loads the blacklist again.
        blocked.set(null, null);
        try {
            AtomicInteger synced = new AtomicInteger();
            AuthUtils.syncSettings(app(), synced::incrementAndGet);
            waitFor(() -> synced.get() == 1);
            // The catalog must still parse with that setting in place.
            assertEquals("Harbor Street, Season 1 Episode 1", value(VideoApi.fetchCatalog("TOP", null, null)).getVideos().get(0).title);
        } finally {
            // Restores a list with one device and clears the field again, so later tests read it
            // afresh.
            server.setSetting("youtube.black.list.devices", "{\"devices\":[\"blockedbox\"]}");
            blocked.set(null, null);
        }
    }

    @Test
    public void videoApiFetchesPagesSearchesAndChangesState() throws Exception {
        signInAnonymously();
        // Page size is passed as the string "4"; hasMore says another page follows.
        ChannelPage page = values(VideoApi.fetchChannels(null, "4", null)).get(0);
        assertEquals(4, page.getChannels().size());
        assertTrue(page.hasMore());
        // The first page's anchor asks for the page after it.
        ChannelPage next = values(VideoApi.fetchChannels(null, "4", page.getAnchor())).get(0);
        assertFalse(next.hasMore());
        Set<String> ids = new HashSet<>();
        for (ChannelPage p : List.of(page, next)) for (VideoChannel c : p.getChannels()) ids.add(c.getId());
        // The two pages together hold six distinct channel ids.
        assertEquals(6, ids.size());

        VideoPage top = value(VideoApi.fetchCatalog("TOP", null, null));
        assertEquals("Harbor Street, Season 1 Episode 1", top.getVideos().get(0).title);
        // Two videos asked for and two returned, with more still to fetch.
        ChannelMovies movies = values(VideoApi.fetchChannelMovies("1003", "2", null, null)).get(0);
        assertEquals(2, movies.getVideos().size());
        assertTrue(movies.hasMore());
        for (Video video : values(VideoApi.searchVideos("harbor street", "20"))) {
            assertTrue(video.title.startsWith("Harbor Street"));
        }
        assertEquals("1002", values(VideoApi.searchChannels("kitchen", "20")).get(0).getId());

        // The watch-later state of video 2004 turns true after the request, read back through a
        // fresh fetch.
        assertFalse(value(VideoApi.fetchVideo("2004")).addedToWatchLater);
        call(VideoApi.buildWatchLaterRequest("2004", true));
        assertTrue(value(VideoApi.fetchVideo("2004")).addedToWatchLater);

        // Subscribing to and unsubscribing from channel 1003 show up in the channel fetched
        // afterwards.
        call(VideoApi.buildSubscribeRequest("1003"));
        VideoChannel channel = values(VideoApi.fetchChannel("1003")).get(0);
        assertTrue(channel.isSubscribed());
        call(VideoApi.buildUnsubscribeRequest("1003"));
        assertFalse(values(VideoApi.fetchChannel("1003")).get(0).isSubscribed());
    }

    @Test
    public void errorsReachTheErrorPath() throws Exception {
        // An unknown video id fails with IndexOutOfBoundsException.
        await(VideoApi.fetchVideo("999999").test()).assertError(IndexOutOfBoundsException.class);

        signInAnonymously();
        // After the server expires every session, both the Rx path and the callback path report an
        // error; the callback's text starts with the server's error name.
        server.expireSessions();
        assertFalse(await(VideoApi.fetchVideosByType("watch_later", null).test()).errors().isEmpty());
        assertTrue(call(VideoApi.buildSubscribeRequest("1003")).startsWith("error:PARAM_SESSION_EXPIRED"));
    }

    @Test
    public void sessionRefreshFlushesLoggedEvents() throws Exception {
        signInAnonymously();
        // Two events are logged before the session timer starts; both are looked for in uploads
        // later.
        StatsLogger.logSubscribe("1003");
        StatsLogger.logAdv("2001", null, "auto", AppScreen.TV_FULL);
        // Saved so the wait below can see the value change after the timer.
        String session = a.k().l();

        app().startSessionTimer();
        // Advances the main looper 61 s so the timer can fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> !session.equals(a.k().l()));

        // Uploads are searched by content: one holding the subscribe event and one holding the adv
        // event.
        waitFor(() -> server.externalLogs().stream().anyMatch(log -> log.contains("\"subscribe\"")));
        String upload = server.externalLogs().stream().filter(log -> log.contains("\"adv\"")).findFirst().get();
        assertTrue(upload.contains("\"collector\":\"ok.tv.android\""));
        // AppScreen.TV_FULL is logged as the place app_tv_fullscreen.
        assertTrue(upload.contains("\"place\":\"app_tv_fullscreen\""));
        assertNotEquals(session, a.k().l());
    }
}
