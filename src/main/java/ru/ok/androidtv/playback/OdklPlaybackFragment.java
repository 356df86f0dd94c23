/*
 * Plays a video in a leanback playback fragment and connects the features around it: a
 * related-videos row, live chat or a replayed chat archive, rotation markers, quality selection
 * and error retry. bindVideo picks between a live chat connection and an archive replay.
 * initPlayer loads related videos and installs the click, selection, completion and track
 * listeners. playVideo tears down the current player and chat, then reinitialises for the next
 * video. The track listener, the error handler and the quality dialogs share video, qualityLabels,
 * selectedQualityIndex, errorCount and retryPending, and a first failure gets one silent reload
 * before an error message is shown.
 */
package ru.ok.androidtv.playback;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import chat.message.ChatMessage;
import chat.message.LikeMessage;
import chat.message.OrientationMessage;
import chat.message.TextMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import app.chat.net.ChatController;
import app.chat.net.CommentLoader;
import app.orientation.loader.OrientationLoader;

import ru.ok.androidtv.R;
import ru.ok.androidtv.HlsConfig;
import ru.ok.androidtv.api.ApiRequest;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.analytics.StatsLogger;
import ru.ok.androidtv.cards.SmallVideoPresenter;
import ru.ok.androidtv.chat.Comment;
import ru.ok.androidtv.chat.ReplayMessageListener;
import ru.ok.androidtv.dialogs.QualityListFragment;
import ru.ok.androidtv.dialogs.QualityMapFragment;
import ru.ok.androidtv.model.ActionItem;
import ru.ok.androidtv.model.RowItem;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.playbackcontrols.PlaybackControlsGlue;
import ru.ok.androidtv.player.NetworkExecutor;
import ru.ok.androidtv.player.progress.ProgressTicker;
import ru.ok.androidtv.util.LiveCountdownPresenter;
import ru.ok.androidtv.util.NetworkUtils;
import ru.ok.androidtv.util.VideoQualities;

public class OdklPlaybackFragment extends AdPlaybackFragment implements OrientationLoader.OrientationListener {
    /**
     * Known width/height pairs, all 16:9. getQualityLabel uses them to turn a format's size into a
     * height label.
     */
    private static final List<androidx.core.util.Pair<Integer, Integer>> RESOLUTIONS = Collections.unmodifiableList(Arrays.asList(
            new androidx.core.util.Pair<>(256, 144),
            new androidx.core.util.Pair<>(426, 240),
            new androidx.core.util.Pair<>(640, 360),
            new androidx.core.util.Pair<>(853, 480),
            new androidx.core.util.Pair<>(1280, 720),
            new androidx.core.util.Pair<>(1920, 1080),
            new androidx.core.util.Pair<>(2560, 1440),
            new androidx.core.util.Pair<>(3840, 2160)
    ));

    protected CommentLoader commentLoader;
    ChatController chatController;
    /**
     * Renderer index of the video renderer found in onTracksChanged. Track selection overrides are
     * keyed by it.
     */
    int trackGroupIndex;
    /**
     * Index into qualityLabels, where 0 is "Auto" once labels exist. clampQualityIndex can set it
     * to -1 when the list is empty.
     */
    int selectedQualityIndex = 0;
    /**
     * Written by the row-selection listener and read by showsMessageWithControls.
     */
    private volatile boolean relatedRowSelected = false;

    protected LiveCountdownPresenter videoLoader;

    private OrientationLoader orientationLoader;
    private ProgressTicker progressTicker;
    private ChatEventListener chatListener;
    /**
     * Set by handlePlaybackError and cleared by resetErrorState. While true, onTracksChanged
     * rebuilds the labels and restores the chosen quality.
     */
    boolean retryPending = false;
    /**
     * Counts failures since the last reset. The first failure triggers a reload, and later ones
     * show a message.
     */
    volatile int errorCount = 0;
    /**
     * Quality labels of the live video track, with "Auto" prepended. It stays empty for streams
     * with no video track.
     */
    private final ArrayList<String> qualityLabels = new ArrayList<>();
    TrackGroupArray selectedTrack = null;

    ArrayList<Video> relatedVideos;

    /**
     * Destroys any previous controller first, so only one chat connection and listener are active
     * at a time.
     */
    private void connectChat() {
        if (chatController != null) chatController.destroy();
        ChatController controller = new ChatController(true, 3, false, String.valueOf(63), 0, NetworkExecutor.executor);

        controller.connect("123", video.liveStream.chatServer, video.liveStream.chatLoginKey);

        chatListener = createChatListener();
        controller.addListener(chatListener);
        this.chatController = controller;
    }

    /**
     * Wraps the items in a row whose cards use SmallVideoPresenter. The title serves as both
     * header text and row title.
     */
    private RowItem buildRelatedRow(ArrayList<ActionItem> items, String title, int id) {
        SmallVideoPresenter presenter = new SmallVideoPresenter(getActivity());
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(presenter);
        for (ActionItem item : items) {
            listRowAdapter.add(item);
        }
        HeaderItem videosSectionHeaderItem = new HeaderItem(title);
        return new RowItem(videosSectionHeaderItem, listRowAdapter, title, id);
    }

    /**
     * Called after a first rendered frame, a manual retry or a successful retry with restored
     * quality.
     */
    private void resetErrorState() {
        errorCount = 0;
        retryPending = false;
    }

    /**
     * Returns the second related video, not the first. It returns null when fewer than two related
     * videos exist, and playVideo then does nothing.
     */
    private Video getNextVideo() {
        return relatedVideos.size() > 1 ? relatedVideos.get(1) : null;
    }

    /** A group's message carries the group instead of a user, and the group is shown as its author. */
    private static Comment toComment(TextMessage message) {
        return message.user != null ? new Comment(message.text, message.user.getFullName(), message.user.avatarUrl)
                : new Comment(message.text, message.group.name, message.group.photoUrl);
    }

    /**
     * The runnable passed to ChatEventListener plays the next related video as autoplay. Only text
     * messages become visible comments, and like counts update the likes display.
     */
    private ChatEventListener createChatListener() {
        return new ChatEventListener(getVideoView(), () -> playVideo(getNextVideo(), true)) {
            @Override
            public void onComment(ChatMessage message) {
                super.onComment(message);
                if (message instanceof TextMessage) {
                    TextMessage chatMessage = (TextMessage) message;
                    Comment comment = toComment(chatMessage);
                    addComment(comment);
                    chatList.scrollToPosition(0);
                }
            }

            @Override
            public void onLikeCount(int count) {
                super.onLikeCount(count);
                updateLikes(count);
            }
        };
    }

    /**
     * Resets relatedVideos before the async request. Only non-live results are kept, so
     * relatedVideos and the row's items stay in the same order.
     */
    private void loadRelatedVideos(final String id) {
        relatedVideos = new ArrayList<>();
        ApiRequest request = VideoApi.buildSimilarVideosRequest(id);
        // The override a parses the response's "videos" array, and b logs the message it receives.
        request.setCallback(new ru.ok.android.sdk.b() {
            @Override
            public void a(JSONObject result) {
                try {
                    JSONArray videosJson = result.getJSONArray("videos");
                    ArrayList<Video> videos = Video.parseVideos(videosJson, Video.VideoCategory.NEW);
                    ArrayList<ActionItem> items = new ArrayList<>();
                    for (Video video : videos) {
                        if (!video.hasLiveStream()) {
                            items.add(ActionItem.fromTargetList(video));
                            relatedVideos.add(video);
                        }
                    }
                    // The row is always added, even when no non-live videos came back. In that
                    // case it is an empty row.
                    RowItem row = buildRelatedRow(items, getString(R.string.related_movies), 5);
                    rowsAdapter.add(row);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void b(String message) {
                Log.e("VIDTAG", message);
            }
        });
        request.executeAsync();
    }

    /**
     * Does nothing without a media adapter, because the loader's clock reads positions from it.
     * Any previous loader is stopped so that two replays never run at once.
     */
    protected void loadCommentReplay(String url) {
        if (mediaAdapter == null) return;
        if (commentLoader != null) commentLoader.stop();
        this.commentLoader = new CommentLoader(new ReplayMessageListener() {
            @Override
            public void onLike(LikeMessage message) {
                super.onLike(message);
                updateLikes(message.count);
            }

            @Override
            public void onHistory(TextMessage message) {
                Comment comment = toComment(message);
                addComment(comment);
                // Posting runs the scroll on the list's UI thread after the comment is added.
                chatList.post(() -> chatList.scrollToPosition(0));
            }
        }, NetworkExecutor.executor);
        // The loader is timed by the player position in milliseconds, and the clock falls back to
        // 0 once the adapter is gone.
        commentLoader.setClock(() -> {
            if (mediaAdapter != null) return mediaAdapter.getCurrentPosition();
            return 0;
        });
        commentLoader.loadUrl(url);

    }

    @Override
    protected PlaybackControlsGlue.PlaybackListener createEventListener() {
        return new ControlsCallback();
    }

    @Override
    protected VideoListener createVideoListener() {
        return new VideoListener() {
            @Override
            public void onVideoSizeChanged(int vW, int vH, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
                if (videoView != null) {
                    // Applies the pixel aspect to the width. For example, 1280x720 with ratio 1
                    // gives 1.78, and a zero height or ratio falls back to 1 to avoid dividing by
                    // zero.
                    float ratio = (vH == 0 || pixelWidthHeightRatio == 0) ? 1f : (vW * pixelWidthHeightRatio / vH);
                    videoView.setVideoWidthHeightRatio(ratio);
                    // Non-live videos without orientation data are reset to no rotation. Live
                    // videos take the rotation last reported through chat, once a chat listener
                    // exists.
                    if (!video.hasLiveStream() && video.urlOrientations.isEmpty()) {
                        videoView.setVideoRotation(0);
                    }
                    if (video.hasLiveStream()) {
                        if (chatListener != null) {
                            videoView.setVideoRotation(chatListener.orientation);

                            if (video.hasLiveStream()) progressTicker.sendEmptyMessage(1001);
                        }
                    }
                }
            }

            @Override
            public void onRenderedFirstFrame() {
                resetErrorState();
            }
        };
    }

    /**
     * Creates the ticker before super.initPlayer() and hands it exoPlayer after that call. The
     * later listeners all depend on mediaAdapter, video and the ticker being set.
     */
    @Override
    protected void initPlayer() {
        progressTicker = new ProgressTicker(videoView, videoView);
        super.initPlayer();

        progressTicker.setPlayer(exoPlayer);
        loadRelatedVideos(String.valueOf(video.id));
        setOnItemViewClickedListener((OnItemViewClickedListener) (viewHolder, item, rowViewHolder, row) -> {
            if (row instanceof RowItem) {
                // Only RowItem rows hold ActionItems, so this cast is reached only for related-row
                // clicks. The current watch time is reported before switching videos.
                ActionItem clicked = (ActionItem) item;
                reportPlaybackPosition();
                playVideo(clicked.getTarget(), false);
            }
        });

        setOnItemViewSelectedListener((viewHolder, item, rowViewHolder, row) -> {
            boolean inRelatedRow = row instanceof RowItem;
            if (inRelatedRow) {
                // While a related-row item has focus, showsMessageWithControls() reports false.
                relatedRowSelected = true;
                messageHelper.hide();
            } else {
                relatedRowSelected = false;
                messageHelper.show();
            }
        });

        // When a video ends, its watch time is logged and the next related video starts as
        // autoplay.
        this.mediaAdapter.setCompletionCallback(() -> {
            Logger.d("ON VIDEO ENDED..");
            reportPlaybackPosition();
            playVideo(getNextVideo(), true);
        });

        setupTrackListener();

        // Chat is shown for live streams, or for recorded videos that have a chat archive URL.
        setChatEnabled(video.hasLiveStream() || !video.urlChatArchive.isEmpty());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops pending ticker messages and the chat connection, so neither keeps running after
        // the fragment stops.
        if (progressTicker != null) progressTicker.removeMessages(1001);
        if (chatController != null) chatController.destroy();
    }

    protected void handlePlaybackError(int errorCode) {
        // Any missing dependency aborts the retry. The names of the null fields are logged to
        // Firebase Crashlytics instead.
        if (video == null || getActivity() == null || mediaAdapter == null || playerController == null || progressTicker == null) {
            StringBuilder text = new StringBuilder("VideoPlayer retry error: something is null.");
            text.append("\n Null fields:\n");
            if (video == null) text.append("video\n");
            if (getActivity() == null) text.append("getActivity()\n");
            if (mediaAdapter == null) text.append("playerAdapter\n");
            if (playerController == null) text.append("playerControlGlue\n");
            if (progressTicker == null) text.append("handler\n");

            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(text.toString());
            return;
        }

        errorCount++;
        retryPending = true;
        // On the first error (errorCount reaches 1), chat is torn down and ticker messages are
        // cleared. The video is then reloaded through videoLoader, and a live stream keeps its
        // current position for resuming.
        if (errorCount < 2) {
            if (chatController != null) chatController.destroy();
            if (video.hasLiveStream()) resumePosition = mediaAdapter.getCurrentPosition();
            progressTicker.removeCallbacksAndMessages(null);
            videoLoader.refresh();
            return;
        }

        int messageId;
        // Maps an error code to a message. Code 0 reads as a connection error only when the device
        // is offline, and as "cannot play" otherwise. Code 4 means no connection, 5 not found, 6
        // banned, and anything else "cannot play".
        switch (errorCode) {
            case 0: {
                messageId = R.string.video_error_no_connection;
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    messageId = R.string.video_error_cannot_play;
                }
                break;
            }
            case 4: {
                messageId = R.string.video_error_no_connection;
                break;
            }
            case 5: {
                messageId = R.string.video_error_not_found;
                break;
            }
            case 6: {
                messageId = R.string.video_error_banned;
                break;
            }
            default: {
                messageId = R.string.video_error_cannot_play;
            }
        }
        setPlaybackState(getResources().getString(messageId), 1);
    }

    @Override
    public void bindVideo(Video video) {
        super.bindVideo(video);
        // Picks the chat source: a live stream connects to the chat server, and a recorded video
        // with an archive URL replays the archived comments.
        video.getSelectedUrl();
        loadOrientations();
        if (video.hasLiveStream()) {
            connectChat();
        } else if (!video.urlChatArchive.isEmpty()) {
            this.loadCommentReplay(video.urlChatArchive);
        }
    }

    /**
     * An exact table match returns the height, so 1920x1080 gives "1080". Wider-than-16:9 frames
     * use the height paired with a matching width, so 1920x800 gives "1080". Otherwise they use
     * width/1.7777778, so 1000x400 gives "562". All other sizes return their own height, so
     * 720x576 gives "576".
     */
    public static String getQualityLabel(Format format) {
        int width = format.width;
        int height = format.height;
        for (androidx.core.util.Pair<Integer, Integer> resolution : RESOLUTIONS) {
            if (resolution.first.intValue() == width && resolution.second.intValue() == height) {
                return String.valueOf(height);
            }
        }
        if ((float) width / (float) height > 1.7777778f) {
            for (androidx.core.util.Pair<Integer, Integer> resolution : RESOLUTIONS) {
                if (resolution.first.intValue() == width) {
                    return String.valueOf(resolution.second);
                }
            }
            return String.valueOf((int) (((float) width) / 1.7777778f));
        }
        return String.valueOf(height);
    }

    /**
     * Only lowers an index that is too large, down to the last label. An empty list gives -1, and
     * a negative index is left as is.
     */
    private void clampQualityIndex() {
        selectedQualityIndex = selectedQualityIndex < qualityLabels.size() ? selectedQualityIndex : qualityLabels.size() - 1;
    }

    /**
     * Index 0 ("Auto") clears overrides so the selector adapts. Index k overrides group 0 with
     * track k-1, because "Auto" occupies slot 0. For example, with labels [Auto, 1080, 720], index
     * 2 selects track 1 (720).
     */
    public void selectQuality(final int quality) {
        this.selectedQualityIndex = quality;
        clampQualityIndex();
        if (selectedQualityIndex == 0) {
            trackSelector.setParameters(trackSelector.buildUponParameters()
                    .clearSelectionOverrides(trackGroupIndex));
        } else {
            com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride override = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride(0, selectedQualityIndex - 1);
            trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(trackGroupIndex, selectedTrack, override));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Connects videoLoader events to this fragment. A load error goes through retry handling
        // with code 4, and the end of a countdown rebuilds the player.
        LiveCountdownPresenter.LiveCountdownListener countdownListener = new LiveCountdownPresenter.LiveCountdownListener() {

            @Override
            public void onError(Throwable error) {
                handlePlaybackError(4);
            }

            @Override
            public void showMessage(String message, int state) {

                OdklPlaybackFragment.this.setPlaybackState(message, state);
            }

            @Override
            public void onEnded() {
                OdklPlaybackFragment.this.videoView.setAlpha(1f);
                OdklPlaybackFragment.this.releasePlayer();
                OdklPlaybackFragment.this.initPlayer();
            }

            @Override
            public void onVideoUpdated(Video updated) {
                // Keeps the current start time on the refreshed video before choosing its best URL
                // and replacing video.
                updated.fromTime = video.fromTime;
                VideoQualities.selectQuality(VideoQualities.pickBestUrl(VideoQualities.supportsHighQuality(getActivity()), updated), updated);
                video = updated;
            }

            @Override
            public void onLoadStart() {
                OdklPlaybackFragment.this.stopAndDim();
            }
        };


        videoLoader = new LiveCountdownPresenter(video, getResources(), countdownListener);
        // Only live streams start the countdown ticker. For other videos, the presenter is still
        // needed for refresh, setVideo and release.
        if (video.hasLiveStream()) videoLoader.startTicker();
    }

    @Override
    protected boolean showsMessageWithControls() {
        return !relatedRowSelected;
    }

    private class ControlsCallback implements PlaybackControlsGlue.PlaybackListener {

        /**
         * In archive replay only, restarts comment polling from the new position and clears the
         * comments shown so far.
         */
        @Override
        public void onSeek(int from) {
            if (commentLoader != null) {
                commentLoader.pollComments(from);
                chatAdapter.clearComments();
            }
        }

        @Override
        public void onNext() {
            reportPlaybackPosition();
            playVideo(getNextVideo(), false);
        }

        @Override
        public void onPrevious() {
            reportPlaybackPosition();
            playVideo(getNextVideo(), false);
        }

        /**
         * Resetting first makes handlePlaybackError count this as a first error (errorCount 1), so
         * a manual retry always takes the silent reload path.
         */
        @Override
        public void onRetryClicked() {
            resetErrorState();
            handlePlaybackError(0);
        }

        @Override
        public void onChatToggled() {
            setChatEnabled(!isChatEnabled());
        }

        @Override
        public void onQualityClicked() {
            Log.d("PlaybackFragment", "onQualityClick() called");
            // Live streams offer the track labels from onTracksChanged. Recorded videos offer the
            // URL quality map instead, and choosing one rebinds the video at the saved position.
            if (video.hasLiveStream()) {
                if (qualityLabels.isEmpty()) {
                    return;
                }
                QualityListFragment dialogFragment = QualityListFragment.newInstance(qualityLabels, qualityLabels.get(selectedQualityIndex));
                dialogFragment.setListener(new QualityMapFragment.QualityListener() {
                    @Override
                    public void onQualitySelected(String qualityLabel) {
                        if (mediaAdapter != null && playerController != null && trackSelector != null) {
                            Logger.d("quality.contains(quality)" + qualityLabels.contains(qualityLabel) + "  " + qualityLabels.indexOf(qualityLabel) + " " + qualityLabel);
                            // An unknown label falls back to "Auto" before its index is looked up.
                            if (!qualityLabels.contains(qualityLabel))
                                qualityLabel = "Auto";
                            selectQuality(qualityLabels.indexOf(qualityLabel));
                            playerController.updateQualityIcon(qualityLabel, true);
                            ((androidx.leanback.app.RowsSupportFragment) getChildFragmentManager().findFragmentById(R.id.playback_controls_dock)).getVerticalGridView().requestFocus();
                        }
                    }

                    @Override
                    public void onDismiss() {
                        // Returns focus to the playback controls. A missing dock fragment is
                        // ignored on dismiss.
                        try {
                            ((androidx.leanback.app.RowsSupportFragment) getChildFragmentManager().findFragmentById(R.id.playback_controls_dock)).getVerticalGridView().requestFocus();
                        } catch (Exception ignored) {
                        }
                    }
                });
                androidx.leanback.app.GuidedStepFragment.add(getActivity().getFragmentManager(), dialogFragment, R.id.container);
            } else {
                HashMap<String, String> qualities = VideoQualities.qualityMap(video);
                if (qualities.size() < 1) return;
                QualityMapFragment dialogFragment = QualityMapFragment.newInstance(qualities, video.getSelectedQuality());

                dialogFragment.setListener(new QualityMapFragment.QualityListener() {
                    @Override
                    public void onQualitySelected(String qualityLabel) {
                        if (mediaAdapter != null && playerController != null && trackSelector != null) {
                            resumePosition = mediaAdapter.getCurrentPosition();
                            VideoQualities.selectQuality(VideoQualities.urlForQuality(video, qualityLabel), video);
                            bindVideo(video);
                            playerController.updateQualityIcon(qualityLabel, false);
                            ((androidx.leanback.app.RowsSupportFragment) getChildFragmentManager().findFragmentById(R.id.playback_controls_dock)).getVerticalGridView().requestFocus();
                        }
                    }

                    @Override
                    public void onDismiss() {
                        try {
                            ((androidx.leanback.app.RowsSupportFragment) getChildFragmentManager().findFragmentById(R.id.playback_controls_dock)).getVerticalGridView().requestFocus();
                        } catch (Exception ignored) {
                        }
                    }
                });
                androidx.leanback.app.GuidedStepFragment.add(getActivity().getFragmentManager(), dialogFragment, R.id.container);
            }
        }
    }

    /**
     * Does nothing without a current video, a next video or an activity. Otherwise it saves the
     * outgoing video's position as its start time, switches video, picks its URL, then releases
     * and reinitialises the player in that order.
     */
    private void playVideo(Video next, boolean autoplay) {
        if (video != null && next != null && getActivity() != null) {
            if (chatController != null) {
                chatController.destroy();
            }
            if (autoplay) {
                StatsLogger.logPlayWithStatType(video.getIdString(), "player", video.hasLiveStream(), "auto");
            } else {
                StatsLogger.logPlay(video.getIdString(), "player", video.hasLiveStream());
            }
            selectedQualityIndex = 0;
            // A lastPosition of -1 means no position was recorded yet, so the adapter's current
            // position is used. It is reset to -1 afterwards for the next switch.
            if (lastPosition == -1) lastPosition = mediaAdapter == null ? 0 : mediaAdapter.getCurrentPosition();
            video.setFromTime(lastPosition);
            lastPosition = -1;
            video = next;
            video.setWideScreen(VideoQualities.isWideScreen(getActivity()));
            String url = VideoQualities.pickBestUrl(VideoQualities.supportsHighQuality(getActivity()), video);
            VideoQualities.selectQuality(url, video);
            // Clears any pending resume so the new video starts from its own start time.
            resumePosition = -1;

            if (mediaAdapter != null) {
                mediaAdapter.onDetachedFromHost();
            }
            if (playerController != null) {
                playerController.setCurrentVideo(null);
            }
            progressTicker.removeCallbacksAndMessages(null);
            releasePlayer();
            videoLoader.setVideo(next);
            initPlayer();
            videoView.setAlpha(1f);
        }
    }

    /**
     * Prefers the live adapter position and falls back to resumePosition. The value is in
     * milliseconds and is logged in whole seconds, so 65432 is logged as 65. A position of -1 is
     * not logged.
     */
    private void reportPlaybackPosition() {
        long position = -1;
        if (mediaAdapter != null) {
            position = mediaAdapter.getCurrentPosition();
        } else {
            position = resumePosition;
        }

        if (position == -1) return;
        position /= 1000;
        StatsLogger.logWatchTime(position, video.getIdString(), video.hasLiveStream(), false);
    }

    protected void setupTrackListener() {
        mediaAdapter.setListener(new BasePlayer.Listener() {

            @Override
            public void onReady(androidx.leanback.media.PlayerAdapter player) {
                // Hides the progress bar only once the player has actually reached the ready
                // state.
                if (exoPlayer != null && exoPlayer.getPlaybackState() == Player.STATE_READY)
                    getProgressBarManager().hide();
            }

            @Override
            public void onError(androidx.leanback.media.PlayerAdapter player, Exception error) {
                int errorType;
                Logger.d("ON ERROR!! IN VIDEO", error);

                // An ExoPlaybackException passes its type straight through as the error code.
                // PlaybackStateException codes 0 and 1 become 0, 2 becomes 5 (not found), 3
                // becomes 6 (banned), and anything else becomes 2.
                if (error instanceof ExoPlaybackException) {
                    errorType = ((ExoPlaybackException) error).type;
                } else if (error instanceof PlaybackStateException) {
                    switch (((PlaybackStateException) error).errorCode) {
                        case 0:
                        case 1: {
                            errorType = 0;
                            break;
                        }

                        case 2: {
                            errorType = 5;
                            break; // Video not found
                        }
                        case 3: {
                            errorType = 6;
                            break; // Video banned
                        }

                        default:
                            errorType = 2;
                            break;
                    }
                } else {
                    errorType = 2;
                }
                // The handler binds to the looper of the thread calling onError, and error
                // handling runs 500 ms later there.
                new Handler().postDelayed(() -> handlePlaybackError(errorType), 500);
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                // Labels are built only once. They are rebuilt later only while a retry is
                // pending.
                if (!qualityLabels.isEmpty() && !retryPending) return;
                com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo == null) {
                    return;
                }
                selectedTrack = null;
                // If several renderers qualify, the last non-empty video renderer wins.
                for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                    TrackGroupArray track = mappedTrackInfo.getTrackGroups(i);
                    if (track.length != 0 && exoPlayer.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                        trackGroupIndex = i;
                        selectedTrack = track;
                    }
                }
                if (selectedTrack != null) {
                    // Only the first track group's formats become labels, in track order. That
                    // keeps label index k+1 in line with track k for selectQuality.
                    TrackGroup formats = selectedTrack.get(0);
                    if (formats == null || formats.length == 0) return;
                    qualityLabels.clear();
                    for (int fIndex = 0; fIndex < formats.length; ++fIndex) {
                        Format format = formats.getFormat(fIndex);
                        String q = getQualityLabel(format);
                        qualityLabels.add(q);
                        Log.e("LIVEQ", q);
                    }
                }
                if (selectedTrack != null && qualityLabels.size() > 0)
                    qualityLabels.add(0, "Auto");


                if (playerController != null)
                    playerController.setQualityEnabled(!qualityLabels.isEmpty());

                // On restricted devices with at least two real qualities, the second-to-last label
                // is forced briefly. The code then returns to "Auto" after 1700 ms.
                if (HlsConfig.isHlsQualityRestricted(getActivity())) {
                    if (qualityLabels.size() > 2) {
                        selectQuality(qualityLabels.size() - 2);
                        new Handler().postDelayed(() -> selectQuality(qualityLabels.indexOf("Auto")), 1700);
                    }
                } else {
                    if (retryPending && video.hasLiveStream()) {
                        // With no labels yet the retry stays pending until a track change brings
                        // them.
                        if (qualityLabels.isEmpty()) return;
                        // After a retry, the live stream re-applies the quality chosen before the
                        // error, then clears the error state.
                        selectQuality(selectedQualityIndex);
                        playerController.updateQualityIcon(qualityLabels.get(selectedQualityIndex), true);
                        resetErrorState();
                    } else if (video.hasLiveStream()) {
                        clampQualityIndex();
                        // Without labels, the clamp gives -1 and the quality icon is left
                        // unchanged.
                        if (selectedQualityIndex < 0) return;
                        playerController.updateQualityIcon(qualityLabels.get(selectedQualityIndex), true);
                    }
                }
            }
        });
    }

    /**
     * Orientation data is fetched on the network executor, and this fragment receives the result
     * in onOrientationsLoaded. Without a URL, rotation is reset to zero.
     */
    protected void loadOrientations() {
        if (!video.urlOrientations.isEmpty()) {
            orientationLoader = new OrientationLoader(video.urlOrientations);
            orientationLoader.setListener(this);
            NetworkExecutor.execute(orientationLoader);
        } else {
            videoView.setVideoRotation(0);
        }
    }

    @Override
    protected void releasePlayer() {
        super.releasePlayer();
        if (commentLoader != null) commentLoader.stop();
        // Also releases the countdown presenter, so it is stopped whenever the player is rebuilt.
        videoLoader.release();
    }

    @Override
    public void onOrientationsLoaded(List<OrientationMessage> orientations) {
        // Adds the orientation markers to the progress ticker. Recorded videos also send the
        // ticker its 1001 message here, while live streams send it from onVideoSizeChanged.
        progressTicker.addMarkers(orientations);
        if (!video.hasLiveStream()) {
            progressTicker.sendEmptyMessage(1001);
        }
    }

}
