// Stand-in for the maker's event logger (OneLog): a queue of logged events per collector that
// flush() uploads, off the main thread, with the project's own app.http.ApiClient and
// app.logging.upload.ExternalLogUploadTask (API method log.externalLog), using the ApiConfig last
// given to l(). Events of a failed upload stay queued for the next flush.
package android.onelog;

import android.content.Context;
import android.util.Log;

import app.http.ApiClient;
import app.logging.upload.ExternalLogUploadTask;
import app.model.ApiConfig;

import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class g_2 {
    private static final Map<String, g_2> COLLECTORS = new HashMap<>();
    private static final ExecutorService UPLOADER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "onelog-upload");
        t.setDaemon(true);
        return t;
    });
    private static volatile Context context;
    private static volatile ApiConfig config = ApiConfig.EMPTY;

    private final String collector;
    private final List<String> items = new ArrayList<>();

    private g_2(String collector) {
        this.collector = collector;
    }

    public static void c(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** Keys and the "api" endpoint for the uploads. */
    public static void l(ApiConfig apiConfig) {
        config = apiConfig;
    }

    public static synchronized g_2 f(String collector) {
        return COLLECTORS.computeIfAbsent(collector, g_2::new);
    }

    synchronized void add(String item) {
        items.add(item);
    }

    /** Uploads the queued events in the background. */
    public void flush() {
        UPLOADER.execute(this::upload);
    }

    private void upload() {
        List<String> batch;
        synchronized (this) {
            if (items.isEmpty()) return;
            batch = new ArrayList<>(items);
            items.clear();
        }
        File file = null;
        try {
            file = File.createTempFile("onelog", ".json", context == null ? null : context.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(String.join(",", batch).getBytes(StandardCharsets.UTF_8));
            }
            try (CloseableHttpClient http = HttpClients.createDefault()) {
                ApiClient client = new ApiClient(http);
                client.setConfig(config);
                client.execute(new ExternalLogUploadTask(collector,
                        context == null ? "" : context.getPackageName(), "android", file));
            }
        } catch (Exception e) {
            Log.w("onelog", "upload of " + collector + " failed", e);
            synchronized (this) {
                items.addAll(0, batch);
            }
        } finally {
            if (file != null) file.delete();
        }
    }
}
