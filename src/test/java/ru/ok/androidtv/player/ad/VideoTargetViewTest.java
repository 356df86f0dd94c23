/*
 * Tests VideoTargetView's in-stream ad flow under Robolectric against a local API server, with
 * only ad slot 1 served. Each test inflates a fresh view into a new activity and records listener
 * callbacks as strings in a shared list; the tests wait on those strings through
 * DefaultVideoPlayerTest.idleUntil and then check the view, its progress bar or the server's logs.
 * Play mode 1 goes with the preroll and 0 with the midroll here. loadAd both loads and starts the
 * ad, so a test only needs to pick the slot number.
 */
package ru.ok.androidtv.player.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import android.onelog.g_2;

import app.instream.params.AdSlotParams;

import com.my.target.s1.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.video.engine.player.core.dash.DefaultVideoPlayerTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.ok.androidtv.R;
import ru.ok.androidtv.model.AppScreen;
import server.api.ApiServer;
import video.sdk.player.api.instream.BaseAdVideoView;

/** The in-stream ad flow through VideoTargetView, with the ad SDK stand-in serving slot 1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class VideoTargetViewTest {
    private static ApiServer server;
    /**
     * Synchronized because it is handed to idleUntil while listener callbacks append to it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private VideoTargetView view;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
        // Set once for the class, so slot 1 is the only one served in every test.
        System.setProperty("ad.slots", "1");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        DefaultVideoPlayerTest.declareCodecs();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflated without a parent and then set as the content, so the view is attached to a
        // window.
        view = (VideoTargetView) LayoutInflater.from(activity).inflate(R.layout.video_target, null);
        activity.setContentView(view);
        view.setAdListener(new VideoTargetView.AdListener() {
            public void onNoAd(AdSlotParams slot) { events.add("noAd"); }
            public void onAdError(String message, AdSlotParams slot, int playMode) { events.add("error " + message); }
            public void onAdLoaded(AdSlotParams slot, float[] points) {
                events.add("loaded");
                // The reported points must match the {1f} passed in loadAd; the assertion fails
                // inside the callback.
                assertArrayEquals(new float[]{1f}, points, 0f);
            }
            public void onAdCompleted(AdSlotParams slot, int playMode) { events.add("done " + playMode); }
        });
        view.setBannerListener(new VideoTargetView.BannerListener() {
            public void onBannerStarted(a.b banner, int playMode) { events.add("banner " + playMode); }
            public void onBannerPlay(a.b banner, int playMode) { }
            public void onBannerSkipped(a.b banner, int playMode) { }
            public void onBannerComplete(a.b banner, int playMode) { events.add("bannerEnd"); }
        });
    }

    private void loadAd(int slot) {
        // The slot number is the only input that differs between tests; the video id and the {1f}
        // point stay fixed.
        view.loadAd("2001", new AdSlotParams(slot, 0, 0, "2001", "travel", "", new float[]{1f}),
                true, AppScreen.TV_FULL, false, 16f / 9, "g1", 1080, true);
        view.startAd();
    }

    @Test
    public void servedAdPlaysPrerollAndMidrollAndReportsMarks() throws Exception {
        loadAd(1);
        DefaultVideoPlayerTest.idleUntil(events, "loaded");
        assertTrue(view.playAd());
        DefaultVideoPlayerTest.idleUntil(events, "banner 1");
        // Checked once the banner has started, so the duration is already known.
        assertEquals(2000, view.getDuration());

        // Paused, the ad's progress stands still; the play button resumes it.
        ProgressBar progress = view.findViewById(R.id.video_target_progress);
        view.pauseAd();
        // Two 500 ms idles with the progress sampled between them show that pausing freezes the
        // bar.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        int paused = progress.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(paused, progress.getProgress());
        view.findViewById(R.id.play).performClick();
        DefaultVideoPlayerTest.idleUntil(events, "done 1");
        // After resuming, the bar moved past the paused value and the banner's completion was
        // reported.
        assertTrue(progress.getProgress() > paused && events.contains("bannerEnd"));

        // At 1500 the milestone check returns the slot's 1f point, which is then played as a
        // midroll.
        assertEquals(Float.valueOf(1f), view.checkProgressMilestone(1500));
        assertTrue(view.playMidroll(1f));
        DefaultVideoPlayerTest.idleUntil(events, "done 0");

        g_2.f("ok.tv.android").flush();
        // Polls the server's logs for up to 500 rounds of 10 ms, about 5 s, until the last
        // expected mark, 100_midroll, shows up.
        for (int i = 0; i < 500 && !String.valueOf(server.externalLogs()).contains("100_midroll"); i++) Thread.sleep(10);
        String logs = String.valueOf(server.externalLogs());
        // The preroll reports all four quarter marks; for the midroll only the 25 and 100 marks
        // are checked.
        for (String mark : new String[]{"25_preroll", "50_preroll", "75_preroll", "100_preroll", "25_midroll", "100_midroll"}) {
            assertTrue(mark + " in " + logs, logs.contains("\"param\":\"" + mark + "\""));
        }
    }

    @Test
    public void removedAdViewReleasesItsVideoTexture() {
        boolean[] released = {false};
        // The subclass records the release and still calls the real one.
        SurfaceTexture texture = new SurfaceTexture(false) {
            @Override public void release() {
                released[0] = true;
                super.release();
            }
        };
        BaseAdVideoView player = view.findViewById(R.id.my_target_view);
        ((TextureView) player.getRenderView()).setSurfaceTexture(texture);
        ((ViewGroup) view.getParent()).removeView(view);
        assertTrue(released[0]);
    }

    @Test
    public void slotWithoutAdTakesNoAdPath() {
        loadAd(2);
        DefaultVideoPlayerTest.idleUntil(events, "noAd");
        // Slot 2 is not served, so the only event must be noAd, with no load, error or banner
        // callback.
        assertEquals(List.of("noAd"), events);
    }
}
