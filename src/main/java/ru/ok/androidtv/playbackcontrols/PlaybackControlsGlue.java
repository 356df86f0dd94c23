/*
 * Runs playback controls for a BasePlayer through leanback's transport glue and binds them to a
 * custom TransportRowPresenter row with play/pause, skip, like, watch-later, chat and quality
 * buttons. The constructor builds the actions from the Video's flags, onAttachedToHost creates the
 * presenter, and each row bind wires the buttons and progress-bar keys back into onActionClicked
 * and the seek methods. onActionClicked uses isControlAction to choose between local handlers in
 * dispatchAction and the base glue. Local handlers flip an action's index, call VideoApi or
 * StatsLogger and push the new state to the presenter's icons, while seeks, track changes, retry,
 * chat and quality events go to an optional PlaybackListener.
 */
package ru.ok.androidtv.playbackcontrols;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackRowPresenter;
import androidx.leanback.widget.PlaybackSeekDataProvider;

import java.util.concurrent.TimeUnit;

import ru.ok.androidtv.R;
import ru.ok.androidtv.analytics.EventType;
import ru.ok.androidtv.analytics.Screen;
import ru.ok.androidtv.analytics.StatsLogger;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.playback.BasePlayer;
import ru.ok.androidtv.playback.PlaybackControls;
import ru.ok.androidtv.util.ViewUtils;

/**
 * Playback controls glue with like, watch later, chat and quality actions.
 */
public class PlaybackControlsGlue extends androidx.leanback.media.PlaybackTransportControlGlue<BasePlayer> {

    /**
     * Each seekForward or seekBackward call moves the position by this step of 10_000 ms.
     */
    private static final long SEEK_STEP_MILLIS = TimeUnit.SECONDS.toMillis(10);

    /**
     * initActions reads wasLiked and addedToWatchLater from this during construction, so the Video
     * passed in must be non-null. The row bind and the toggles also dereference it, and only the
     * seek methods check it for null.
     */
    private Video video;
    protected Context context;
    /**
     * Created once, on the first onAttachedToHost, and kept for later attaches.
     */
    protected PlaybackRowPresenter rowPresenter;

    /**
     * May be null. Seeks, retry, next, previous and quality clicks then do nothing, and toggleChat
     * still flips and logs the chat index but skips the callback and the icon update.
     */
    private PlaybackListener listener;

    /**
     * These action fields are compared by identity in dispatchAction, isControlAction and the
     * row's click listener, so each must stay the instance created in initActions.
     */
    private PlaybackControlsRow.ThumbsUpAction likeAction;
    private PlaybackControlsRow.SkipPreviousAction skipPreviousAction;
    private PlaybackControlsRow.SkipNextAction skipNextAction;
    private PlaybackControlsRow.FastForwardAction fastForwardAction;
    private PlaybackControlsRow.RewindAction rewindAction;
    private PlaybackControls.WatchLaterAction watchLaterAction;
    private PlaybackControls.SettingsAction qualityAction;
    private PlaybackControls.CommentsAction chatAction;
    private PlaybackControls.PlaybackActions playPauseAction;

    /**
     * Receives the events that the glue passes on instead of handling itself. Every call site
     * checks for a null listener first.
     */
    public interface PlaybackListener {

        // player control callbacks
        void onSeek(int newPosition);

        void onNext();

        void onPrevious();

        // view controls callbacks
        void onRetryClicked();

        void onChatToggled();

        void onQualityClicked();
    }

    /**
     * Reached from onActionClicked only when isControlAction returns true, so the play/pause
     * branch runs only in index 2, where it starts a retry instead of toggling playback.
     */
    private void dispatchAction(androidx.leanback.widget.Action action) {
        if (action == playPauseAction) {
            onRetryClick();
        } else if (action == rewindAction) {
            seekBackward();
        } else if (action == fastForwardAction) {
            seekForward();
        } else if (action == likeAction) {
            toggleFavorite();
        } else if (action == watchLaterAction) {
            toggleWatchLater();
        } else if (action == qualityAction) {
            onQualityClick();
        } else if (action == chatAction) {
            toggleChat();
        } else if (action instanceof PlaybackControlsRow.MultiAction) {
            PlaybackControlsRow.MultiAction multiAction = (PlaybackControlsRow.MultiAction) action;
            multiAction.nextIndex();
            refreshAction(multiAction, (androidx.leanback.widget.ArrayObjectAdapter) getControlsRow().getPrimaryActionsAdapter());
        }
    }

    /**
     * Called once from the constructor, after video is assigned. The skip actions are created here
     * but are reached only through the row's button listener, because onCreatePrimaryActions adds
     * nothing to the adapter.
     */
    private void initActions() {
        playPauseAction = new PlaybackControls.PlaybackActions(context);

        skipPreviousAction = new PlaybackControlsRow.SkipPreviousAction(context);
        skipNextAction = new PlaybackControlsRow.SkipNextAction(context);

        fastForwardAction = new PlaybackControlsRow.FastForwardAction(context);

        rewindAction = new PlaybackControlsRow.RewindAction(context);


        likeAction = new PlaybackControlsRow.ThumbsUpAction(context);
        likeAction.setDrawables(new Drawable[]{
                context.getDrawable(R.drawable.ic_klass),
                context.getDrawable(R.drawable.ic_klass_off)
        });
        // Index 0, the ic_klass drawable, marks a liked video. This matches toggleFavorite, which
        // sends a like when it leaves index 1.
        likeAction.setIndex(video.wasLiked ? 0 : 1);

        watchLaterAction = new PlaybackControls.WatchLaterAction(context);
        // Same convention as like: index 0 means the video is already in watch later.
        watchLaterAction.setIndex(video.addedToWatchLater ? 0 : 1);

        qualityAction = new PlaybackControls.SettingsAction(context);

        chatAction = new PlaybackControls.CommentsAction(context);

        // Starts in index 1, the same index play() sets, so isControlAction sends the first
        // play/pause click to the base glue.
        playPauseAction.setIndex(1);
    }

    /**
     * Notifies only the adapter position that holds this action, so just that item is rebound. A
     * null adapter, or an action that is not in it, leaves nothing to refresh.
     */
    private void refreshAction(PlaybackControlsRow.MultiAction multiAction, androidx.leanback.widget.ArrayObjectAdapter adapter) {
        if (adapter == null) {
            return;
        }
        final int indexOf = adapter.indexOf(multiAction);
        if (indexOf >= 0) {
            adapter.notifyArrayItemRangeChanged(indexOf, 1);
        }
    }

    /**
     * Only the first attach creates the presenter. After that, the casts to TransportRowPresenter
     * in this class have an object to work on. A new PlaybackSeekDataProvider is set on every
     * attach.
     */
    @Override
    protected void onAttachedToHost(androidx.leanback.media.PlaybackGlueHost host) {
        super.onAttachedToHost(host);

        if (rowPresenter == null) {
            rowPresenter = onCreateRowPresenter();
        }

        setSeekProvider(new PlaybackSeekDataProvider());
    }

    /**
     * Index 1 means not in the list, so a click sets 0 and sends an add request. Otherwise it sets
     * 1 and sends a removal. The index is set before executeAsync is called and nothing here
     * reverts it. The click is logged against the live or replay screen, depending on
     * hasLiveStream.
     */
    private void toggleWatchLater() {
        StatsLogger.logUiClickOnScreen(video.hasLiveStream() ? Screen.live_player : Screen.replay_player, EventType.watch_later.name());
        if (watchLaterAction.getIndex() == 1) {
            watchLaterAction.setIndex(0);
            VideoApi.buildWatchLaterRequest(String.valueOf(video.id), true).executeAsync();
            Toast.makeText(getContext(), R.string.added_to_watch_later, Toast.LENGTH_SHORT).show();
            StatsLogger.logAddWatchLater(video.getIdString());
        } else {
            watchLaterAction.setIndex(1);
            VideoApi.buildWatchLaterRequest(String.valueOf(video.id), false).executeAsync();
            Toast.makeText(getContext(), R.string.removed_from_watch_later, Toast.LENGTH_SHORT).show();
            StatsLogger.logRemoveWatchLater(video.getIdString());
        }
        ((TransportRowPresenter) getPlaybackRowPresenter()).setWatchLaterIcon(watchLaterAction);
    }

    /**
     * Works like toggleWatchLater but uses video.likeId. Going from index 1 to 0 logs a like and
     * sends true, going from 0 to 1 logs an unlike and sends false, and the like icon is redrawn
     * at the end.
     */
    private void toggleFavorite() {
        if (likeAction.getIndex() == 1) {
            StatsLogger.logLike(video.getIdString());
            likeAction.setIndex(0);
            VideoApi.buildLikeRequest(video.likeId, true).executeAsync();
            Toast.makeText(getContext(), R.string.added_to_favorites, Toast.LENGTH_SHORT).show();
        } else {
            StatsLogger.logUnlike(video.getIdString());
            likeAction.setIndex(1);
            VideoApi.buildLikeRequest(video.likeId, false).executeAsync();
            Toast.makeText(getContext(), R.string.removed_from_favorites, Toast.LENGTH_SHORT).show();
        }
        ((TransportRowPresenter) getPlaybackRowPresenter()).setLikeIcon(likeAction);
    }

    private void onQualityClick() {
        if (listener != null) {
            listener.onQualityClicked();
        }
    }

    /**
     * Without a listener the click does nothing and the button stays in index 2. With one, the
     * button goes back to index 1 before onRetryClicked, so a second click reaches the base glue
     * instead of retrying again.
     */
    private void onRetryClick() {
        if (listener != null) {
            playPauseAction.setIndex(1);
            ((TransportRowPresenter) getPlaybackRowPresenter()).setPlayPauseIcon(playPauseAction);
            listener.onRetryClicked();
        }
    }

    /**
     * The play/pause action is handled here only in state 2, the value set by showRetry. In
     * states 0 and 1 it goes to super.onActionClicked. The skip actions are not listed, so they always go to
     * super.onActionClicked.
     */
    private boolean isControlAction(androidx.leanback.widget.Action action) {
        if (action == playPauseAction) {
            return playPauseAction.getIndex() == 2;
        }

        // Rewind and fast forward are handled locally, so they move by SEEK_STEP_MILLIS through
        // seekBackward and seekForward rather than the base glue's seeking.
        return action == playPauseAction
                || action == rewindAction
                || action == fastForwardAction
                || action == watchLaterAction
                || action == qualityAction
                || action == likeAction
                || action == chatAction;
    }

    @Override
    protected void onPlayStateChanged() {
        super.onPlayStateChanged();
    }

    /**
     * The primary actions adapter stays empty. The row's buttons are wired directly in
     * onBindRowViewHolder instead.
     */
    @Override
    protected void onCreatePrimaryActions(androidx.leanback.widget.ArrayObjectAdapter adapter) {

    }

    /**
     * Builds a TransportRowPresenter. Its description shows the bound glue's title and subtitle,
     * and its bind step wires buttons, keys and visibility to this glue's actions and current
     * video.
     */
    @Override
    protected PlaybackRowPresenter onCreateRowPresenter() {

        final androidx.leanback.widget.AbstractDetailsDescriptionPresenter descPresenter = new androidx.leanback.widget.AbstractDetailsDescriptionPresenter() {

            @Override
            protected void onBindDescription(androidx.leanback.widget.AbstractDetailsDescriptionPresenter.ViewHolder holder, Object item) {
                // The bound item must be a PlaybackBaseControlGlue, or the cast throws.
                androidx.leanback.media.PlaybackBaseControlGlue row = (androidx.leanback.media.PlaybackBaseControlGlue) item;
                holder.getTitle().setPadding(0, (int) ViewUtils.dpToPx(10), 0, 0);
                holder.getTitle().setText(row.getTitle());
                holder.getSubtitle().setText(row.getSubtitle());
            }
        };

        TransportRowPresenter newPresenter = new TransportRowPresenter() {

            @Override
            protected void onUnbindRowViewHolder(RowPresenter.ViewHolder viewHolder) {
                // Clears the key listener that the bind step set to this glue.
                viewHolder.setOnKeyListener(null);
            }

            @Override
            protected void onBindRowViewHolder(RowPresenter.ViewHolder viewHolder, Object item) {
                super.onBindRowViewHolder(viewHolder, item);

                TransportRowPresenter.ViewHolder holder = (TransportRowPresenter.ViewHolder) viewHolder;

                // The button id is read from the clicked view's parent, which must be a
                // FrameLayout or the cast throws. An unlisted id leaves action null and the click
                // is ignored. Matches go through onActionClicked, so isControlAction still decides who handles
                // them.
                View.OnClickListener buttonsClickListener = v -> {
                    ViewParent parent = v.getParent();
                    androidx.leanback.widget.Action action = null;
                    switch (((FrameLayout) parent).getId()) {
                        case R.id.btnPause:
                            action = playPauseAction;
                            break;
                        case R.id.btnSkipPrev:
                            action = skipPreviousAction;
                            break;
                        case R.id.btnSkipNext:
                            action = skipNextAction;
                            break;
                        case R.id.btnWatchLater:
                            action = watchLaterAction;
                            break;
                        case R.id.btnLike:
                            action = likeAction;
                            break;
                        case R.id.btnCommentSwitch:
                            action = chatAction;
                            break;
                        case R.id.btnQuality:
                            action = qualityAction;
                            break;
                    }

                    if (action != null) {
                        PlaybackControlsGlue.this.onActionClicked(action);
                    }
                };

                holder.skipPrevButton.setOnClickListener(buttonsClickListener);
                holder.playPauseButton.setOnClickListener(buttonsClickListener);
                holder.skipNextButton.setOnClickListener(buttonsClickListener);
                holder.commentButton.setOnClickListener(buttonsClickListener);
                holder.watchLaterButton.setOnClickListener(buttonsClickListener);
                holder.qualityButton.setOnClickListener(buttonsClickListener);
                holder.likeButton.setOnClickListener(buttonsClickListener);

                // When ru.ok.android.sdk.a.k().n returns false for this context, the like and
                // watch-later controls are hidden. Watch later uses INVISIBLE and keeps its layout
                // space, while like uses GONE and gives its space up.
                if (!ru.ok.android.sdk.a.k().n(PlaybackControlsGlue.this.getContext())) {
                    holder.watchLaterButton.setVisibility(View.INVISIBLE);
                    holder.likeButton.setVisibility(View.GONE);
                    holder.likeIcon.setVisibility(View.GONE);
                    holder.watchLaterIcon.setVisibility(View.INVISIBLE);
                }

                // The row layout must contain playback_progress, or the setOnKeyListener call
                // below throws.
                View progress = holder.view.findViewById(R.id.playback_progress);
                // Down moves focus to play/pause. Plus, right and fast-forward seek forward, and
                // minus, left and rewind seek backward. Seeks run only on ACTION_DOWN, so a held
                // key seeks another 10 s on each repeated down event, and the matching ACTION_UP
                // is still consumed by returning true. Any other key returns false and goes on to
                // default handling.
                progress.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                holder.playPauseButton.requestFocus(View.FOCUS_DOWN);
                                return true;
                            case KeyEvent.KEYCODE_PLUS:
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    PlaybackControlsGlue.this.seekForward();
                                }
                                return true;
                            case KeyEvent.KEYCODE_MINUS:
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                            case KeyEvent.KEYCODE_MEDIA_REWIND:
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    PlaybackControlsGlue.this.seekBackward();
                                }
                                return true;
                        }
                        return false;
                    }
                });

                // The glue itself receives the row's key events.
                viewHolder.setOnKeyListener(PlaybackControlsGlue.this);
                viewHolder.setOnItemViewClickedListener(new OnItemViewClickedListener() {
                    @Override
                    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                        com.orhanobut.logger.Logger.d("onItemClicked");
                    }
                });

                // Live streams hide the progress row. Replays show the commentSwitch view only when there is
                // chat, so video.chat must be non-null for replays.
                if (video.hasLiveStream()) {
                    holder.view.findViewById(R.id.llProgressContainer).setVisibility(View.GONE);
                    holder.thumbnail.setVisibility(View.GONE);
                    holder.commentSwitch.setVisibility(View.VISIBLE);
                } else {
                    holder.view.findViewById(R.id.llProgressContainer).setVisibility(View.VISIBLE);
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    holder.commentSwitch.setVisibility(video.urlChatArchive.isEmpty() ? View.GONE : View.VISIBLE);
                }

                ViewGroup qualityGroup = holder.view.findViewById(R.id.btnQuality);
                // The quality button is hidden only for a replay with a single quality. Live
                // streams always show it.
                if (!video.hasLiveStream() && !ru.ok.androidtv.util.VideoQualities.hasMultipleQualities(video)) {
                    qualityGroup.setVisibility(View.GONE);
                } else {
                    qualityGroup.setVisibility(View.VISIBLE);
                }
                // Pushes each action's current index to its icon, so a rebound row shows states
                // that changed while it was unbound, for example through pause() or a toggle.
                syncControls();
            }

            public void syncControls() {
                setLikeIcon(likeAction);
                setQualityIcon(qualityAction);
                setPlayPauseIcon(playPauseAction);
                setCommentIcon(chatAction);
                setWatchLaterIcon(watchLaterAction);
            }
        };

        newPresenter.setDescriptionPresenter(descPresenter);

        return newPresenter;
    }

    /**
     * Local handling and the base glue exclude each other: an action that isControlAction accepts
     * never reaches super.onActionClicked.
     */
    @Override
    public void onActionClicked(androidx.leanback.widget.Action action) {
        if (isControlAction(action)) {
            dispatchAction(action);
            return;
        }
        super.onActionClicked(action);
    }

    public void seekForward() {
        // Seeking is ignored without a listener, video or getPlayerAdapter().
        if (listener == null || video == null || getPlayerAdapter() == null) {
            return;
        }
        // A duration of -1 or less skips the seek, so a forward seek always has a non-negative
        // bound to clamp against.
        if (isPrepared() && getDuration() > -1) {
            // The target is clamped to getDuration(): at 95_000 with a bound of 100_000 it becomes 100_000,
            // not 105_000. The int cast keeps positions up to about 24.8 days in ms.
            long newPos = getCurrentPosition() + SEEK_STEP_MILLIS;
            if (newPos > getDuration()) {
                newPos = getDuration();
            }
            // The adapter seeks first, and then the listener gets the same clamped position.
            getPlayerAdapter().seekTo(newPos);
            listener.onSeek((int) newPos);
        }
    }

    /**
     * Index 1 means the chat is hidden, so a click logs show_chat and sets 0. Otherwise it logs
     * hide_chat and sets 1.
     */
    protected void toggleChat() {
        if (chatAction.getIndex() == 1) {
            StatsLogger.logUiClick("show_chat");
            chatAction.setIndex(0);
        } else {
            StatsLogger.logUiClick("hide_chat");
            chatAction.setIndex(1);
        }
        if (listener != null) {
            listener.onChatToggled();
            ((TransportRowPresenter) getPlaybackRowPresenter()).setCommentIcon(chatAction);
        }
    }

    /**
     * Null until onAttachedToHost assigns it. Every ((TransportRowPresenter) getPlaybackRowPresenter()) call in this class
     * dereferences the result.
     */
    @Override
    public PlaybackRowPresenter getPlaybackRowPresenter() {
        return rowPresenter;
    }

    /**
     * Goes through the overridden pause and play, so the play/pause icon follows the change. An
     * index of 2 is replaced whichever branch runs.
     */
    public void togglePlayPause() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void showRetry() {
        // State 2 makes isControlAction route the play/pause button to onRetryClick instead of
        // super.onActionClicked.
        playPauseAction.setIndex(2);
        ((TransportRowPresenter) getPlaybackRowPresenter()).setPlayPauseIcon(playPauseAction);
    }

    @Override
    public void pause() {
        super.pause();
        // State 0 is set only after the base call returns. play() below does the same with state 1.
        playPauseAction.setIndex(0);
        ((TransportRowPresenter) getPlaybackRowPresenter()).setPlayPauseIcon(playPauseAction);
    }

    @Override
    public void play() {
        super.play();
        playPauseAction.setIndex(1);
        ((TransportRowPresenter) getPlaybackRowPresenter()).setPlayPauseIcon(playPauseAction);
    }

    public void seekBackward() {
        if (listener == null || video == null || getPlayerAdapter() == null) {
            return;
        }
        if (isPrepared()) {
            // Clamped at 0: from 4_000 the target is 0, not -6_000. Unlike seekForward, getDuration() is not
            // consulted.
            long newPos = getCurrentPosition() - SEEK_STEP_MILLIS;
            if (newPos < 0) {
                newPos = 0;
            }
            getPlayerAdapter().seekTo(newPos);
            listener.onSeek((int) newPos);
        }
    }

    /**
     * Track changes are left to the listener. Without one, this does nothing.
     */
    @Override
    public void next() {
        if (listener != null) {
            listener.onNext();
        }
    }

    @Override
    public void previous() {
        if (listener != null) {
            listener.onPrevious();
        }
    }

    /**
     * initActions runs last because it reads video and context, so stream must be non-null by
     * then.
     */
    public PlaybackControlsGlue(Context context, BasePlayer playerAdapter, PlaybackListener listener, Video stream) {
        super(context, playerAdapter);
        this.context = context;
        video = stream;
        this.listener = listener;

        initActions();
    }

    /**
     * Replaces the listener, and null is allowed. Each later seek and callback checks the field
     * when it is called.
     */
    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * With isHeight qualityName must be a bare number such as "1080", or parseInt throws
     * NumberFormatException. Without it names such as "1080p" are expected, and unlisted names keep
     * ic_settings_48. "Auto" matches in any case. A null name throws.
     */
    public void updateQualityIcon(String qualityName, boolean isHeight) {
        Drawable iconDrawable = getContext().getDrawable(R.drawable.ic_settings_48);
        if (qualityName.equalsIgnoreCase("Auto")) {
            iconDrawable = getContext().getDrawable(R.drawable.ic_settings_auto);
        } else {
            if (isHeight) {
                // Example: "1440" falls in 1440 to 2159 and selects ic_settings_qhd, "700" selects
                // ic_settings_48, and "4320" selects ic_settings_4k.
                int qualityInt = Integer.parseInt(qualityName);
                if (qualityInt < 720) {
                    iconDrawable = getContext().getDrawable(R.drawable.ic_settings_48);
                } else if (qualityInt >= 720 && qualityInt < 1080) {
                    iconDrawable = getContext().getDrawable(R.drawable.ic_settings_hd);
                } else if (qualityInt >= 1080 && qualityInt < 1440) {
                    iconDrawable = getContext().getDrawable(R.drawable.ic_settings_fhd);
                } else if (qualityInt >= 1440 && qualityInt < 2160) {
                    iconDrawable = getContext().getDrawable(R.drawable.ic_settings_qhd);
                } else if (qualityInt >= 2160) {
                    iconDrawable = getContext().getDrawable(R.drawable.ic_settings_4k);
                }
            } else {
                // Matching is exact and case-sensitive: "1080P" or a bare "1080" matches no case
                // and keeps ic_settings_48.
                switch (qualityName) {
                    case "2160p":
                        iconDrawable = getContext().getDrawable(R.drawable.ic_settings_4k);
                        break;
                    case "1440p":
                        iconDrawable = getContext().getDrawable(R.drawable.ic_settings_qhd);
                        break;
                    case "1080p":
                        iconDrawable = getContext().getDrawable(R.drawable.ic_settings_fhd);
                        break;
                    case "720p":
                        iconDrawable = getContext().getDrawable(R.drawable.ic_settings_hd);
                        break;
                    case "480p":
                    case "360p":
                        iconDrawable = getContext().getDrawable(R.drawable.ic_settings_48);
                        break;
                }
            }

        }
        // The action keeps the new icon, so a later syncControls on rebind shows it as well.
        qualityAction.setIcon(iconDrawable);
        ((TransportRowPresenter) getPlaybackRowPresenter()).setQualityIcon(qualityAction);
    }

    public void setControlsVisible(boolean isShown) {
        ((TransportRowPresenter) getPlaybackRowPresenter()).setControlsShown(isShown);
    }

    /**
     * Only clickability changes here. The button's visibility, which is set during bind, stays as
     * it is.
     */
    public void setQualityEnabled(boolean enabled) {
        ((TransportRowPresenter) getPlaybackRowPresenter()).setQualityClickable(enabled);
    }

    /**
     * Only the field changes. The like and watch-later indexes set from the old video's flags are
     * not recomputed, and button visibility updates only on the next row bind.
     */
    public void setCurrentVideo(Video video) {
        this.video = video;
    }
}
