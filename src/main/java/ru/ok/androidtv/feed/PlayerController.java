/*
 * Runs one ExoPlayer for an autoplay card in the feed. attach calls initPlayer, which releases any
 * previous player and builds a new one on the shared track selector. When asked, it also calls
 * startPlayback, which picks the URL, adds listeners, prepares the source, loads orientation
 * markers and connects chat for live video. scheduleWhenReady binds a still-selected card after
 * 600 ms through handleItem, and handleItem may post an autoplay stat 10 s later on the same
 * Handler. release saves the position, logs watch time, tears down through releasePlayer and
 * cancels both pending runnables.
 */
package ru.ok.androidtv.feed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.util.List;

import chat.message.OrientationMessage;
import app.chat.net.ChatController;
import app.chat.net.CommentLoader;
import app.orientation.loader.OrientationLoader;
import app.callbacks.FragmentSupplier;

import ru.ok.androidtv.analytics.StatsLogger;
import ru.ok.androidtv.autoplay.AutoPlayCardPresenter;
import ru.ok.androidtv.autoplay.LiveTimeKt;
import ru.ok.androidtv.model.RowItem;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.onboarding.SettingsPreferences;
import ru.ok.androidtv.playback.ChatEventListener;
import ru.ok.androidtv.player.NetworkExecutor;
import ru.ok.androidtv.player.VideoGLSurfaceView;
import ru.ok.androidtv.player.progress.ProgressTicker;
import ru.ok.androidtv.util.VideoQualities;

public class PlayerController implements OrientationLoader.OrientationListener {

  private DefaultBandwidthMeter bandwidthMeter;
  protected com.google.android.exoplayer2.trackselection.TrackSelector trackSelector;
  private ProgressTicker progressTicker;
  protected CommentLoader commentLoader;
  private VideoGLSurfaceView videoView;
  private OrientationLoader orientationLoader;
  private SimpleExoPlayer player;

  private Runnable readyRunnable;
  private Runnable autoplayRunnable;

  private PlayerEventListener eventListener;
  ChatController chatController;

  private Context context;
  private ChatEventListener chatListener;
  private boolean muted;

  public PlayerController(Context context) {
    this.context = context;
    bandwidthMeter = new DefaultBandwidthMeter();
    // Only one selector is built, here, and every player that initPlayer builds reuses it.
    com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(10000, 25000,
      25000, 0.7f);
    // The preference is read once, so a change applies only to a controller created afterwards.
    muted = !SettingsPreferences.getInstance(context).isSoundAutoplayEnabled(true);

    trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(trackSelectionFactory);
  }

  private void scheduleAutoplay(Video video, String lowerKey) {
    // Each call replaces the stored runnable, and release cancels only the one stored last.
    autoplayRunnable = () ->
            StatsLogger.logPlayWithStatType(video.getIdString(), lowerKey, video.hasLiveStream(), "auto");
    handler.postDelayed(autoplayRunnable, 10000);
  }


  private void connectChat(Video video) {
    // A new chat controller is made on each live start; releasePlayer destroys the one held in
    // this field.
    chatController = new ChatController(true, 3, false, String.valueOf(63), 0, NetworkExecutor.executor);
    chatController.connect("123",
            video.liveStream.chatServer, video.liveStream.chatLoginKey);
    // chatListener exists only for live streams and is created after the size listener is
    // attached. That is why the listener null-checks it.
    chatListener = createChatListener();
    // Chat events reach this listener, and the size listener reads orientation from it.
    chatController.addListener(chatListener);
  }

  private ChatEventListener createChatListener() {
    return new ChatEventListener(videoView, () -> {
    }) {
    };
  }

  /**
   * Requires initPlayer to have run, so player and videoView are set. A live video uses its live
   * HLS URL. Otherwise HLS is chosen only when the selected URL equals urlHls, ignoring case, and any
   * other selected URL is played as a non-HLS URL.
   */
  private void startPlayback(Video video, PlayerEventListener eventListener) {
    // Each start makes a new ticker bound to the current player; releasePlayer clears its pending
    // 1001 messages.
    this.progressTicker = new ProgressTicker(videoView, videoView);
    progressTicker.setPlayer(player);
    Log.e("autoplay", video.toString());
    String videoUrl;
    boolean isHls;
    if (video.hasLiveStream()) {
      videoUrl = video.liveStream.urlHls;
      isHls = true;
    } else if (video.getSelectedUrl().equalsIgnoreCase(video.urlHls)) {
      videoUrl = video.urlHls;
      isHls = true;
    } else {
      videoUrl = video.getSelectedUrl();
      isHls = false;
    }

    // Listeners are added before prepare, so size changes from the first frames are seen.
    addVideoListener(video, eventListener);
    prepareSource(Uri.parse(videoUrl), isHls);
    setupRotation(video);
    if (video.hasLiveStream()) {
      connectChat(video);
    }

  }

  private void prepareSource(Uri uri, boolean isHls) {
    String userAgent = Util.getUserAgent(context, "Exo-OkLive");
    // Each source gets a new HTTP data source factory, and all of them share the one bandwidth
    // meter.
    DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, this.bandwidthMeter);
    MediaSource mediaSource;
    if (isHls) {
      mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    } else {
      mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }
    // Playback begins on its own once enough of the source is buffered.
    player.setPlayWhenReady(true);
    if (!isHls) {
      player.seekTo(0);
    }
    // The two true flags reset position and state, so nothing from an earlier source carries over.
    player.prepare(mediaSource, true, true);

  }

  private void initPlayer(Video video, VideoGLSurfaceView videoView, PlayerEventListener eventListener) {
    item = video;
    this.eventListener = eventListener;
    // The player in the field is stopped and released before a new one replaces it, and the new
    // one has no listeners until addVideoListener.
    releasePlayer();
    SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(context);
    builder.setTrackSelector(trackSelector);
    player = builder.build();
    if (muted)
      player.setVolume(0f);
    this.videoView = videoView;
    this.videoView.setPlayer(player);
  }

  private void setupRotation(Video video) {
    // With orientation URLs, markers load on the network executor and arrive in
    // onOrientationsLoaded; without them, rotation is reset to 0.
    if (!video.urlOrientations.isEmpty()) {
      orientationLoader = new OrientationLoader(video.urlOrientations);
      orientationLoader.setListener(this);
      NetworkExecutor.execute(orientationLoader);
    } else {
      videoView.setVideoRotation(0);
    }
  }

  protected void addVideoListener(Video video, PlayerEventListener eventListener) {
    player.addListener(eventListener);
    player.addVideoListener(new VideoListener() {

      @Override
      public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The aspect ratio is width times pixel aspect over height; for example, 1920, 1080 and
        // 1.0 give about 1.78. A zero height or pixel ratio falls back to 1, avoiding division by
        // zero.
        videoView.setVideoWidthHeightRatio(
                height == 0 || pixelWidthHeightRatio == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
        // Only non-live video without orientation URLs is forced upright here. Live video takes
        // rotation from chat, and the rest rely on the loaded markers.
        if (!video.hasLiveStream() && video.urlOrientations.isEmpty()) {
          videoView.setVideoRotation(0);
        }
        if (video.hasLiveStream() && chatListener != null) {
          // Live rotation follows the orientation held by the chat listener. The ticker then gets
          // message 1001, the same one onOrientationsLoaded sends.
          videoView.setVideoRotation(chatListener.orientation);
          if (video.hasLiveStream())
            progressTicker.sendEmptyMessage(1001);
        }
      }

      @Override
      public void onSurfaceSizeChanged(int width, int height) {
        VideoListener.super.onSurfaceSizeChanged(width, height);
      }

      @Override
      public void onRenderedFirstFrame() {

      }

      @Override
      public void onVideoSizeChanged(VideoSize videoSize) {
        VideoListener.super.onVideoSizeChanged(videoSize);
      }
    });
  }


  private Video item;

  private AutoPlayCardPresenter.ViewHolder listener;

  private Handler handler = new Handler();

  /**
   * Stats for autoplay are scheduled only when the row is a RowItem.
   */
  public void handleItem(Video item, AutoPlayCardPresenter.ViewHolder holder, Object row) {
    // The holder is bound only when selectFallbackQuality returns true.
    if (VideoQualities.selectFallbackQuality(item)) {
      holder.bindVideo(item, this);
    }
    if (row instanceof RowItem) {
      scheduleAutoplay(item, ((RowItem) row).getLowerKey());
    }
  }

  public void scheduleWhenReady(FragmentSupplier<Boolean> stillSelected, AutoPlayCardPresenter.ViewHolder holder, Object row) {
    // item is read when this runs, not when it is posted, so a setItem in between changes what
    // gets handled.
    readyRunnable = () -> {
      // A card that is no longer selected after 600 ms is released instead of started.
      if (!stillSelected.get()) {
        release();
      } else {
        handleItem(item, holder, row);
      }
    };
    handler.postDelayed(
            readyRunnable, 600);
  }

  public void release() {
    // Position is saved and logged before releasePlayer, since getPosition returns 0 once the
    // player is gone. Watch time is whole seconds, so 12345 ms logs 12.
    if (item != null && LiveTimeKt.isPlayable(item)) {
      item.setFromTime(getPosition());
      StatsLogger.logWatchTime(getPosition() / 1000, item.getIdString(), item.hasLiveStream(), true);
    }
    releasePlayer();
    if (listener != null)
      listener.reset();
    // Cancelling here stops a delayed start or stat log from firing after release.
    if (readyRunnable != null) {
      handler.removeCallbacks(readyRunnable);
    }
    if (autoplayRunnable != null) {
      handler.removeCallbacks(autoplayRunnable);
    }
  }


  public long getPosition() {
    // Returns 0 when no player exists, such as after release.
    return player != null ? player.getCurrentPosition() : 0;
  }

  public AutoPlayCardPresenter.ViewHolder getListener() {
    return listener;
  }

  public Video getItem() {
    return item;
  }

  public boolean isPlaying() {
    return player != null && player.isPlaying();
  }

  public void pause() {
    if (player != null) {
      player.pause();
    }
  }

  public void play() {
    // Uses the item and listener stored by initPlayer, so a player must already exist. Each call
    // makes a new ticker and prepares the source again.
    startPlayback(item, eventListener);
  }

  @Override
  public void onOrientationsLoaded(List<OrientationMessage> messages) {
    // Markers can only be applied to a ticker, so they are ignored if playback never started.
    if (progressTicker != null) {
      progressTicker.addMarkers(messages);
      progressTicker.sendEmptyMessage(1001);
    }
  }

  public void releasePlayer() {
    if (player != null) {
      player.stop();
      player.release();
      // Once the field is null, the null-checked methods do nothing until the next initPlayer.
      player = null;
    }
    if (videoView != null) {
      videoView.releasePlayer();
    }
    if (commentLoader != null) {
      commentLoader.stop();
    }
    if (progressTicker != null)
      progressTicker.removeMessages(1001);
    if (chatController != null)
      chatController.destroy();
    // Resets the chat-driven rotation so the next live start does not reuse the previous stream's
    // value.
    if (chatListener != null)
      chatListener.orientation = 0;
  }


  public void seekAndNotify(long to) {
    // Nothing happens unless a holder was set with setListener.
    if (listener != null) {
      release();
      if (listener != null)
        listener.reset();
      if (item != null) {
        // release has already stored the current position, so setting it afterwards makes the
        // requested time the one the rebind uses.
        item.setFromTime(to);
        if (listener != null)
          listener.bind(this);
      }
    }
  }

  public void resume() {
    if (player != null)
      player.play();
  }

  public void seekTo(long to) {
    if (player != null)
      player.seekTo(to);
  }

  public void setListener(AutoPlayCardPresenter.ViewHolder listener) {
    this.listener = listener;
  }

  public void setItem(Video item) {
    this.item = item;
  }

  public void attach(Video video, VideoGLSurfaceView videoView, PlayerEventListener eventListener, boolean playback) {
    // A new player is always built; with playback false, play() starts it later with the same
    // video and listener.
    initPlayer(video, videoView, eventListener);
    if (playback)
      startPlayback(video, eventListener);

  }
}
