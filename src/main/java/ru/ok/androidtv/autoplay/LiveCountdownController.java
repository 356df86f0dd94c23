/*
 * Drives the on-screen state of a live broadcast from its start time, end time and availability.
 * updateState picks one of three paths: a once-per-second countdown message while the start lies
 * ahead, a status message followed by onVideoEnded after the next-card delay when the video cannot
 * play, or onPlayable plus a timer that reports the end at liveStream.endsIn. When the countdown
 * reaches the start, the video is fetched again and updateState reruns on the fresh copy. All
 * timers share one Handler and the fetch is held in one Disposable, so cancelPending and release
 * stop every pending step at once.
 */
package ru.ok.androidtv.autoplay;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Lambda;

import ru.ok.androidtv.R;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.prefs.ChannelCategories;

public final class LiveCountdownController {

    /**
     * Events reported to the host; showMessage(null) means no message should be shown.
     */
    public interface Callback {
        void onError(@NonNull Throwable error);
        void onPlayable();
        void showMessage(@Nullable String message);
        void onVideoEnded();
    }

    private final Context context;
    @NonNull
    private final Handler handler = new Handler();
    /**
     * Each tick refreshes the "starts in" text while the start time is ahead; once it has passed,
     * the video is fetched again to learn its current state.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (LiveTimeKt.startsInFuture(video)) {
                callback.showMessage(context.getString(R.string.live_soon, LiveTimeKt.formatStartTime(video)));
                // Reposting itself keeps the one-second loop alive until the start time passes or
                // cancelPending removes it.
                handler.postDelayed(this, 1000);
            } else {
                loadVideo();
            }
        }
    };

    private Video video;
    private Callback callback;
    /**
     * The fetch in flight, if any; cancelPending disposes it.
     */
    private io.reactivex.disposables.Disposable subscription;

    /**
     * Nothing is shown or scheduled here; the caller must call updateState to start.
     */
    public LiveCountdownController(@NonNull Context context, @NonNull Video video, @NonNull Callback callback) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(video, "video");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "callback");

        this.context = context;
        this.video = video;
        this.callback = callback;
    }

    @Nullable
    private String statusMessage() {
        // Finished is checked before processing and offline, so a finished video reports
        // live_finish whatever its availability; any other case yields null, which clears the
        // message.
        return LiveTimeKt.isFinished(video) ? context.getString(R.string.live_finish)
                : LiveTimeKt.isProcessing(video) ? context.getString(R.string.video_processing)
                : LiveTimeKt.isOffline(video) ? context.getString(R.string.live_stopped)
                : video.isYoutubeLink() ? null
                : null;
    }

    private void loadVideo() {
        // Stops the ticker, other timers and any earlier fetch so only one request is in flight.
        cancelPending();
        subscription = VideoApi.fetchVideo(String.valueOf(video.id))
                .subscribe(
                        new io.reactivex.functions.Consumer<Video>() {
                            @Override
                            public final void accept(Video newVideo) {
                                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(newVideo, "newVideo");
                                // The fresh copy replaces the old one before updateState, which
                                // may restart the countdown if the start time moved later.
                                LiveCountdownController.this.setVideo(newVideo);
                                LiveCountdownController.this.updateState();
                            }
                        },
                        new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public final void accept(Throwable th) {
                                // Errors go straight to the host; no retry is scheduled.
                                LiveCountdownController.this.getCallback().onError(th);
                            }
                        }
                );
    }

    private final void scheduleFinish() {
        if (video.hasLiveStream()) {
            final long endTime = video.liveStream.endsIn;
            // An endsIn of 0 means no end time is known, so no finish timer is set.
            if (endTime != 0) {
                // For example, endsIn = now + 90000 gives a 90 second delay; a nonzero endsIn is
                // not in the past here because playable excludes finished videos.
                long delay = endTime - LiveTimeKt.currentTimeMillis();
                class ScheduleFinishAction extends Lambda implements kotlin.jvm.functions.Function0 {
                    ScheduleFinishAction() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        finishLive();
                        return kotlin.Unit.INSTANCE;
                    }

                    public final void finishLive() {
                        LiveCountdownController.this.getCallback().showMessage(LiveCountdownController.this.getContext().getString(R.string.live_finish));
                        LiveCountdownController.this.getCallback().onVideoEnded();
                    }
                }
                HandlerDelayKt.postDelayedAction(handler, delay, new ScheduleFinishAction());
            }
        }
    }

    private final void postTicker() {
        handler.post(ticker);
    }

    public final Callback getCallback() {
        return callback;
    }

    public final Context getContext() {
        return context;
    }

    public final Video getVideo() {
        return video;
    }

    public final void cancelPending() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        // A null token removes every callback and message on this handler, including the ticker
        // and both delayed end actions.
        this.handler.removeCallbacksAndMessages(null);
    }

    public final void setVideo(@NonNull Video video) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(video, "<set-?>");
        this.video = video;
    }

    /**
     * Each call posts new work without cancelling what is pending; loadVideo cancels before
     * fetching.
     */
    public final void updateState() {
        if (LiveTimeKt.startsInFuture(video)) {
            postTicker();
        } else if (!LiveTimeKt.isPlayable(video)) {
            callback.showMessage(statusMessage());
            VideoEndedAction action = new VideoEndedAction(this.callback);
            // The wait before moving on comes from ChannelCategories for this context.
            handler.postDelayed(new ActionRunnable(action), ChannelCategories.getNextCardDelay(this.context));
        } else if (LiveTimeKt.isPlayable(video)) {
            callback.showMessage(null);
            callback.onPlayable();
            scheduleFinish();
        }

    }

    /**
     * Disposes the fetch and clears all timers; callbacks stop after this.
     */
    public final void release() {
        cancelPending();
    }

}
