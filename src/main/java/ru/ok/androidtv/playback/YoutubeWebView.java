/*
 * Plays a YouTube video inside a WebView by loading a bundled iframe player page and driving it
 * with JavaScript. Commands go out as "javascript:" URLs that call the page's player object.
 * Replies come back through JsBridge, registered as AndroidCallbacks, which reports readiness,
 * state changes, errors, quality levels and query results. YoutubePlayer adapts this to Leanback's
 * PlayerAdapter by turning state changes into adapter callbacks and answering position queries
 * through synchronous script evaluation. setVideo must precede reloadPlayer, and position,
 * duration and pendingSeek are shared by the player and the bridge.
 */
package ru.ok.androidtv.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.leanback.media.SurfaceHolderGlueHost;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.leanback.media.PlaybackGlueHost;

import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class YoutubeWebView extends WebView {

    /**
     * Maps the numeric state codes the page reports to named states; a code with no entry yields
     * null.
     */
    private enum PlayerState {

        Unstarted(-1), Ended(0), Playing(1), Paused(2), Buffering(3), VideoCued(5);

        final int code;

        PlayerState(int code) {
            this.code = code;
        }

        /**
         * Returns null for a non-numeric string or an unlisted code: "4" matches nothing, while
         * "abc" fails parsing and is only logged.
         */
        static PlayerState fromValue(String value) {
            PlayerState result = null;
            try {
                int code = Integer.valueOf(value);
                for (PlayerState state : values()) {
                    if (state.code == code) {
                        result = state;
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.d("do not get state");
            }
            return result;
        }
    }

    /**
     * Adapter over the enclosing view: transport calls send JavaScript, and queries read the page
     * synchronously through the bridge and the shared position fields.
     */
    public class YoutubePlayer extends BasePlayer {

        /**
         * Written on the UI thread by the bridge: quality holds the available levels as one
         * string, and playbackQuality holds the current level.
         */
        public String quality, playbackQuality;
        private final Handler handler = new Handler();
        private final Runnable pollRunnable;
        private PlayerState state;
        private SurfaceHolderGlueHost host;
        /**
         * True while the last reported state is known and isn't Unstarted; onDetachedFromHost also
         * clears it.
         */
        private boolean hostAttached;

        public YoutubePlayer(int delayMillis) {
            // While the player is prepared, each tick pushes the current and buffered positions to
            // the callback. The runnable reschedules itself every delayMillis either way, until
            // setProgressUpdatingEnabled(false) or stop removes it.
            pollRunnable = new Runnable() {

                @Override
                public void run() {
                    if (isPrepared()) {
                        Callback dispatcher = getCallback();
                        dispatcher.onCurrentPositionChanged(YoutubePlayer.this);
                        dispatcher.onBufferedPositionChanged(YoutubePlayer.this);
                    }

                    handler.postDelayed(this, delayMillis);
                }
            };
        }

        /**
         * Runs after each bridge state change. Prepared is snapshotted before hostAttached is
         * recomputed, so a change in prepared state is reported once. On Ended, completion is
         * reported and completionCallback is fired once, then cleared so a repeated Ended doesn't
         * fire it again.
         */
        private void notifyState() {
            final boolean wasPrepared = isPrepared();
            hostAttached = state != null && state != PlayerState.Unstarted;

            if (!hostAttached) {
                // There is no useful information, ignore.
                return;
            }
            final boolean playbackEnded = state == PlayerState.Ended;
            final Callback dispatcher = getCallback();

            if (wasPrepared != isPrepared()) {
                dispatcher.onPreparedStateChanged(this);
            }
            dispatcher.onPlayStateChanged(this);
            if (playbackEnded) {
                dispatcher.onPlayCompleted(this);
                if (completionCallback != null) {
                    completionCallback.onComplete();
                    completionCallback = null;
                }
            }
        }

        private void setState(PlayerState state) {
            Logger.d("onStateChange " + state);
            // A null state from an unparseable code leaves the last known state in place.
            if (state == null) {
                return;
            }

            this.state = state;
        }

        @Override
        public long getBufferedPosition() {
            try {
                String evaluated = jsBridge.evaluateJs("player.getVideoLoadedFraction()");
                if (evaluated != null) {
                    // Scales the loaded fraction by the duration in ms: 0.25 of a 200000 ms video
                    // gives 50000. An unknown duration of -1 is first fetched through getDuration.
                    return (int) (Float.valueOf(evaluated) * (duration != -1 ? duration : getDuration()));
                }
            } catch (NumberFormatException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.d(TAG, "getBufferedPosition 0");
                return 0;
            }
            return 0;
        }

        @Override
        public long getCurrentPosition() {
            // -1 marks the position as unknown until the page reports a real state.
            if (!hostAttached) return -1;

            try {
                String evaluated = jsBridge.evaluateJs("player.getCurrentTime()");
                if (!TextUtils.isEmpty(evaluated)) {
                    // Example: seekTo(90500) sets pendingSeek to 90. A reading of "12.3" gives
                    // 12300 ms, second 12, which is ignored, so position stays at 90500. A reading
                    // of "90.7" gives second 90, which clears pendingSeek and sets position to
                    // 90700.
                    int seekToMillis = (int) (Float.valueOf(evaluated) * 1000);
                    if (pendingSeek == seekToMillis / 1000) {
                        pendingSeek = -1;
                    }
                    if (pendingSeek == -1) {
                        position = seekToMillis;
                    }
                }
            } catch (NumberFormatException e) {
                Logger.d("error get current position");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return position;
        }

        @Override
        public long getDuration() {
            // The duration is cached once the page returns a non-zero value; "0" or an empty
            // result counts as not yet known and is retried on the next call.
            if (duration != -1) {
                return duration;
            }
            try {
                String real = jsBridge.evaluateJs("player.getDuration()");
                if (!(TextUtils.isEmpty(real) || real.equals("0"))) {
                    // the real duration of video
                    duration = (int) (Float.valueOf(real) * 1000);
                }
            } catch (NumberFormatException e) {
                Logger.d("error get duration");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return duration;
        }

        @Override
        public boolean isPlaying() {
            if (!hostAttached) {
                return false;
            }
            if (state == null) {
                String result = jsBridge.evaluateJs("player.getPlayerState()");
                if (!TextUtils.isEmpty(result)) {
                    state = PlayerState.fromValue(result);
                }
                if (state == null) {
                    return false;
                }
            }
            switch (state) {
                case Playing:
                case Buffering:
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean isPrepared() {
            // True only while hostAttached is set and no SurfaceHolderGlueHost is held; attaching
            // such a host keeps the player unprepared.
            return hostAttached && (host == null);
        }

        @Override
        public void onAttachedToHost(PlaybackGlueHost host) {
            if (host instanceof SurfaceHolderGlueHost) {
                this.host = (SurfaceHolderGlueHost) host;
            }
            notifyState();
        }

        /**
         * Clears the host and attached flag, then reports buffering off along with play-state and
         * prepared-state changes to the callback.
         */
        @Override
        public void onDetachedFromHost() {
            Log.d(TAG, "onDetachedFromHost() called");
            if (host != null) {
                host = null;
            }
            hostAttached = false;
            Callback dispatcher = getCallback();
            dispatcher.onBufferingStateChanged(this, false);
            dispatcher.onPlayStateChanged(this);
            dispatcher.onPreparedStateChanged(this);
        }

        @Override
        public void pause() {
            Log.d(TAG, "Player pause");
            loadUrl("javascript:player.pauseVideo();");
        }

        @Override
        public void play() {
            Log.d(TAG, "Player start");
            loadUrl("javascript:player.playVideo();");
        }

        @Override
        public void seekTo(long positionMs) {
            // The page seeks in whole seconds, so 90500 ms is sent as 90, while position keeps the
            // exact ms until getCurrentPosition sees the page reach that second.
            pendingSeek = positionMs / 1000;
            position = positionMs;
            loadUrl("javascript:player.seekTo(" + pendingSeek + ", true);");
            getCallback().onCurrentPositionChanged(this);
        }

        @Override
        public void setProgressUpdatingEnabled(boolean enabled) {
            // Removing first keeps at most one poll running, and disabling stops it.
            handler.removeCallbacks(pollRunnable);
            if (!enabled) return;

            handler.post(pollRunnable);
        }

        @Override
        public void stop() {
            // Besides stopping the video, pauses the WebView and its timers and resets the shared
            // position state, then removes every pending message on this handler, including the
            // poll.
            stopVideo();
            YoutubeWebView.this.onPause();
            position = 0;
            duration = -1;
            pendingSeek = -1;
            handler.removeCallbacksAndMessages(null);
        }

        public void stopVideo() {
            Log.d(TAG, "Player stop");
            loadUrl("javascript:player.stopVideo();");
        }
    }

    private JsBridge jsBridge;
    private String videoId;
    public final YoutubePlayer player = new YoutubePlayer(100);
    private static final String TAG = "YoutubeFragment";
    /**
     * Shared by YoutubePlayer and JsBridge: position in ms, duration in ms with -1 meaning
     * unknown, and pendingSeek in seconds with -1 meaning none.
     */
    private long position = 0, duration = -1, pendingSeek = -1;

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Lets the page start playback without a tap; onReady calls playVideo as soon as the
        // player is ready.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // The page calls back under the name AndroidCallbacks, and the same object also serves as
        // the WebViewClient for load events.
        addJavascriptInterface(jsBridge = new JsBridge(), "AndroidCallbacks");
        setWebViewClient(jsBridge);

        setWebChromeClient(new WebChromeClient() {

            @Override
            public Bitmap getDefaultVideoPoster() {
                return null;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logger.d("WebChrome: " + consoleMessage.message());
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR &&
                        "Uncaught ReferenceError: JavascriptInterfaceName is not defined".equals(consoleMessage.message())) {
                    reload();
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });

        setBackgroundColor(Color.TRANSPARENT);
    }

    public YoutubeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    /**
     * Reads the whole stream as UTF-8, line by line, appending the system line separator after
     * each line including the last, and closes the reader afterward.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        StringBuilder result = new StringBuilder();
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
            String line;
            String newLine = System.getProperty("line.separator");
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line).append(newLine);
            }
        }
        return result.toString();
    }

    /**
     * For the youtube.com hosts, a path of exactly "watch" takes the v query parameter (null if
     * absent), and "embed/<id>" takes the second segment. For youtu.be, the whole path minus its
     * leading slash is the id. Host case is ignored, and any other host or path shape throws
     * MalformedURLException.
     */
    private static String parseVideoId(Uri uri) throws MalformedURLException {
        String codeId;
        if (uri.getHost() == null) throw new MalformedURLException("Illegal uri");
        String host = uri.getHost().toLowerCase();
        String path = uri.getPath().replaceFirst("^/", "");
        switch (host) {
            case "www.youtube.com":
            case "m.youtube.com":
            case "youtube.com":
                String[] split = path.split("/");
                if (split.length == 1 && split[0].equalsIgnoreCase("watch")) {
                    codeId = uri.getQueryParameter("v");
                } else if (split.length == 2 && split[0].equalsIgnoreCase("embed")) {
                    codeId = split[1];
                } else {
                    throw new MalformedURLException("Unknown url scheme");
                }
                break;
            case "youtu.be":
                codeId = path;
                break;
            default:
                throw new MalformedURLException("Host is not youtube");
        }
        return codeId;
    }

    @Override
    public void onPause() {
        // pauseTimers pauses timers for every WebView in the process, not only this one.
        pauseTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTimers();
    }

    /**
     * Only parses and stores the id; nothing loads until reloadPlayer.
     */
    public void setVideo(Uri uri) throws MalformedURLException {
        videoId = parseVideoId(uri);
    }

    private void loadPlayerPage(String id) {
        try {
            String html = readStream(getResources().getAssets().open("YTPlayerView-iframe-player.html"));
            // Puts the URL-encoded id into the template's placeholder; any read or encoding
            // failure is printed, and the page isn't loaded.
            html = html.replace("$(videoId)", URLEncoder.encode(id, "UTF-8"));
            jsBridge.loadHtml("first", html, "text/html", "UTF-8", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes the view and its timers first, undoing an earlier stop, then loads a fresh player
     * page for the stored id.
     */
    public void reloadPlayer() {
        onResume();
        loadPlayerPage(videoId);
    }

    private class JsBridge extends WebViewClient {

        String lastResult;
        CountDownLatch resultLatch;
        /** Numbers each evaluation, so a late result of a timed-out one is told apart. */
        volatile int evaluation;
        final Handler handler = new Handler();
        YoutubeWebView webView = YoutubeWebView.this;

        /**
         * Armed for 5 s when a page load starts and cancelled by onReady; on expiry it only logs.
         */
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Show timeout error");
            }
        };

        /**
         * Wraps the script so the page hands its value to onResult, tagged with this evaluation's
         * number, then waits up to 50 ms. Returns the value, or null on timeout or interruption,
         * restoring the interrupt flag.
         */
        private String evaluateJs(final String script) {
            resultLatch = new CountDownLatch(1);
            evaluation++;

            webView.loadUrl("javascript:AndroidCallbacks.onResult(" + evaluation + ", " + script + ")");
            try {
                if (resultLatch.await(50, TimeUnit.MILLISECONDS)) {
                    return lastResult;
                } else {
                    Log.e(TAG, script + " timeout");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return null;
        }

        @JavascriptInterface
        public void onError(String value) {
            Log.d(TAG, "onError: " + value);
            final int code = Integer.valueOf(value);
            webView.post(() -> {
                PlaybackStateException exception;
                // Maps the page's error code to an exception kind: 2 is invalid parameter, 5
                // player error, 100 not found, 101 and 150 not embeddable, and anything else
                // unknown. The listener receives it on the UI thread.
                switch (code) {
                    case 2:
                        exception = PlaybackStateException.invalidParameter(new IllegalStateException(value));
                        break;
                    case 5:
                        exception = PlaybackStateException.playerError(new IllegalStateException(value));
                        break;
                    case 100:
                        exception = PlaybackStateException.notFound(new IllegalStateException(value));
                        break;
                    case 101:
                    case 150:
                        exception = PlaybackStateException.notEmbeddable(new IllegalStateException(value));
                        break;
                    default:
                        exception = PlaybackStateException.unknown(new IllegalStateException(value));
                        break;
                }

                if (player.listener != null) {
                    player.listener.onError(player, exception);
                }
            });
        }

        @JavascriptInterface
        public void onGetQualityLevels(String cur, String value) {
            Log.d(TAG, "onGetQualityLevels(" + cur + ", {" + value + "})");
            if (value == null) {
                return;
            }
            // Records the current level first, then the available levels; value is the JavaScript
            // array's toString, a comma-separated list.
            onPlaybackQualityChange(cur);
            webView.post(() -> player.quality = value);
        }

        @JavascriptInterface
        public void onGetTitle(String value) {
            Log.d(TAG, "onGetTitle(" + value + ")");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Removing before re-posting keeps at most one pending timeout per page load.
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, 5000);
            Log.d(TAG, "onPageStarted");
        }

        @JavascriptInterface
        public void onPlaybackQualityChange(String value) {
            Log.d(TAG, "On playback quality changed: " + value);
            if (value == null) {
                return;
            }
            webView.post(() -> player.playbackQuality = value);
        }

        @JavascriptInterface
        public void onReady(String value) {
            Log.d(TAG, "onReady");
            webView.post(() -> {
                handler.removeCallbacks(timeoutRunnable);
                webView.loadUrl("javascript:player.playVideo();");
            });
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(TAG, "Loading page error: " + errorCode + " " + description);
        }

        @JavascriptInterface
        public void onResult(int id, String value) {
            // A stale id is ignored without counting down, so the current caller keeps waiting or
            // times out.
            if (id != evaluation) return;
            lastResult = value;
            resultLatch.countDown();
        }

        @JavascriptInterface
        public void onStateChange(String value) {
            Log.d(TAG, "onStateChange " + value);
            webView.post(() -> {
                // Parses and stores the state on the UI thread. On Unstarted, the player re-seeks
                // to the shared position; on Playing, the view is shown and the quality levels are
                // requested.
                final PlayerState newState = PlayerState.fromValue(value);
                player.setState(newState);
                switch (newState) {
                    case Unstarted:
                        player.seekTo(position);
                        break;
                    case Playing:
                        setVisibility(VISIBLE);
                        // The page answers by calling onGetQualityLevels with the current level
                        // and the available levels.
                        webView.loadUrl("javascript:AndroidCallbacks.onGetQualityLevels(player.getPlaybackQuality(),player.getAvailableQualityLevels().toString())");
                }

                player.notifyState();
            });
        }

        public void loadHtml(String url, String data, String mimeType, String encoding, String historyUrl) {
            webView.loadDataWithBaseURL(url, data, mimeType, encoding, historyUrl);
        }
    }
}
