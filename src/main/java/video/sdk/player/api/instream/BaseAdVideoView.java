/*
 * Gives an in-stream ad a render surface and turns player callbacks into calls on the ad player
 * listener. The VideoTextureView is created once and exposed through getRenderView for a
 * subclass's player to draw into. The started flag makes onStart report onAdVideoStarted only once
 * per video, and initPlayer, loadVideo and releaseAd clear it so the next video reports again.
 * onComplete and onError report every time they arrive; the other player events do nothing here.
 */
package video.sdk.player.api.instream;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import app.video.texture.VideoTextureView;
import player.core.Player;
import player.core.render.VideoOutput;
import player.media.SourceType;
import player.media.TrackInfo;
import player.media.VideoQuality;
import player.media.source.VideoSource;

/**
 * The view an in-stream ad plays its videos in: a texture view centred in the frame, and the
 * player events the ad hears (start, end, failure). Subclasses drive the player itself.
 */
public abstract class BaseAdVideoView extends FrameLayout implements com.my.target.s1.b, Player.Listener {

    /**
     * Created once in the constructor and kept for the life of the view.
     */
    private final VideoTextureView renderView;
    /**
     * Null until setAdPlayerListener runs; each report checks it first, so events before then are
     * not delivered.
     */
    private com.my.target.s1.b.Listener adPlayerListener;
    /**
     * True from the first onStart until one of the reset methods runs.
     */
    private boolean started;

    public BaseAdVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        renderView = new VideoTextureView(context);
        // WRAP_CONTENT with CENTER keeps the surface at its own size in the middle of the frame.
        addView(renderView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public VideoOutput getRenderView() {
        return renderView;
    }

    /**
     * Readies the view for a new video.
     */
    public void initPlayer(Context context) {
        // Only clears the start flag here; creating and driving the player is left to subclasses.
        started = false;
    }

    @Override
    public void loadVideo(Uri adVideoUri, int width, int height) {
        started = false;
    }

    @Override
    public void releaseAd() {
        started = false;
    }

    @Override
    public void pauseVideo() {
    }

    @Override
    public void resumeVideo() {
    }

    @Override
    public void setVolume(float volume) {
    }

    @Override
    public void setAdPlayerListener(com.my.target.s1.b.Listener listener) {
        adPlayerListener = listener;
    }

    @Override
    public void onStart(Player player) {
        // Example: start, pause, then start again reports a start once, because the second onStart
        // finds started already true.
        if (!started) {
            started = true;
            if (adPlayerListener != null) adPlayerListener.onAdVideoStarted();
        }
    }

    @Override
    public void onComplete(Player player) {
        // Reported on every call; started is left as it is.
        if (adPlayerListener != null) adPlayerListener.onAdVideoCompleted();
    }

    @Override
    public void onError(Exception e) {
        // String.valueOf turns a null message into the text "null", so the listener always gets a
        // string.
        if (adPlayerListener != null) adPlayerListener.onAdVideoError(String.valueOf(e.getMessage()));
    }

    /**
     * This and the empty overrides below satisfy Player.Listener and leave these events unhandled.
     */
    @Override
    public void onBufferedUpdate(Player player, long bufferedPosition, long bufferedPercentage) {
    }

    @Override
    public void onLoading(Player player) {
    }

    @Override
    public void onReady(Player player) {
    }

    @Override
    public void onPause(Player player) {
    }

    @Override
    public void onStop(Player player) {
    }

    @Override
    public void onEnded(Player player) {
    }

    @Override
    public void onInitialized(Player player) {
    }

    @Override
    public void onProgress(Player player, int position, long bufferedPosition, long duration) {
    }

    @Override
    public void onRelease(Player player) {
    }

    @Override
    public void onSourceChanged(Player player, VideoSource source) {
    }

    @Override
    public void onSourceTypeChanged(Player player, long position, SourceType newSourceType) {
    }

    @Override
    public void onSeekStart(Player player) {
    }

    @Override
    public void onSeekEnd(Player player) {
    }

    @Override
    public void onPositionDiscontinuity(Player player, Player.SeekReason seekReason) {
    }

    @Override
    public void onVideoSize(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void onSourceNotChanged(Player player, VideoSource source) {
    }

    @Override
    public void onQualityChanged(Player player, VideoQuality videoQuality) {
    }

    @Override
    public void onTrackChanged(Player player, TrackInfo info, boolean selected) {
    }
}
