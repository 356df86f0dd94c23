package ru.ok.androidtv.playbackcontrols;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.leanback.widget.c1;
import androidx.leanback.widget.h1;
import androidx.leanback.widget.k1;
import androidx.leanback.widget.r0;
import androidx.leanback.widget.x0;
import androidx.leanback.widget.y0;
import androidx.leanback.widget.z0;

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
public class PlaybackControlsGlue extends d.j.r.d_2<BasePlayer> {

    /**
     * Step for both seek directions: 10 seconds, i.e. 10_000 ms added to or taken from the current
     * position.
     */
    private static final long SEEK_STEP_MILLIS = TimeUnit.SECONDS.toMillis(10);

    private Video video;
    protected Context context;
    protected y0 rowPresenter;

    private PlaybackListener listener;

    private x0.i_2 likeAction;
    private x0.g_2 skipPreviousAction;
    private x0.f_2 skipNextAction;
    private x0.a fastForwardAction;
    private x0.e_2 rewindAction;
    private PlaybackControls.WatchLaterAction watchLaterAction;
    private PlaybackControls.SettingsAction qualityAction;
    private PlaybackControls.CommentsAction chatAction;
    private PlaybackControls.PlaybackActions playPauseAction;

    /**
     * Every call into this listener is guarded by a null check. While it is null, clicks, seeks
     * and next/previous do nothing, and it can be swapped later through setListener.
     */
    public interface PlaybackListener {

        // player control callbacks
        void onSeek(int newPosition);

        void onNext();

        void onPrevious();

        // view controls callbacks
        void onPauseClicked();

        void onChatToggled();

        void onQualityClicked();
    }

    /**
     * Actions are matched by identity against the instances built in initActions, so these fields
     * must not be replaced after the presenter is bound.
     */
    private void dispatchAction(androidx.leanback.widget.b action) {
        if (action == playPauseAction) {
            onPauseClick();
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
        } else if (action instanceof x0.b) {
            x0.b multiAction = (x0.b) action;
            multiAction.m();
            refreshAction(multiAction, (androidx.leanback.widget.c_2) m().m());
        }
    }

    /**
     * Reads video.liked and video.inWatchLater, so video must already be set and non-null. The
     * constructor assigns it first.
     */
    private void initActions() {
        playPauseAction = new PlaybackControls.PlaybackActions(context);

        skipPreviousAction = new x0.g_2(context);
        skipNextAction = new x0.f_2(context);

        fastForwardAction = new x0.a(context);

        rewindAction = new x0.e_2(context);


        likeAction = new x0.i_2(context);
        likeAction.n(new Drawable[]{
                context.getDrawable(R.drawable.ic_klass),
                context.getDrawable(R.drawable.ic_klass_off)
        });
        // 0 when liked, 1 otherwise; toggleFavorite treats state 1 as "not liked" and adds the
        // like.
        likeAction.o(video.liked ? 0 : 1);

        watchLaterAction = new PlaybackControls.WatchLaterAction(context);
        // Same convention as the like action: state 1 means not in watch later.
        watchLaterAction.o(video.inWatchLater ? 0 : 1);

        qualityAction = new PlaybackControls.SettingsAction(context);

        chatAction = new PlaybackControls.CommentsAction(context);

        playPauseAction.o(1);
    }

    /**
     * Does nothing when there is no adapter or the action is not in it (a negative index).
     */
    private void refreshAction(x0.b multiAction, androidx.leanback.widget.c_2 adapter) {
        if (adapter == null) {
            return;
        }
        final int indexOf = adapter.s(multiAction);
        if (indexOf >= 0) {
            adapter.t(indexOf, 1);
        }
    }

    @Override
    protected void e(d.j.r.c_2 host) {
        super.e(host);

        // Keeps a presenter that is already present rather than building a new one.
        if (rowPresenter == null) {
            rowPresenter = B();
        }

        X(new z0());
    }

    private void toggleWatchLater() {
        // The screen is logged as live or replay depending on the video, before the state flips.
        StatsLogger.logScreenAction(video.isLive() ? Screen.live_player : Screen.replay_player, EventType.watch_later.name());
        // State 1 means not yet in watch later, so this branch adds it and switches to 0. The icon
        // is refreshed after either branch.
        if (watchLaterAction.l() == 1) {
            watchLaterAction.o(0);
            VideoApi.setWatchLater(String.valueOf(video.id), true).c();
            Toast.makeText(b(), R.string.added_to_watch_later, Toast.LENGTH_SHORT).show();
            StatsLogger.logWatchLaterAdded(video.getStatsData());
        } else {
            watchLaterAction.o(1);
            VideoApi.setWatchLater(String.valueOf(video.id), false).c();
            Toast.makeText(b(), R.string.removed_from_watch_later, Toast.LENGTH_SHORT).show();
            StatsLogger.logWatchLaterRemoved(video.getStatsData());
        }
        ((TransportRowPresenter) p()).setWatchLaterIcon(watchLaterAction);
    }

    /**
     * Sends video.likeId, not video.id as toggleWatchLater does.
     */
    private void toggleFavorite() {
        if (likeAction.l() == 1) {
            StatsLogger.logLikeAdded(video.getStatsData());
            likeAction.o(0);
            VideoApi.setLiked(video.likeId, true).c();
            Toast.makeText(b(), R.string.added_to_favorites, Toast.LENGTH_SHORT).show();
        } else {
            StatsLogger.logLikeRemoved(video.getStatsData());
            likeAction.o(1);
            VideoApi.setLiked(video.likeId, false).c();
            Toast.makeText(b(), R.string.removed_from_favorites, Toast.LENGTH_SHORT).show();
        }
        ((TransportRowPresenter) p()).setLikeIcon(likeAction);
    }

    private void onQualityClick() {
        if (listener != null) {
            listener.onQualityClicked();
        }
    }

    /**
     * Without a listener even the icon is left unchanged. State 1 is set before the listener is
     * told.
     */
    private void onPauseClick() {
        if (listener != null) {
            playPauseAction.o(1);
            ((TransportRowPresenter) p()).setPlayPauseIcon(playPauseAction);
            listener.onPauseClicked();
        }
    }

    /**
     * The play/pause action is handled here only in state 2, the value set by setPlaybackBusy. In
     * states 0 and 1 it goes to super.a. The skip actions are not listed, so they always go to
     * super.a.
     */
    private boolean isControlAction(androidx.leanback.widget.b action) {
        if (action == playPauseAction) {
            return playPauseAction.l() == 2;
        }

        return action == playPauseAction
                || action == rewindAction
                || action == fastForwardAction
                || action == watchLaterAction
                || action == qualityAction
                || action == likeAction
                || action == chatAction;
    }

    @Override
    protected void F() {
        super.F();
    }

    @Override
    protected void A(androidx.leanback.widget.c_2 adapter) {

    }

    @Override
    protected y0 B() {

        final androidx.leanback.widget.a descPresenter = new androidx.leanback.widget.a() {

            @Override
            protected void k(androidx.leanback.widget.a.a_2 holder, Object item) {
                d.j.r.a row = (d.j.r.a) item;
                // 10 dp top padding on the first text view.
                holder.f().setPadding(0, (int) ViewUtils.dpToPx(10), 0, 0);
                holder.f().setText(row.s());
                holder.e().setText(row.r());
            }
        };

        TransportRowPresenter newPresenter = new TransportRowPresenter() {

            @Override
            protected void C(k1.b viewHolder) {
                viewHolder.u(null);
            }

            @Override
            protected void w(k1.b viewHolder, Object item) {
                super.w(viewHolder, item);

                TransportRowPresenter.ViewHolder holder = (TransportRowPresenter.ViewHolder) viewHolder;

                // The button id is read from the clicked view's parent, which must be a
                // FrameLayout or the cast throws. An unlisted id leaves action null and the click
                // is ignored. Matches go through a(), so isControlAction still decides who handles
                // them.
                View.OnClickListener buttonsClickListener = v -> {
                    ViewParent parent = v.getParent();
                    androidx.leanback.widget.b action = null;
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
                        PlaybackControlsGlue.this.a(action);
                    }
                };

                holder.Q.setOnClickListener(buttonsClickListener);
                ru.ok.androidtv.R.setOnClickListener(buttonsClickListener);
                holder.S.setOnClickListener(buttonsClickListener);
                holder.U.setOnClickListener(buttonsClickListener);
                holder.T.setOnClickListener(buttonsClickListener);
                holder.O.setOnClickListener(buttonsClickListener);
                holder.P.setOnClickListener(buttonsClickListener);

                // When this check fails, four views are hidden. INVISIBLE keeps their layout
                // space, GONE releases it.
                if (!ru.ok.android.sdk.a.k().n(PlaybackControlsGlue.this.b())) {
                    holder.T.setVisibility(View.INVISIBLE);
                    holder.P.setVisibility(View.GONE);
                    holder.W.setVisibility(View.GONE);
                    holder.Y.setVisibility(View.INVISIBLE);
                }

                View progress = holder.n.findViewById(R.id.playback_progress);
                progress.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Handled keys return true on both key down and key up, so neither reaches
                        // default focus handling. Seeking happens only on ACTION_DOWN, and a held
                        // key repeats it 10 s at a time. Any other key returns false.
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                ru.ok.androidtv.R.requestFocus(View.FOCUS_DOWN);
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

                viewHolder.u(PlaybackControlsGlue.this);
                viewHolder.s(new r0() {
                    @Override
                    public void a(c1.a itemViewHolder, Object item, k1.b rowViewHolder, h1 row) {
                        f.d.a.f_2.c("onItemClicked");
                    }
                });

                // Live streams hide the progress row. Replays show the a0 view only when there is
                // chat, so video.chat must be non-null for replays.
                if (video.isLive()) {
                    holder.n.findViewById(R.id.llProgressContainer).setVisibility(View.GONE);
                    holder.I.setVisibility(View.GONE);
                    holder.a0.setVisibility(View.VISIBLE);
                } else {
                    holder.n.findViewById(R.id.llProgressContainer).setVisibility(View.VISIBLE);
                    holder.I.setVisibility(View.VISIBLE);
                    holder.a0.setVisibility(video.chat.isEmpty() ? View.GONE : View.VISIBLE);
                }

                ViewGroup qualityGroup = (ViewGroup) holder.n.findViewById(R.id.btnQuality);
                if (video.hasFixedQuality()) {
                    qualityGroup.setVisibility(View.GONE);
                } else {
                    qualityGroup.setVisibility(View.VISIBLE);
                }
                // Rebinding builds fresh views. This reapplies the current action states so
                // changes made while unbound are shown.
                syncControls();
            }

            public void syncControls() {
                setLikeIcon(likeAction);
                setQualityIcon(qualityAction);
                setPlayPauseIcon(playPauseAction);
                setChatIcon(chatAction);
                setWatchLaterIcon(watchLaterAction);
            }
        };

        newPresenter.P(descPresenter);

        return newPresenter;
    }

    @Override
    public void a(androidx.leanback.widget.b action) {
        // Intercepts the actions listed in isControlAction; everything else keeps the base
        // behaviour.
        if (isControlAction(action)) {
            dispatchAction(action);
            return;
        }
        super.a(action);
    }

    public void seekForward() {
        // Seeking is ignored without a listener, video or q().
        if (listener == null || video == null || q() == null) {
            return;
        }
        if (u() && o() > -1) {
            // The target is clamped to o(): at 95_000 with a bound of 100_000 it becomes 100_000,
            // not 105_000. The int cast keeps positions up to about 24.8 days in ms.
            long newPos = n() + SEEK_STEP_MILLIS;
            if (newPos > o()) {
                newPos = o();
            }
            q().m(newPos);
            listener.onSeek((int) newPos);
        }
    }

    protected void toggleChat() {
        // The state flips and is logged even without a listener. Only the listener call and the
        // icon refresh need one.
        if (chatAction.l() == 1) {
            StatsLogger.logAction("show_chat");
            chatAction.o(0);
        } else {
            StatsLogger.logAction("hide_chat");
            chatAction.o(1);
        }
        if (listener != null) {
            listener.onChatToggled();
            ((TransportRowPresenter) p()).setChatIcon(chatAction);
        }
    }

    /**
     * Null until e() assigns it. Every ((TransportRowPresenter) p()) call in this class
     * dereferences the result.
     */
    @Override
    public y0 p() {
        return rowPresenter;
    }

    public void togglePlayPause() {
        if (t()) {
            L();
        } else {
            M();
        }
    }

    public void setPlaybackBusy() {
        // State 2 makes isControlAction route the play/pause button to onPauseClick instead of
        // super.a.
        playPauseAction.o(2);
        ((TransportRowPresenter) p()).setPlayPauseIcon(playPauseAction);
    }

    @Override
    public void L() {
        super.L();
        // State 0 is set only after the base call returns. M() below does the same with state 1.
        playPauseAction.o(0);
        ((TransportRowPresenter) p()).setPlayPauseIcon(playPauseAction);
    }

    @Override
    public void M() {
        super.M();
        playPauseAction.o(1);
        ((TransportRowPresenter) p()).setPlayPauseIcon(playPauseAction);
    }

    public void seekBackward() {
        if (listener == null || video == null || q() == null) {
            return;
        }
        if (u()) {
            // Clamped at 0: from 4_000 the target is 0, not -6_000. Unlike seekForward, o() is not
            // consulted.
            long newPos = n() - SEEK_STEP_MILLIS;
            if (newPos < 0) {
                newPos = 0;
            }
            q().m(newPos);
            listener.onSeek((int) newPos);
        }
    }

    @Override
    public void N() {
        if (listener != null) {
            listener.onNext();
        }
    }

    @Override
    public void v() {
        if (listener != null) {
            listener.onPrevious();
        }
    }

    public PlaybackControlsGlue(Context context, BasePlayer playerAdapter, PlaybackListener listener, Video stream) {
        // context and video are assigned before initActions, which reads both.
        super(context, playerAdapter);
        this.context = context;
        video = stream;
        this.listener = listener;

        initActions();
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * On the first occurrence qualityName must be a bare number such as "1080", or parseInt throws
     * NumberFormatException. Later calls expect names such as "1080p", and unlisted names keep
     * ic_settings_48. "Auto" matches in any case. A null name throws.
     */
    public void updateQualityIcon(String qualityName, boolean isFirstTimeOccurrence) {
        Drawable iconDrawable = b().getDrawable(R.drawable.ic_settings_48);
        if (qualityName.equalsIgnoreCase("Auto")) {
            iconDrawable = b().getDrawable(R.drawable.ic_settings_auto);
        } else {
            if (isFirstTimeOccurrence) {
                int qualityInt = Integer.parseInt(qualityName);
                // Numeric bands: below 720, 720–1079, 1080–1439, 1440–2159, then 2160 and up. For
                // example 1200 gets the fhd icon.
                if (qualityInt < 720) {
                    iconDrawable = b().getDrawable(R.drawable.ic_settings_48);
                } else if (qualityInt >= 720 && qualityInt < 1080) {
                    iconDrawable = b().getDrawable(R.drawable.ic_settings_hd);
                } else if (qualityInt >= 1080 && qualityInt < 1440) {
                    iconDrawable = b().getDrawable(R.drawable.ic_settings_fhd);
                } else if (qualityInt >= 1440 && qualityInt < 2160) {
                    iconDrawable = b().getDrawable(R.drawable.ic_settings_qhd);
                } else if (qualityInt >= 2160) {
                    iconDrawable = b().getDrawable(R.drawable.ic_settings_4k);
                }
            } else {
                switch (qualityName) {
                    case "2160p":
                        iconDrawable = b().getDrawable(R.drawable.ic_settings_4k);
                        break;
                    case "1440p":
                        iconDrawable = b().getDrawable(R.drawable.ic_settings_qhd);
                        break;
                    case "1080p":
                        iconDrawable = b().getDrawable(R.drawable.ic_settings_fhd);
                        break;
                    case "720p":
                        iconDrawable = b().getDrawable(R.drawable.ic_settings_hd);
                        break;
                    case "480p":
                    case "360p":
                        iconDrawable = b().getDrawable(R.drawable.ic_settings_48);
                        break;
                }
            }

        }
        // The drawable is stored on the action first, then the presenter redraws from it.
        qualityAction.g(iconDrawable);
        ((TransportRowPresenter) p()).setQualityIcon(qualityAction);
    }

    public void setControlsVisible(boolean isShown) {
        ((TransportRowPresenter) p()).setControlsShown(isShown);
    }
}
