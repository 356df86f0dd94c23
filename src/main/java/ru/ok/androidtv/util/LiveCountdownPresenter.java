/*
 * Runs the wait before a live video can play: a ticker posted on a Handler shows a countdown each
 * second until the stream's start time, then either refetches the video or reports that playback
 * can begin. updateState judges availability and sends status messages through the listener, and
 * both the ticker and refresh branch on its result. refresh swaps in a freshly fetched Video and
 * then ends, restarts the ticker, or polls again after 8 seconds. release disposes the current
 * fetch and drops every posted callback.
 */
package ru.ok.androidtv.util;

import android.content.res.Resources;
import android.os.Handler;

import java.util.Calendar;

import ru.ok.androidtv.R;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.model.Video;

public class LiveCountdownPresenter {

    public interface LiveCountdownListener {
        void showMessage(String text, int type);

        void onEnded();

        void onVideoUpdated(Video video);

        void onError(Throwable t);

        void onLoadStart();
    }

    private LiveCountdownListener callback;
    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the presenter;
     * every countdown tick and refresh retry runs there.
     */
    private Handler handler = new Handler();

    private Runnable ticker;
    private Video video;
    private Resources resources;
    private io.reactivex.disposables.Disposable subscription;

    public LiveCountdownPresenter(Video video, Resources resources, LiveCountdownListener callback) {
        this.video = video;
        this.resources = resources;
        this.callback = callback;
        this.ticker = createTicker();
    }

    private long now() {
        return Calendar.getInstance().getTimeInMillis();
    }

    private String formatCountdown(long now, long then) {
        // diff is milliseconds until start; e.g. 3,725,000 ms gives 1 hour, a 125,000 ms remainder
        // gives 2 minutes and 5,000 ms gives 5 seconds, shown as "01:02:05". Hours are not wrapped
        // at 24.
        long diff = then - now;

        long hours = diff / (60 * 60000);
        long minutes = diff % (60 * 60000) / 60000;
        long secs = (diff % (60 * 60000) % 60000) / 1000;
        return String.format("%02d:%02d:%02d", hours, minutes, secs);
    }

    private Runnable createTicker() {
        return new Runnable() {
            @Override
            public void run() {
                long now = now();
                // updateState runs first so its status message is shown or cleared before the
                // countdown text can replace it.
                boolean ready = LiveCountdownPresenter.this.updateState();
                // Before the start time, show the countdown as message type 2 and reschedule in
                // one second. After it, an empty HLS URL triggers a refetch, otherwise the
                // listener is told the wait is over. If updateState reports unavailable after the
                // start, the ticker stops without rescheduling.
                if (video.liveStream.startsIn - now > 0) {
                    callback.showMessage(resources.getString(R.string.live_soon, formatCountdown(now, video.liveStream.startsIn)), 2);
                    handler.postDelayed(this, 1000);
                } else if (ready && video.liveStream.urlHls.equals("")){
                    refresh();
                } else if (ready) {
                    callback.showMessage(null, 0);
                    callback.onEnded();
                }
            }
        };
    }

    public boolean updateState() {
        // Each failing check forces false, and checks run in order, so a later message such as
        // processing overwrites an earlier one. A stream not yet started gives false without a
        // message, leaving the countdown to speak. endsIn of 0 means no end time and never counts
        // as finished.
        boolean available = true;
        long now = now();
        if (video.hasLiveStream()) {
            if (video.liveStream.startsIn - now > 0) {
                available = false;
            }
            if (video.liveStream.endsIn - now < 0 && video.liveStream.endsIn != 0) {
                callback.showMessage(resources.getString(R.string.live_finish), 0);
                available = false;
            }
            if (isOffline()) {
                callback.showMessage(resources.getString(R.string.live_stopped), 0);
                available = false;
            }
        }
        if (isProcessing()) {
            callback.showMessage(resources.getString(R.string.video_processing), 0);
            available = false;
        }

        if (available) {
            callback.showMessage(null, 0);
        }
        return available;
    }

    public void refresh() {
        subscription = VideoApi.fetchVideo(String.valueOf(video.id))
                .subscribe(video -> {
                    // onVideoUpdated sees the new video before this.video is replaced. The state
                    // decisions are posted so they run on the handler's thread; if none of the
                    // three branches match, nothing is rescheduled.
                    callback.onVideoUpdated(video);
                    this.video = video;
                    handler.post(() -> {
                        if (updateState()){
                            callback.onEnded();
                        } else if (this.video.hasLiveStream() && this.video.liveStream.startsIn - now() > 0) {
                            startTicker();
                        } else if (isOffline() || isProcessing()) {
                            handler.postDelayed(this::refresh, 8000);
                        }
                    });
                }, t -> {
                    callback.onLoadStart();
                    callback.onError(t);
                });
    }

    public void startTicker() {
        // Only schedules while the start time is still ahead; like the ticker, it dereferences
        // liveStream, so the video must have one.
        if (video.liveStream.startsIn - now() > 0) handler.post(ticker);
    }

    public boolean isOffline() {
        return video.availability.equalsIgnoreCase("OFFLINE");
    }

    public boolean isProcessing() {
        return video.availability.equalsIgnoreCase("PROCESSING");
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public void release() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        // A null token removes everything posted here, stopping both the ticker and any pending
        // 8-second refresh.
        handler.removeCallbacksAndMessages(null);
        callback.showMessage(null, 0);
    }
}
