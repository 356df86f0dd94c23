/*
 * Plays the Video passed in the activity intent, either through ExoPlayer with a leanback adapter
 * or through an embedded YouTube web view, and drives the leanback controls through
 * PlaybackControlsGlue. onActivityCreated reads the video and logs the start. The lifecycle then
 * calls initPlayer, which builds the player, picks mediaAdapter, builds the glue, calls the
 * overridable bindVideo and installs the rows adapter; releasePlayer tears this down. bindVideo
 * fills title and subtitle and prepares an HLS or progressive source. Each play or pause through
 * the glue is followed by a setAdPaused call, and setPlaybackState shows status messages over the
 * player.
 */
package ru.ok.androidtv.playback;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.leanback.app.PlaybackSupportFragmentGlueHost;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.VerticalGridView;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.net.MalformedURLException;

import ru.ok.androidtv.R;
import ru.ok.androidtv.TVApplication;
import ru.ok.androidtv.analytics.StatsLogger;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.playbackcontrols.LeanbackPlayerAdapter;
import ru.ok.androidtv.playbackcontrols.MessageView;
import ru.ok.androidtv.playbackcontrols.PlaybackControlsGlue;
import ru.ok.androidtv.util.FuzzyDateFormatter;
import ru.ok.androidtv.util.VideoQualities;

/**
 * Base player screen; subclasses supply the video listener, audio listener, event listener, message
 * flag and ad pause. Setup and release are split on Util.SDK_INT: at 23 or below they run in onResume and onPause,
 * above 23 in onStart and onStop. For a given Util.SDK_INT only one of each pair acts.
 */
public abstract class VideoPlaybackFragment extends LiveChatFragment {
    /**
     * Read from the intent extra "video"; AdPlaybackFragment clears its advertisement and sets
     * watched on this same object.
     */
    protected Video video;
    protected SimpleExoPlayer exoPlayer;

    protected ArrayObjectAdapter rowsAdapter;

    protected PlaybackControlsGlue playerController;
    protected DefaultTrackSelector trackSelector;
    /**
     * -1 means no resume point; prepareMediaSource seeks to it only when it is above 0 and the
     * video is not live.
     */
    public long resumePosition = -1;
    protected long lastPosition = -1;
    /**
     * The intent's video as read in onActivityCreated.
     */
    protected Video initialVideo;
    /**
     * -1 means no message is showing; setPlaybackState stores the state of a non-empty message
     * here and redoes the pause, dimming and controls only when the state changes.
     */
    private volatile int state = -1;
    protected MessageView messageHelper;
    private View messageView;
    /**
     * Created in onActivityCreated and shared by every data source factory in prepareMediaSource.
     */
    com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter;
    /**
     * Either the YouTube view's player or a LeanbackPlayerAdapter over exoPlayer; null after
     * releasePlayer, which is what lets onResume rebuild the player.
     */
    protected BasePlayer mediaAdapter;
    /**
     * Created for the first YouTube link and reused afterwards.
     */
    private YoutubeWebView youtubeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        final ViewGroup fragmentView = (ViewGroup) super.onCreateView(inflater, root, savedInstanceState);
        // Added after the super views, so it sits above them; hidden until messageHelper shows a
        // message.
        messageView = inflater.inflate(R.layout.layout_player_message, fragmentView, false);
        messageView.setVisibility(View.GONE);
        fragmentView.addView(messageView);
        messageHelper = new MessageView(messageView);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        video = getActivity().getIntent().getParcelableExtra("video");
        initialVideo = video;
        // A null video makes video.id throw here; the exception is reported to Crashlytics, a
        // toast is shown and the activity is finished.
        try {
            String videoId = String.valueOf(video.id);
            String videoPlace = getActivity().getIntent().getStringExtra("place");
            StatsLogger.logPlay(videoId, videoPlace, video.hasLiveStream());
            // Logs a watch time of 0 at start; onPause later logs the position reached.
            StatsLogger.logWatchTime(0, String.valueOf(video.id), video.hasLiveStream(), false);
        } catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(TVApplication.getAppContext(), R.string.video_error_unknown_error, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // At 23 or below this is where the player is built; above 23 onStart has built it, and it
        // is rebuilt here only when mediaAdapter is null.
        if (Util.SDK_INT <= 23 || mediaAdapter == null) {
            initPlayer();
        }

        final androidx.leanback.app.RowsSupportFragment controlsFragment = (androidx.leanback.app.RowsSupportFragment) getChildFragmentManager()
                .findFragmentById(R.id.playback_controls_dock);
        View playbackBar = controlsFragment.getVerticalGridView();
        // Each resume puts focus on the controls grid.
        playbackBar.requestFocus();
    }

    protected void initPlayer() {
        // In ExoPlayer's factory these are the minimum buffered duration before switching up, the
        // maximum buffered duration that still allows switching down and the minimum duration kept
        // after discarding, all in ms, plus a bandwidth fraction of 1.
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(
                15000,
                25000,
                25000,
                1f);

        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        com.orhanobut.logger.Logger.d("INIT PLAYER");

        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(getContext());

        builder.setTrackSelector(trackSelector);
        exoPlayer = builder.build();
        // The subclass hooks supply the listeners, which are attached before any source is
        // prepared.
        exoPlayer.addVideoListener(createVideoListener());
        exoPlayer.addAudioListener(createAudioListener());

        if (video.isYoutubeLink()) {
            if (youtubeView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, then inserted at index 0 so it sits beneath the other
                // children.
                youtubeView = (YoutubeWebView) inflater.inflate(R.layout.item_webview_youtube, null);
                youtubeView.setVisibility(View.GONE);
                ViewGroup viewGroup = (ViewGroup) getView();
                viewGroup.addView(youtubeView, 0);
            }
            mediaAdapter = youtubeView.player;
        } else {
            videoView.setPlayer(exoPlayer);
            mediaAdapter = new LeanbackPlayerAdapter(exoPlayer, 100);
        }

        // The glue is built over whichever adapter was picked, so its play, pause and seek reach
        // either player.
        playerController = new PlaybackControlsGlue(getActivity(), mediaAdapter, createEventListener(), video);
        playerController.setHost(new PlaybackSupportFragmentGlueHost(this));

        // bindVideo is virtual; AdPlaybackFragment's override may hold back the base binding until
        // its preroll ends.
        bindVideo(video);

        // Non-live videos start from video.fromTime.
        if (!video.hasLiveStream())
            playerController.seekTo(video.fromTime);

        // Must follow the glue's creation, since createRowsAdapter reads its controls row and
        // presenter.
        rowsAdapter = createRowsAdapter();

        setAdapter(rowsAdapter);
        // The controls stay until hidden explicitly, e.g. by stopAndDim or the ad overlay calling
        // hideControlsOverlay.
        setControlsOverlayAutoHideEnabled(false);
    }

    protected ArrayObjectAdapter createRowsAdapter() {
        // The selector maps the controls row's class to the glue's presenter and ListRow to a
        // plain ListRowPresenter; only the controls row is added.
        ClassPresenterSelector adapter = new ClassPresenterSelector();
        adapter.addClassPresenter(playerController.getControlsRow().getClass(),
                playerController.getPlaybackRowPresenter());
        adapter.addClassPresenter(ListRow.class, new ListRowPresenter());
        ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(adapter);
        rowsAdapter.add(playerController.getControlsRow());
        return rowsAdapter;
    }

    protected abstract VideoListener createVideoListener();

    protected abstract com.google.android.exoplayer2.audio.AudioListener createAudioListener();

    protected abstract PlaybackControlsGlue.PlaybackListener createEventListener();

    protected abstract boolean showsMessageWithControls();

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            initPlayer();
        }

        androidx.leanback.app.RowsSupportFragment fragment = (androidx.leanback.app.RowsSupportFragment) getChildFragmentManager().findFragmentById(R.id.playback_controls_dock);
        // Runs on each start, after initPlayer above 23; alignGridView returns on a null grid.
        alignGridView(fragment.getVerticalGridView());
    }

    protected void bindVideo(Video video) {
        playerController.setTitle(video.title);

        String metaText;
        if (!video.hasLiveStream()) {
            // The subtitle is the plural views string, " · " and a relative time of video.created,
            // with views cast to int for both the count and the format argument; live videos use
            // formatRelativeLiveTime instead.
            metaText = getActivity().getResources().getQuantityString(R.plurals.views, (int) video.views, (int)video.views)
                    + " · " + FuzzyDateFormatter.formatRelativeTime(getActivity(), video.created);
            playerController.setSubtitle(metaText);
        } else {
            metaText = getActivity().getResources().getQuantityString(R.plurals.views, (int) video.views, (int)video.views)
                    + " · " + FuzzyDateFormatter.formatRelativeLiveTime(getActivity(), video.created);
            playerController.setSubtitle(metaText);
        }

        if (video.isYoutubeLink()) {
            try {
                videoView.setVisibility(View.GONE);
                // Relies on youtubeView from initPlayer, which creates it for YouTube links before
                // calling bindVideo.
                youtubeView.setVisibility(View.INVISIBLE);
                youtubeView.setVideo(Uri.parse(video.urlProvider));
                youtubeView.reloadPlayer();
            } catch (MalformedURLException e) {
                // A malformed URL is only printed; play() below still runs.
                e.printStackTrace();
            }
        } else {
            videoView.setVisibility(View.VISIBLE);
            if (youtubeView != null) {
                youtubeView.setVisibility(View.GONE);
            }

            final String link;
            final boolean useHls;
            // Live plays liveStream.urlHls over HLS. Otherwise getSelectedUrl() plays as a progressive
            // source, unless it equals urlHls ignoring case, in which case urlHls goes through
            // HLS.
            if (video.hasLiveStream()) {
                link = video.liveStream.urlHls;
                useHls = true;
            } else if (!video.getSelectedUrl().equalsIgnoreCase(video.urlHls)) {
                link = video.getSelectedUrl();
                useHls = false;
            } else {
                link = video.urlHls;
                useHls = true;
            }

            prepareMediaSource(Uri.parse(link), useHls);
        }

        // The quality icon is updated only when the video has several qualities.
        if (VideoQualities.hasMultipleQualities(video)) {
            playerController.updateQualityIcon(video.getSelectedQuality(), false);
        }
        playerController.play();
        // Same play and setAdPaused(true) pair as resumePlayback.
        setAdPaused(true);
    }

    protected void prepareMediaSource(Uri uri, boolean isHls) {
        String userAgent = Util.getUserAgent(getActivity(), "Exo-OkLive");
        DefaultHttpDataSourceFactory factory = new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
        MediaSource mediaSource;
        if (isHls) {
            mediaSource = new HlsMediaSource.Factory(factory).createMediaSource(uri);
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(uri);
        }
        // The resume seek after prepare goes through mediaAdapter, so it needs the adapter set by
        // initPlayer.
        exoPlayer.prepare(mediaSource);

        if (resumePosition > 0 && !video.hasLiveStream()) {
            mediaAdapter.seekTo(resumePosition);
        }
    }

    @Override
    public void hideControlsOverlay(boolean runAnimation) {
        // A pending message is shown whenever the controls hide, and chat is attached afterwards.
        if (messageHelper.hasMessage()) {
            messageHelper.show();
        }
        super.hideControlsOverlay(runAnimation);
        attachChat();
    }

    @Override
    public void showControlsOverlay(boolean runAnimation) {
        // On showing the controls, a pending message stays up only while showsMessageWithControls().
        if (messageHelper.hasMessage() && showsMessageWithControls()) {
            messageHelper.show();
        } else {
            messageHelper.hide();
        }
        super.showControlsOverlay(runAnimation);
        // Chat is detached while the controls are visible.
        detachChat();
    }

    public void resumePlayback() {
        playerController.play();
        setAdPaused(true);
    }

    public void pausePlayback() {
        playerController.pause();
        setAdPaused(false);
    }

    public void skipToNext() {
        playerController.next();
    }

    public void seekForward() {
        playerController.seekForward();
    }

    public void restartPlayback() {
        playerController.previous();
    }

    public void rewind() {
        playerController.seekBackward();
    }

    public void fastForward() {
        playerController.seekForward();
    }

    public void skipToPrevious() {
        playerController.previous();
    }

    public void togglePlayback() {
        // isPlaying() is read before togglePlayPause, so setAdPaused gets the negation of the state before
        // the switch.
        setAdPaused(!playerController.isPlaying());
        playerController.togglePlayPause();
    }

    protected abstract void setAdPaused(boolean paused);

    private void alignGridView(VerticalGridView gridView) {
        if (gridView == null) {
            return;
        }
        int gapBottom = getResources()
                .getDimensionPixelSize(R.dimen.lb_playback_other_rows_center_to_bottom);

        int paddingBottom = getResources()
                .getDimensionPixelSize(R.dimen.lb_playback_controls_padding_bottom);
        // E.g. a paddingBottom of 25 gives a window offset of -50, an item offset of gapBottom
        // minus 25 and a bottom padding of 12 by integer division; a percent of -1 is leanback's
        // value for disabling percent alignment.
        gridView.setWindowAlignmentOffset(-paddingBottom * 2);
        gridView.setWindowAlignmentOffsetPercent(-1);
        gridView.setItemAlignmentOffset(gapBottom - paddingBottom);
        gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(),
                gridView.getPaddingRight(), paddingBottom/2);
        gridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_HIGH_EDGE);
    }

    public void replay() {
        // Calls next(), as skipToNext does.
        playerController.next();
    }

    /**
     * Afterwards playerController and mediaAdapter are null. Later callers must check them, as onPause
     * and setPlaybackState do.
     */
    protected void releasePlayer() {
        // For a YouTube link no adapter owns exoPlayer, so its stop() would leave it unreleased.
        if (!(mediaAdapter instanceof LeanbackPlayerAdapter)) exoPlayer.release();
        // mediaAdapter must be non-null on entry, so releasePlayer needs an initPlayer before each
        // call.
        mediaAdapter.stop();
        trackSelector = null;
        playerController = null;
        mediaAdapter = null;
        // Also empties the chat comments held in chatAdapter.
        chatAdapter.clearComments();
    }

    protected void setPlaybackState(String message, int state) {
        // The message always goes to messageHelper first, even when empty; the empty branch below
        // then hides it.
        messageHelper.show(message, state);
        // State 1 calls showRetry even when the message is empty.
        if (state == 1 && playerController != null) {
            playerController.showRetry();
        }
        if (!TextUtils.isEmpty(message)) {
            // E.g. two calls with the same non-empty message and state 2 pause and show the
            // controls only on the first; a state-1 call still shows retry each time.
            if (this.state != state) {
                this.state = state;
                if (mediaAdapter != null) {
                    mediaAdapter.pause();
                    setAdPaused(false);
                }
                getProgressBarManager().hide();
                videoView.setAlpha(1f);
                setContainerColor(getResources().getColor(R.color.media_container_bg));
                showControlsOverlay(true);
            }
        } else {
            // Resetting to -1 makes the next non-empty message act again whatever its state.
            this.state = -1;
            setContainerColor(Color.BLACK);
            messageHelper.hide();
        }
    }

    protected void stopAndDim() {
        if (mediaAdapter != null) {
            mediaAdapter.pause();
            setAdPaused(false);
        }
        getProgressBarManager().hide();
        // Dims the video to 10% alpha; AdPlaybackFragment.resumeVideo sets it back to 1.
        videoView.setAlpha(0.1f);
        hideControlsOverlay(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    @TargetApi(24)
    public void onPause() {
        super.onPause();
        // Pauses and logs the position in seconds only when the glue exists and is playing.
        if (playerController != null && playerController.isPlaying()) {
            playerController.pause();
            // Integer division by 1000, e.g. 12999 gives 12.
            StatsLogger.logWatchTime(playerController.getCurrentPosition() / 1000L, String.valueOf(video.id), video.hasLiveStream(), false);
        }
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leanback's ProgressBarManager waits 2000 ms before showing its spinner, so loads shorter
        // than that show none.
        getProgressBarManager().setInitialDelay(2000);
    }
}
