/*
 * Robolectric tests of the TV home recommendations. Before each test, a local ApiServer starts on
 * a free port, its URL goes into the "api.base.url" system property, and WorkManager is set up by
 * hand. The first test sends the receiver's action and runs the work request it enqueued. It then
 * polls the shadow content resolver until eight preview programs have been inserted and checks
 * their titles, in order, and the intent of the last one. The second test loads a cropped picture
 * on a background thread and checks its size and that Fresco's bitmap cache holds no more in-use
 * bytes than before.
 */
package ru.ok.androidtv.recommendations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.tv.TvContract;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import ru.ok.androidtv.activities.MainActivity;
import ru.ok.androidtv.util.BitmapUtils;
import server.api.ApiServer;

/** The TV home's recommendations: scheduled by the receiver, published by the worker from the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationsTest {
    private ApiServer server;
    private Context app;

    @Before
    public void start() throws Exception {
        // Port 0 asks for any free port, so the URL is known only after start and is handed on
        // through the system property.
        server = ApiServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // The platform starts the manifest's providers with the app; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(WorkManagerInitializer.class, "ru.ok.androidtv.workmanager-init");
    }

    @After
    public void stop() {
        // Each test starts its own server in start(), so each one is stopped here.
        server.stop();
    }

    /**
     * Polls for up to 10 000 ms of real time, then fails the test. Each round runs the main-looper
     * tasks due in the next 20 ms of Robolectric's clock and sleeps 10 ms, so background threads
     * such as the worker's can make progress.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** The preview programs inserted into the TV provider, in order. */
    private List<ContentValues> programs() {
        List<ContentValues> programs = new ArrayList<>();
        // The shadow resolver records every insert. Only those into the preview programs table are
        // kept, in the order made; inserts into any other URI are skipped.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app.getContentResolver()).getInsertStatements()) {
            if (insert.getUri().equals(TvContract.PreviewPrograms.CONTENT_URI)) programs.add(insert.getContentValues());
        }
        return programs;
    }

    @Test
    public void receiversActionSchedulesTheWorkerWhichPublishesTheTopAndPromoVideos() throws Exception {
        app.sendBroadcast(new Intent(app, RecommendationReceiver.class).setAction("start_recomendation_work"));
        // Runs the queued main-looper tasks so the broadcast has been delivered before WorkManager
        // is queried.
        shadowOf(Looper.getMainLooper()).idle();
        // get() blocks on the future. Exactly one request with the receiver's tag is expected,
        // still ENQUEUED because nothing has started it yet.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(RecommendationReceiver.TAG).get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        // Its delay over, the system's scheduler starts it.
        WorkManagerImpl.getInstance(app).startWork(work.get(0).getId().toString());
        // The catalog's top videos, newest first; then promo video 2001, already shown, moves to
        // the front. Promo 2005 stays where the top list put it.
        List<String> titles = List.of("Harbour Walk (live replay)", "Mountain Trail, Day One", "Derby Highlights",
                "Pancakes in Ten Minutes", "Harbor Street: The Movie", "Cat versus Cucumber",
                "Harbor Street, Season 1 Episode 1", "Mountain Trail, Day One");
        // Waits until eight programs exist; the titles are then compared in insertion order,
        // duplicates included.
        waitFor(() -> programs().size() == titles.size());
        List<String> published = new ArrayList<>();
        for (ContentValues program : programs()) published.add(program.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE));
        assertEquals(titles, published);
        // Index 7 is the last program, the second "Mountain Trail, Day One". Its intent URI is
        // parsed back into an Intent, and the extra defaults to -1 so a missing extra fails the
        // 2001 check.
        Intent open = Intent.parseUri(programs().get(7).getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI), Intent.URI_INTENT_SCHEME);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2001, open.getLongExtra(MainActivity.recommendedVideoExtra, -1));
    }

    /**
     * NATIVE graphics mode makes Robolectric decode PNGs into real bitmaps with their true sizes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recommendationPictureIsCroppedAndReleasedToThePipeline() throws Exception {
        // Bytes of bitmaps currently held by clients of Fresco's counting cache, taken before the
        // load as the baseline.
        CountingMemoryCache<?, ?> cache = ImagePipelineFactory.getInstance().getBitmapCountingMemoryCache();
        int inUse = cache.getInUseSizeInBytes();
        // As the worker does it, off the main thread; the server's pictures are 64x36.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            // Asks for width 176 at 16:9 (1.7777778) and waits at most 10 seconds. The 64x36
            // source is already about 16:9 (64/36 ≈ 1.78), and the assertions expect that size
            // back, not 176 wide.
            Bitmap picture = worker.submit(() -> BitmapUtils.loadCroppedBitmap(app, server.baseUrl() + "img/v2003.png",
                    176, 1.7777778f)).get(10, TimeUnit.SECONDS);
            assertEquals(64, picture.getWidth());
            assertEquals(36, picture.getHeight());
        } finally {
            // Lets the single worker thread end even when the load throws or times out.
            worker.shutdown();
        }
        // An unchanged in-use size shows the load kept no reference to its decoded image in the
        // pipeline.
        assertEquals(inUse, cache.getInUseSizeInBytes());
    }
}
