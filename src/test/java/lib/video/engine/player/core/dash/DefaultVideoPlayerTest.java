/*
 * Runs DefaultVideoPlayer under Robolectric on media served by a local ApiServer, with a
 * pass-through H.264 decoder declared before each player is made. A listener registered in setUp
 * turns player callbacks into strings in the events list, and idleUntil advances the main looper
 * until an expected string appears. The tests cover play, seek and completion with the position
 * ticker stopped, equality of sources by video id, and the error path for a failing URL.
 * declareCodecs and idleUntil are public static, so other tests can reuse them.
 */
package lib.video.engine.player.core.dash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import player.core.Player;
import player.core.render.SurfaceDispatcher;
import player.media.SourceType;
import player.media.TrackInfo;
import player.media.VideoQuality;
import player.media.source.VideoSource;
import player.media.source.mp4.Mp4VideoSource;
import server.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DefaultVideoPlayerTest {
    private ApiServer server;
    private DefaultVideoPlayer player;
    /**
     * Synchronized because callbacks may arrive from the player's threads while the test thread
     * reads the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * Declares a pass-through H.264 decoder to Robolectric. Without an audio decoder the media
     * play silent, timed by the looper clock the tests advance.
     */
    public static void declareCodecs() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "video/avc");
        // The declared codec reports video/avc with a flexible YUV 4:2:0 colour format.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        // Input and output buffers of 100,000 bytes each; every input buffer is copied to the
        // output unchanged.
        ShadowMediaCodec.addDecoder("test.avc", new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> out.put(in)));
    }

    /** Idles the main looper in 20 ms steps (the player's threads run meanwhile) until the event. */
    public static void idleUntil(List<String> events, String event) {
        // At most 500 steps, so up to 10 s of looper time and about 2.5 s of real sleep before the
        // assertion below fails.
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // The real sleep gives the player's own threads time to post work before the next
                // idle.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The failure message includes every event recorded so far.
        assertTrue(event + " in " + events, events.contains(event));
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; baseUrl gives the address the media URLs are built from.
        server = ApiServer.start(0);
        declareCodecs();
        player = new DefaultVideoPlayer(RuntimeEnvironment.getApplication());
        // Only callbacks that add to events matter to the tests; onVideoSize records its size as
        // "size WxH".
        player.addListener(new Player.Listener() {
            public void onBufferedUpdate(Player p, long position, long interval) { events.add("tick"); }
            public void onLoading(Player p) { }
            public void onReady(Player p) { events.add("ready"); }
            public void onPause(Player p) { }
            public void onStart(Player p) { events.add("start"); }
            public void onStop(Player p) { }
            public void onEnded(Player p) { events.add("ended"); }
            public void onInitialized(Player p) { }
            public void onProgress(Player p, int position, long buffered, long duration) { events.add("progress"); }
            public void onComplete(Player p) { events.add("complete"); }
            public void onRelease(Player p) { }
            public void onError(Exception e) { events.add("error"); }
            public void onSourceChanged(Player p, VideoSource s) { events.add("source"); }
            public void onSourceTypeChanged(Player p, long position, SourceType t) { }
            public void onSeekStart(Player p) { events.add("seekStart"); }
            public void onSeekEnd(Player p) { events.add("seekEnd"); }
            public void onPositionDiscontinuity(Player p, Player.SeekReason r) { }
            public void onVideoSize(int w, int h, int r, float ratio) { events.add("size " + w + "x" + h); }
            public void onSourceNotChanged(Player p, VideoSource s) { events.add("sameSource"); }
            public void onQualityChanged(Player p, VideoQuality q) { }
            public void onTrackChanged(Player p, TrackInfo i, boolean s) { }
        });
    }

    @After
    public void tearDown() {
        // The player is released before the server stops.
        player.release();
        server.stop();
    }

    @Test
    public void playsMp4SeeksAndCompletes() {
        Mp4VideoSource source = new Mp4VideoSource(Uri.parse(server.baseUrl() + "media/video.mp4"));
        player.setSource(source, 0L);
        // Setting an equal source again reports sameSource instead of a second source event.
        player.setSource(source, 0L);
        assertEquals(List.of("source", "sameSource"), events);
        SurfaceDispatcher render = new SurfaceDispatcher();
        player.setRender(render);
        // The surface is attached after the render is set on the player.
        render.setSurface(new Surface(new SurfaceTexture(0)));

        idleUntil(events, "progress");
        assertTrue(events.containsAll(List.of("ready", "start", "size 192x108")));
        // Max time is the media duration in milliseconds, here 60 s.
        assertEquals(60000, player.getClock().getMaxTime());
        long position = player.getClock().getCurrentTime();
        assertTrue(position < 60000);
        // Seeks to 100 ms before the end, so seekEnd should soon be followed by completion.
        player.seekTo(59900);
        idleUntil(events, "seekEnd");
        assertTrue(events.contains("seekStart") && player.getPosition() >= 59900);

        // Stopping the ticker ends the position ticks while the video plays on.
        player.stopTicker();
        // The tick count taken after the ticker stops must stay the same through completion.
        int ticks = Collections.frequency(events, "tick");
        idleUntil(events, "complete");
        assertTrue(events.contains("ended") && player.getPosition() > position);
        assertEquals(ticks, Collections.frequency(events, "tick"));
    }

    @Test
    public void sourcesOfOneVideoIdAreOneHashKey() {
        // Equal by their id query parameter, so a hash set keeps one of them.
        Mp4VideoSource withTime = new Mp4VideoSource(Uri.parse(server.baseUrl() + "media/video.mp4?id=7&t=1"));
        Mp4VideoSource plain = new Mp4VideoSource(Uri.parse(server.baseUrl() + "media/video.mp4?id=7"));
        // A hash set of the two holds one element, so equals and hashCode ignore the t parameter.
        assertEquals(1, new HashSet<>(List.of(withTime, plain)).size());
    }

    @Test
    public void failingUrlReachesErrorPath() {
        // No event besides error is asserted; idleUntil fails the test if it never arrives.
        player.setSource(new Mp4VideoSource(Uri.parse(server.baseUrl() + "media/missing.mp4")), 0L);
        idleUntil(events, "error");
    }
}
