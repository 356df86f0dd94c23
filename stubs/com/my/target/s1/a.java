// Stand-in for the ad SDK's in-stream ad (com.my.target). It serves one test ad to the slots named
// in the Java system property "ad.slots" (comma-separated): a banner whose video is
// <api.base.url>media/ad.mp4 on the API server. j() loads (checking the video is there within the
// timeout given to n()), s() plays the preroll, r(point) a midroll at one of the points the app
// asked for in the custom parameter "midrollPoints", through the player given to m(). Events reach
// the listener given to l() on the main looper.
package com.my.target.s1;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class a {

    /** A banner of the ad: whether it may be closed (a) and after how many seconds (b). */
    public static final class b {
        public final boolean a;
        public final float b;

        b(boolean allowClose, float allowCloseDelay) {
            a = allowClose;
            b = allowCloseDelay;
        }
    }

    /** The ad's events. */
    public interface c_2 {
        /** The ad failed: loading or its video. */
        void a(String reason, a ad);

        /** Not sent by this stand-in. */
        void b(a ad, b banner);

        /** Loaded; h() holds the midroll points. */
        void c(a ad);

        /** The banner's video played to its end. */
        void d(a ad, b banner);

        /** The section ("preroll", "midroll") has nothing more to show. */
        void e(String section, a ad);

        /** The banner's video started. */
        void f(a ad, b banner);

        /** The slot has no ad. */
        void g(String reason, a ad);

        /** Seconds left of the banner's video and its duration, while it plays. */
        void h(float timeLeft, float duration, a ad);
    }

    /** Custom parameters that keep what they are given, so the ad can read the midroll points. */
    private static final class Params extends com.my.target.common.b {
        final Map<String, String> values = new LinkedHashMap<>();

        @Override
        public void k(String key, String value) {
            super.k(key, value);
            values.put(key, value);
        }
    }

    private static final long PROGRESS_INTERVAL_MS = 200;

    private final int slot;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Params params = new Params();
    private final Runnable progress = this::reportProgress;
    private com.my.target.s1.b player;
    private c_2 listener;
    private int timeoutSeconds = 10;
    private float duration;
    private Uri video;
    private float[] midpoints = new float[0];
    private String section;
    private b banner;
    private boolean destroyed;

    public a(int slot, Context context) {
        this.slot = slot;
    }

    public void m(com.my.target.s1.b player) {
        this.player = player;
        player.setAdPlayerListener(new com.my.target.s1.b.Listener() {
            @Override
            public void onAdVideoStarted() {
                if (section != null && banner == null) {
                    banner = new b(true, 1f);
                    if (listener != null) listener.f(a.this, banner);
                    reportProgress();
                }
            }

            @Override
            public void onAdVideoCompleted() {
                if (banner == null) return;
                b done = banner;
                stopBanner();
                if (listener != null) listener.d(a.this, done);
                endSection();
            }

            @Override
            public void onAdVideoError(String reason) {
                if (section == null) return;
                stopBanner();
                section = null;
                if (listener != null) listener.a(reason, a.this);
            }
        });
    }

    /** Loading timeout, in seconds. */
    public void n(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    /** Duration of the content the ad goes with, in seconds; midroll points past it are dropped. */
    public void d(float duration) {
        this.duration = duration;
    }

    public com.my.target.common.b a() {
        return params;
    }

    public void l(c_2 listener) {
        this.listener = listener;
    }

    /** Loads the ad in the background. */
    public void j() {
        String base = System.getProperty("api.base.url", "");
        boolean served = Arrays.asList(System.getProperty("ad.slots", "").split(",")).contains(String.valueOf(slot));
        int timeoutMs = timeoutSeconds * 1000;
        new Thread(() -> {
            String error = null;
            if (served) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(base + "media/ad.mp4").openConnection();
                    connection.setRequestMethod("HEAD");
                    connection.setConnectTimeout(timeoutMs);
                    connection.setReadTimeout(timeoutMs);
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (code != HttpURLConnection.HTTP_OK) error = "HTTP " + code;
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
            }
            String failure = error;
            main.post(() -> loaded(served, base, failure));
        }, "instream-ad-load").start();
    }

    private void loaded(boolean served, String base, String error) {
        if (destroyed || listener == null) return;
        if (!served) {
            listener.g("No ad", this);
        } else if (error != null) {
            listener.a(error, this);
        } else {
            video = Uri.parse(base + "media/ad.mp4");
            midpoints = readMidpoints();
            listener.c(this);
        }
    }

    private float[] readMidpoints() {
        List<Float> points = new ArrayList<>();
        String value = params.values.get("midrollPoints");
        if (value != null) {
            for (String point : value.split(",")) {
                float p = Float.parseFloat(point.trim());
                if (p > 0 && (duration <= 0 || p < duration)) points.add(p);
            }
        }
        float[] result = new float[points.size()];
        for (int i = 0; i < result.length; i++) result[i] = points.get(i);
        return result;
    }

    /** Midroll points, in seconds of the content. */
    public float[] h() {
        return midpoints;
    }

    /** Plays the preroll. */
    public void s() {
        play("preroll");
    }

    /** Plays the midroll at the point, one of h(). */
    public void r(float point) {
        for (float p : midpoints) {
            if (p == point) {
                play("midroll");
                return;
            }
        }
        if (listener != null) listener.e("midroll", this);
    }

    private void play(String name) {
        if (destroyed) return;
        if (video == null || player == null) {
            if (listener != null) listener.e(name, this);
            return;
        }
        stopBanner();
        section = name;
        player.loadVideo(video, 0, 0);
    }

    private void reportProgress() {
        if (banner == null) return;
        float length = player.getAdVideoDuration();
        if (length > 0 && listener != null) {
            listener.h(Math.max(0f, length - player.getAdVideoPosition()), length, this);
        }
        main.postDelayed(progress, PROGRESS_INTERVAL_MS);
    }

    private void stopBanner() {
        main.removeCallbacks(progress);
        if (banner != null || section != null) player.releaseAd();
        banner = null;
    }

    private void endSection() {
        String done = section;
        section = null;
        if (done != null && listener != null) listener.e(done, this);
    }

    /** Pauses the banner. */
    public void k() {
        if (banner == null) return;
        main.removeCallbacks(progress);
        player.pauseVideo();
    }

    /** Resumes the banner. */
    public void t() {
        if (banner == null) return;
        player.resumeVideo();
        main.removeCallbacks(progress);
        main.post(progress);
    }

    public void o(float volume) {
        if (player != null) player.setVolume(volume);
    }

    /** Skips the banner; the app ends the section itself. */
    public void p() {
        if (section == null) return;
        stopBanner();
        section = null;
    }

    /** Stops everything; no more events. */
    public void f() {
        destroyed = true;
        if (section != null) stopBanner();
        section = null;
        listener = null;
    }
}
