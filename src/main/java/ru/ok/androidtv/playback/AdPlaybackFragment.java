/*
 * Overlays instream ads on the base player. When the "ad.enabled" setting is on and the video has
 * an advertisement and is not yet watched, bindVideo starts a preroll in adView and hides playback
 * behind it; otherwise it binds the video at once. While the video plays, a 100 ms main-thread
 * loop passes the position to the ad controller and asks adView for midroll milestones, pausing
 * the player to show one. Completion, error, no ad, skip and banner play all go through finishAd,
 * which hides adView, marks the video watched and resumes playback. The adShowing flag and the
 * handler loop are shared state that releasePlayer resets.
 */
package ru.ok.androidtv.playback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.target.a;
import com.my.target.common.b;

import ru.ok.androidtv.R;
import ru.ok.androidtv.analytics.AdSlotType;
import ru.ok.androidtv.analytics.StatsLogger;
import ru.ok.androidtv.model.AppScreen;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.player.ad.VideoTargetView;
import ru.ok.androidtv.prefs.SettingsStore;
import ru.ok.androidtv.util.ViewUtils;
import ru.ok.androidtv.stats.StatsParams;

public abstract class AdPlaybackFragment extends VideoPlaybackFragment
        implements VideoTargetView.AdListener, VideoTargetView.BannerListener, a.b {
    protected VideoTargetView adView;
    /**
     * Set true by showPreroll, pauseForAd and showMidroll; finishAd returns early while it is
     * false, so only the first of several end callbacks for one ad acts.
     */
    private boolean adShowing = false;
    private a adController;
    /**
     * Every progress tick runs on the main looper; removeCallbacksAndMessages(null) in showMidroll
     * and releasePlayer drops all pending ticks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays 0 until the first preroll or midroll request stamps it with elapsedRealtime, and is
     * not reset afterwards.
     */
    private long adStartTime;

    private void updateAdProgress() {
        // Rescheduled first, so the 100 ms loop keeps going while exoPlayer is not playing. Only
        // handler.removeCallbacksAndMessages(null) stops it.
        handler.postDelayed(this::updateAdProgress, 100);

        if (!exoPlayer.isPlaying()) {
            return;
        }
        if (adController != null) {
            // The position goes in as seconds in a float, e.g. 12500 ms becomes 12.5f.
            adController.n((float) exoPlayer.getCurrentPosition() / 1000);
        }

        // A non-null result starts a midroll at that point; showMidroll clears the handler, so
        // ticking stops until resumeVideo posts again.
        Float mid = adView.checkProgressMilestone(exoPlayer.getCurrentPosition());
        if (mid != null) {
            showMidroll(mid);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        final ViewGroup fragmentView = (ViewGroup) super.onCreateView(inflater, root, savedInstanceState);
        // Inflated without attaching, then added last, so adView sits above the views from
        // super.onCreateView; it stays GONE until pauseForAd.
        adView = (VideoTargetView) inflater.inflate(R.layout.video_target, fragmentView, false);
        adView.setVisibility(View.GONE);
        fragmentView.addView(adView);
        return fragmentView;
    }

    @Override
    protected com.google.android.exoplayer2.audio.AudioListener createAudioListener() {
        return new com.google.android.exoplayer2.audio.AudioListener() {
            @Override
            public void onVolumeChanged(float volume) {
                if (adController != null) {
                    // Passes true only when the volume is exactly 0.
                    adController.l(volume == 0.0F);
                }
            }
        };
    }

    private void loadAd(app.instream.params.AdSlotParams slot) {
        // A new controller is built for each preroll from the slot, the video duration cast to int
        // and the context; destroyAd and the k callback drop it.
        adController = a.g(slot.getSlot(), (int) this.video.duration, getContext());
        b params = adController.a();

        app.instream.builder.AdParamsBuilder builder = new app.instream.builder.AdParamsBuilder(params);
        // The params taken from the controller are filled from the slot first, then putEventParams
        // adds the event params with the full-screen TV screen and the group id.
        builder.applyAdParams(slot);

        String groupId = video != null ? video.groupId : null;
        StatsParams.putEventParams(builder, true, AppScreen.TV_FULL, 1.777_777_8f, groupId);

        // The fragment is handed to adController.i only after the params are filled.
        adController.i(this);
    }

    private void showPreroll(app.instream.params.AdSlotParams slot, boolean ignoreDuration) {
        // A second preroll request while an ad is showing only pauses adView's ad and loads
        // nothing.
        if (adShowing) {
            adView.pauseAd();
            return;
        }

        adShowing = true;

        String groupId = video != null ? video.groupId : null;
        adView.loadAd(String.valueOf(video.id), slot, true, AppScreen.TV_FULL, ignoreDuration, 1.777_777_8f, groupId, 1080, true);
        adView.setAdListener(this);
        adView.setBannerListener(this);
        // onNoAd reads this to log how long the request took.
        adStartTime = SystemClock.elapsedRealtime();
        StatsLogger.logAdv(String.valueOf(video.id), AdSlotType.slot_request_preroll, "auto", AppScreen.TV_FULL);

        // startAd runs after the listeners are set and the request is logged; loadAd then creates
        // the separate controller for the same slot.
        adView.startAd();

        loadAd(slot);
    }

    private void destroyAd() {
        if (adController != null) {
            // Nulled after f() so later volume, pause and progress calls skip the controller.
            adController.f();
            adController = null;
        }
    }

    private void startAdPlayback() {
        // Runs from onAdLoaded only when shouldShowAd holds: shows adView, unmutes it and plays
        // the ad.
        pauseForAd();
        adView.setMute(false);
        adView.playAd();
    }

    private void showMidroll(float mid) {
        adShowing = true;
        exoPlayer.pause();
        // Stops the progress loop so the milestone is not rechecked during the midroll; finishAd
        // then calls resumeVideo, which restarts it.
        handler.removeCallbacksAndMessages(null);
        pauseForAd();

        // Stamped so onNoAd can also time a midroll request.
        adStartTime = SystemClock.elapsedRealtime();
        StatsLogger.logAdv(String.valueOf(video.id), AdSlotType.slot_request_midroll, "auto", AppScreen.TV_FULL);

        adView.playMidroll(mid);
        adView.setMute(false);
    }

    @Override
    public void onAdLoaded(app.instream.params.AdSlotParams adSlot, float[] midrollPoints) {
        Log.d("Target", "ad load");
        // After any finishAd video.watched is true, so later loads start nothing.
        if (shouldShowAd()) {
            startAdPlayback();
        }
    }

    private boolean shouldShowAd() {
        return !video.watched;
    }

    @Override
    public void l(a loadedAd) {
        // Replaces any current controller with the one passed in, then calls p, h with videoView
        // and k(true) on it in that order.
        this.adController = loadedAd;
        this.adController.p();

        this.adController.h(videoView);
        this.adController.k(true);
    }

    @Override
    protected void setAdPaused(boolean paused) {
        if (adController != null) {
            if (paused) {
                adController.o();
            } else {
                adController.m();
            }
        }
    }

    @Override
    public void k(a ad, String reason) {
        // Drops the reference without calling f.
        adController = null;
    }

    @Override
    public void onNoAd(app.instream.params.AdSlotParams adSlot) {
        Log.e("Target", "ad not found");
        if (adStartTime > 0) {
            long adLoadTime = SystemClock.elapsedRealtime() - adStartTime;
            StatsLogger.logNoAdvRequestDuration(String.valueOf(video.id), adLoadTime);
        }
        // A missing ad counts as a finished preroll, so finishAd binds the video through
        // showVideoAfterAd.
        finishAd(1);
    }

    @Override
    public void onAdCompleted(app.instream.params.AdSlotParams adSlot, int playMode) {
        Log.d("Target", "ad complete");
        finishAd(playMode);
    }

    @Override
    public void onAdError(String message, app.instream.params.AdSlotParams adSlot, int playMode) {
        Log.e("Target", "error");
        StatsLogger.logAdvError(video.id, message);
        finishAd(playMode);
    }

    @Override
    public void onBannerStarted(com.my.target.s1.a.b banner, int playMode) {
        // playMode 1 is the preroll
        StatsLogger.logAdv(String.valueOf(video.id),
                playMode == 1 ? AdSlotType.preroll : AdSlotType.midroll,
                "auto",
                AppScreen.TV_FULL);
    }

    @Override
    public void onBannerComplete(com.my.target.s1.a.b banner, int playMode) {

    }

    @Override
    public void onBannerPlay(com.my.target.s1.a.b banner, int playMode) {
        // Banner playback ends the ad state through finishAd, as a skip does.
        finishAd(playMode);
    }

    @Override
    public void onBannerSkipped(com.my.target.s1.a.b banner, int playMode) {
        finishAd(playMode);
    }

    @Override
    protected void bindVideo(Video video) {
        // Defaults to false, so with no stored value no preroll runs.
        boolean allowAds = SettingsStore.getInstance(getContext()).getBoolean("ad.enabled", false);
        // When this test passes, showPreroll sets up the ad, pauseForAd below hides playback and
        // super.bindVideo waits for finishAd(1); when it fails, showVideoAfterAd binds at once.
        if (allowAds && video.advertisement != null && shouldShowAd()) {
            showPreroll(video.advertisement, false);
        }

        if (allowAds && video.advertisement != null && shouldShowAd()) {
            pauseForAd();
        } else {
            showVideoAfterAd();
        }
    }

    @Override
    protected void releasePlayer() {
        super.releasePlayer();
        // super runs first and nulls the base adapter and glue; the ad state is reset afterwards,
        // both listeners are detached and resumeAd precedes dismissAd, while adController keeps
        // its reference.
        adShowing = false;
        adView.setAdListener(null);
        adView.setBannerListener(null);
        adView.resumeAd();
        adView.dismissAd();
        if (adController != null) {
            adController.p();
        }
        handler.removeCallbacksAndMessages(null);
    }

    private void pauseForAd() {
        adShowing = true;
        // In the base class this also shows a pending message and attaches chat.
        hideControlsOverlay(false);
        getProgressBarManager().hide();
        adView.showLoading();
        adView.setVisibility(View.VISIBLE);
        // Focus moves from the fragment view to adView so remote keys reach the ad.
        getView().clearFocus();
        ViewUtils.makeFocusable(adView);
    }

    public void finishAd(int playMode) {
        if (!adShowing) {
            return;
        }
        adShowing = false;

        adView.clearFocus();
        adView.setFocusable(false);
        adView.setVisibility(View.GONE);
        getView().requestFocus();

        if (video != null) {
            // Clearing advertisement and setting watched stop bindVideo and onAdLoaded from
            // showing this ad again.
            video.advertisement = null;
            video.watched = true;

            destroyAd();

            // playMode 1 (the preroll) rebinds through the base class. A midroll resumes and calls
            // exoPlayer.play().
            if (playMode == 1) {
                showVideoAfterAd();
            } else {
                resumeVideo();
                exoPlayer.play();
            }
        }
    }

    private void showVideoAfterAd() {
        // Calls the base bindVideo directly, skipping this class's ad check, so the source is
        // prepared and played.
        super.bindVideo(video);
        resumeVideo();
    }

    private void resumeVideo() {
        View button = getView().findViewById(R.id.btnPause);
        if (button != null) {
            button.requestFocus();
        } else {
            getView().requestFocus();
        }
        // Undoes the 0.1 alpha set by stopAndDim.
        videoView.setAlpha(1f);

        // Restarts the progress ticks; each call posts a new tick.
        handler.postDelayed(this::updateAdProgress, 100);
    }
}
