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

import androidx.leanback.app.n_2;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.VerticalGridView;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import f.b.a.b.b3.f_2;
import f.b.a.b.c3.y;
import f.b.a.b.d3.s0;
import f.b.a.b.e3.b0;
import f.b.a.b.j2;
import f.b.a.b.z2.m_2;
import f.b.a.b.z2.n0;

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
 * Base player screen; subclasses supply the renderer, player listener, event listener, trailer
 * flag and ad pause. Setup and release are split on s0.a: at 23 or below they run in Y0 and T0,
 * above 23 in a1 and b1. For a given s0.a only one of each pair acts.
 */
public abstract class VideoPlaybackFragment extends LiveChatFragment {
    protected Video video;
    protected j2 exoPlayer;

    protected ArrayObjectAdapter rowsAdapter;

    protected PlaybackControlsGlue playerController;
    protected f_2 trackSelector;
    /**
     * -1 means no position to resume. prepareMediaSource seeks only when this is above 0.
     */
    public long resumePosition = -1;
    protected long lastPosition = -1;
    protected Video initialVideo;
    /**
     * The last message state, where -1 means no message. setPlaybackState repeats its
     * stop-and-show steps only when this changes.
     */
    private volatile int state = -1;
    protected MessageView messageHelper;
    private View messageView;
    f.b.a.b.c3.u dataSourceFactory;
    protected BasePlayer mediaAdapter;
    private YoutubeWebView youtubeView;

    @Override
    public View H0(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        final ViewGroup fragmentView = (ViewGroup) super.H0(inflater, root, savedInstanceState);
        // The message layer is added last, so it draws above the rest of the fragment view.
        messageView = inflater.inflate(R.layout.layout_player_message, fragmentView, false);
        messageView.setVisibility(View.GONE);
        fragmentView.addView(messageView);
        messageHelper = new MessageView(messageView);
        return fragmentView;
    }

    @Override
    public void D0(Bundle savedInstanceState) {
        super.D0(savedInstanceState);
        video = A().getIntent().getParcelableExtra("video");
        initialVideo = video;
        // A missing "video" extra makes video.id throw here. The exception is recorded, a toast is
        // shown and the activity is finished.
        try {
            String videoId = String.valueOf(video.id);
            String videoPlace = A().getIntent().getStringExtra("place");
            StatsLogger.logPlay(videoId, videoPlace, video.hasLiveStream());
            StatsLogger.logWatchTime(0, String.valueOf(video.id), video.hasLiveStream(), false);
        } catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(TVApplication.getAppContext(), R.string.video_error_unknown_error, Toast.LENGTH_SHORT).show();
            A().finish();
        }

        // Created once and reused by every prepareMediaSource call.
        dataSourceFactory = new f.b.a.b.c3.u();
    }

    @Override
    public void Y0() {
        super.Y0();
        // Also runs when mediaAdapter is null, the state releasePlayer leaves behind.
        if (s0.a <= 23 || mediaAdapter == null) {
            initPlayer();
        }

        final androidx.leanback.app.p controlsFragment = (androidx.leanback.app.p) N()
                .c(R.id.playback_controls_dock);
        View playbackBar = controlsFragment.X1();
        playbackBar.requestFocus();
    }

    protected void initPlayer() {
        f.b.a.b.b3.d_2.b loadControlBuilder = new f.b.a.b.b3.d_2.b(
                15000,
                25000,
                25000,
                1f);

        trackSelector = new f_2(loadControlBuilder);
        f.d.a.f_2.b("INIT PLAYER");

        j2.b builder = new j2.b(O());

        builder.D(trackSelector);
        exoPlayer = builder.z();
        exoPlayer.x0(createVideoRenderer());
        exoPlayer.r0(createPlayerListener());

        // YouTube links play in a web view and exoPlayer is built but never attached to
        // playerView. The view is inflated only once and added at index 0, so it draws beneath the
        // other children.
        if (video.isYoutubeLink()) {
            if (youtubeView == null) {
                LayoutInflater inflater = (LayoutInflater) O().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                youtubeView = (YoutubeWebView) inflater.inflate(R.layout.item_webview_youtube, null);
                youtubeView.setVisibility(View.GONE);
                ViewGroup viewGroup = (ViewGroup) l0();
                viewGroup.addView(youtubeView, 0);
            }
            mediaAdapter = youtubeView.player;
        } else {
            playerView.setPlayer(exoPlayer);
            mediaAdapter = new LeanbackPlayerAdapter(exoPlayer, 100);
        }

        playerController = new PlaybackControlsGlue(A(), mediaAdapter, createEventListener(), video);
        playerController.k(new n_2(this));

        // bindVideo reads playerController, so it must follow its creation. Subclasses override
        // bindVideo.
        bindVideo(video);

        // Only recorded videos get a start position; live streams skip it.
        if (!video.hasLiveStream())
            playerController.O(video.fromTime);

        rowsAdapter = createRowsAdapter();

        i2(rowsAdapter);
        l2(false);
    }

    protected ArrayObjectAdapter createRowsAdapter() {
        ClassPresenterSelector adapter = new ClassPresenterSelector();
        adapter.addClassPresenter(playerController.m().getClass(),
                playerController.p());
        adapter.addClassPresenter(ListRow.class, new ListRowPresenter());
        ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(adapter);
        rowsAdapter.add(playerController.m());
        return rowsAdapter;
    }

    protected abstract b0 createVideoRenderer();

    protected abstract f.b.a.b.p2.s createPlayerListener();

    protected abstract PlaybackControlsGlue.PlaybackListener createEventListener();

    protected abstract boolean isTrailer();

    @Override
    public void a1() {
        super.a1();
        if (s0.a > 23) {
            initPlayer();
        }

        androidx.leanback.app.p fragment = (androidx.leanback.app.p) N().c(R.id.playback_controls_dock);
        alignGridView(fragment.X1());
    }

    protected void bindVideo(Video video) {
        playerController.S(video.title);

        String metaText;
        // The branches differ only in the time formatter; live streams use formatRelativeLiveTime.
        if (!video.hasLiveStream()) {
            metaText = A().getResources().getQuantityString(R.plurals.views, (int) video.views, (int)video.views)
                    + " · " + FuzzyDateFormatter.formatRelativeTime(A(), video.created);
            playerController.R(metaText);
        } else {
            metaText = A().getResources().getQuantityString(R.plurals.views, (int) video.views, (int)video.views)
                    + " · " + FuzzyDateFormatter.formatRelativeLiveTime(A(), video.created);
            playerController.R(metaText);
        }

        if (video.isYoutubeLink()) {
            try {
                playerView.setVisibility(View.GONE);
                youtubeView.setVisibility(View.INVISIBLE);
                // A MalformedURLException is only printed, and playerView stays hidden.
                youtubeView.setVideo(Uri.parse(video.urlProvider));
                youtubeView.reloadPlayer();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } else {
            playerView.setVisibility(View.VISIBLE);
            if (youtubeView != null) {
                youtubeView.setVisibility(View.GONE);
            }

            final String link;
            final boolean useHls;
            // Live plays liveStream.n over HLS. Otherwise getSubtitle() plays as a progressive
            // source, unless it equals urlHls ignoring case, in which case urlHls goes through
            // HLS.
            if (video.hasLiveStream()) {
                link = video.liveStream.n;
                useHls = true;
            } else if (!video.getSubtitle().equalsIgnoreCase(video.urlHls)) {
                link = video.getSubtitle();
                useHls = false;
            } else {
                link = video.urlHls;
                useHls = true;
            }

            prepareMediaSource(Uri.parse(link), useHls);
        }

        if (VideoQualities.hasMultipleQualities(video)) {
            playerController.updateQualityIcon(video.getThumbnail(), false);
        }
        // Every bind ends like resumePlayback: it starts playback, then calls setAdPaused(true).
        playerController.M();
        setAdPaused(true);
    }

    protected void prepareMediaSource(Uri uri, boolean isHls) {
        String userAgent = s0.e0(A(), "Exo-OkLive");
        y factory = new y(userAgent, dataSourceFactory);
        m_2 mediaSource;
        if (isHls) {
            mediaSource = new HlsMediaSource.Factory(factory).c(uri);
        } else {
            mediaSource = new n0.b(factory).c(uri);
        }
        exoPlayer.L0(mediaSource);

        // The seek is skipped for live streams and for the -1 default.
        if (resumePosition > 0 && !video.hasLiveStream()) {
            mediaAdapter.m(resumePosition);
        }
    }

    @Override
    public void W1(boolean show) {
        if (messageHelper.hasMessage()) {
            messageHelper.fadeIn();
        }
        super.W1(show);
        attachChat();
    }

    @Override
    public void A2(boolean hideTitle) {
        // On hiding the controls, a pending message stays up only for trailers.
        if (messageHelper.hasMessage() && isTrailer()) {
            messageHelper.fadeIn();
        } else {
            messageHelper.hide();
        }
        super.A2(hideTitle);
        detachChat();
    }

    public void resumePlayback() {
        playerController.M();
        setAdPaused(true);
    }

    public void pausePlayback() {
        playerController.L();
        setAdPaused(false);
    }

    public void skipToNext() {
        playerController.seekBackward();
    }

    public void seekForward() {
        playerController.i0();
    }

    public void restartPlayback() {
        playerController.v();
    }

    public void togglePlayback() {
        // t() is read before togglePlayPause, so setAdPaused gets the negation of the state before
        // the switch.
        setAdPaused(!playerController.t());
        playerController.togglePlayPause();
    }

    protected abstract void setAdPaused(boolean paused);

    /**
     * Example: with paddingBottom 25 px and gapBottom 100 px, the window offset is -50, the item
     * offset 75 and the bottom padding 12 (integer division).
     */
    private void alignGridView(VerticalGridView gridView) {
        if (gridView == null) {
            return;
        }
        int gapBottom = c0()
                .getDimensionPixelSize(R.dimen.lb_playback_other_rows_center_to_bottom);

        int paddingBottom = c0()
                .getDimensionPixelSize(R.dimen.lb_playback_controls_padding_bottom);
        gridView.setWindowAlignmentOffset(-paddingBottom * 2);
        // -1 is Leanback's disabled percent value, so only the pixel offset applies.
        gridView.setWindowAlignmentOffsetPercent(-1);
        gridView.setItemAlignmentOffset(gapBottom - paddingBottom);
        gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(),
                gridView.getPaddingRight(), paddingBottom/2);
        gridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_HIGH_EDGE);
    }

    public void replay() {
        playerController.N();
    }

    /**
     * Afterwards playerController and mediaAdapter are null. Later callers must check them, as T0
     * and setPlaybackState do.
     */
    protected void releasePlayer() {
        mediaAdapter.p();
        trackSelector = null;
        playerController = null;
        mediaAdapter = null;
        chatAdapter.clearComments();
    }

    protected void setPlaybackState(String message, int state) {
        messageHelper.show(message, state);
        // State 1 calls q0 even when the message is empty.
        if (state == 1) {
            playerController.q0();
        }
        // A non-empty message stops playback and restyles the screen only when the state changes.
        // An empty message resets state to -1, so the next message always applies.
        if (!TextUtils.isEmpty(message)) {
            if (this.state != state) {
                this.state = state;
                if (mediaAdapter != null) {
                    mediaAdapter.j();
                    setAdPaused(false);
                }
                U1().a();
                playerView.setAlpha(1f);
                H2(c0().getColor(R.color.media_container_bg));
                A2(true);
            }
        } else {
            this.state = -1;
            H2(Color.BLACK);
            messageHelper.hide();
        }
    }

    protected void stopAndDim() {
        if (mediaAdapter != null) {
            mediaAdapter.j();
            setAdPaused(false);
        }
        U1().a();
        // Dims to 0.1 rather than hiding; setPlaybackState restores alpha 1.
        playerView.setAlpha(0.1f);
        W1(true);
    }

    @Override
    public void b1() {
        super.b1();
        if (s0.a > 23) {
            releasePlayer();
        }
    }

    @Override
    @TargetApi(24)
    public void T0() {
        super.T0();
        if (playerController != null && playerController.t()) {
            playerController.L();
            // n() uses integer division by 1000, e.g. 12999 gives 12.
            StatsLogger.logWatchTime(playerController.n() / 1000L, String.valueOf(video.id), video.hasLiveStream(), false);
        }
        if (s0.a <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void x0(Bundle savedInstanceState) {
        super.x0(savedInstanceState);
        U1().b(2000);
    }
}
