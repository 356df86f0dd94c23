/*
 * Plays an ad video for the instream SDK's ad view using a player borrowed from PlayerController.
 * loadVideo acquires an MP4 player, sets its source, listens to it and points it at a
 * SurfaceDispatcher. The constructor gave that same dispatcher to the render view, so the player's
 * frames reach this view. Position and duration come from the player's clock and are 0 while no
 * player is held.
 */
package ru.ok.androidtv.player.ad;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import ru.ok.androidtv.player.playback.PlayerController;
import player.core.BaseVideoPlayer;
import player.core.EventDispatcher;
import player.core.render.SurfaceDispatcher;
import video.sdk.player.api.instream.BaseAdVideoView;
import player.media.SourceType;
import player.media.source.mp4.Mp4VideoSource;

public class OKAdVideoPlayerView extends BaseAdVideoView {

    private final SurfaceDispatcher adRenderer = new SurfaceDispatcher();
    private BaseVideoPlayer adPlayer;

    public OKAdVideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OKAdVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getRenderView().setRender(adRenderer);
    }

    @Override
    public void onVideoSize(int w, int h, int rotation, float videoPixelRatio) {
        EventDispatcher.emitVideoSize(this, w, h, rotation, videoPixelRatio);
        // Width over height, corrected by the pixel aspect; for example 720x576 with a pixel ratio
        // of 1.422 gives about 1.778. A height of zero falls back to 1 instead of dividing by
        // zero.
        float videoRatio = h == 0 ? 1 : (w * videoPixelRatio) / h;
        getRenderView().setVideoWidthHeightRatio(videoRatio);
    }

    @Override
    public float getAdVideoDuration() {
        // Clock values are divided by 1000 into the seconds this view reports, so 15000 becomes
        // 15.0.
        return adPlayer != null ? adPlayer.getClock().getMaxTime() / 1000f : 0;
    }

    @Override
    public float getAdVideoPosition() {
        return adPlayer != null ? adPlayer.getClock().getCurrentTime() / 1000f : 0;
    }

    @Override
    public void releaseAd() {
        super.releaseAd();
        if (adPlayer != null) {
            adPlayer.stop(true);
            adPlayer.removeListener(this);
        }
    }

    @Override
    public final void loadVideo(Uri adVideoUri, int width, int height) {
        super.loadVideo(adVideoUri, width, height);
        // The callback given to acquirePlayer releases the ad and forgets the player, and the null
        // check covers the case where adPlayer has already been cleared.
        adPlayer = PlayerController.getInstance().acquirePlayer(SourceType.MP4, () -> {
            releaseAd();
            if (adPlayer != null) {
                adPlayer.removeListener(this);
                adPlayer = null;
            }
        });

        // When no player can be acquired, nothing is loaded.
        if (adPlayer != null) {
            initPlayer(getContext());
            adPlayer.setSource(new Mp4VideoSource(adVideoUri), 0L);
            adPlayer.addListener(this);
            adPlayer.setRender(adRenderer);
        }
    }

    @Override
    public void pauseVideo() {
        super.pauseVideo();
        if (adPlayer != null) {
            // Only the player's ticker is stopped here.
            adPlayer.stopTicker();
        }
    }

    @Override
    public void setVolume(float volume) {
        super.setVolume(volume);
        if (adPlayer != null) {
            adPlayer.setVolume(volume);
        }
    }
}
