/*
 * Presents a PlaybackControlsRow as a custom transport row: a seek bar with current and total
 * times, a description dock, and quality, like, skip, play/pause, watch-later and comment buttons.
 * Binding pushes the row's duration, position and buffered values into the ViewHolder and
 * registers its seekCallback so later progress reaches the same update methods. The seek bar works
 * on a 0..Integer.MAX_VALUE scale, with positions given as a fraction of the duration. Key and
 * accessibility events drive seeking: startSeek enters seek mode through the
 * PlaybackSeekUi.Client, seekStep moves by a fraction of the duration or snaps to the provider's
 * seek points, and stopSeek leaves seek mode. The presenter keeps the holder it created last, so
 * the icon and visibility setters act on that holder.
 */
package ru.ok.androidtv.playbackcontrols;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.PlaybackSeekUi;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackRowPresenter;
import androidx.leanback.widget.PlaybackSeekDataProvider;

import java.util.Arrays;

import ru.ok.androidtv.R;
import ru.ok.androidtv.playback.PlaybackControls;
import androidx.leanback.widget.SeekBar;

public class TransportRowPresenter extends PlaybackRowPresenter {

    /**
     * Each seek step is this fraction of the duration; for a 600000 ms video, 0.01 gives 6000 ms.
     */
    float seekFraction = 0.01f;
    Presenter descriptionPresenter;
    /**
     * Holder from the latest createRowViewHolder call, the only one the public setters update.
     */
    private ViewHolder viewHolder;

    /**
     * The row has no header and no selection dimming effect.
     */
    public TransportRowPresenter() {
        setHeaderPresenter(null);
        setSelectEffectEnabled(false);
    }

    public float getSeekFraction() {
        return seekFraction;
    }

    public void setDescriptionPresenter(Presenter descriptionPresenter) {
        this.descriptionPresenter = descriptionPresenter;
    }

    /**
     * Selecting the row reports its selected item to the row's selection listener.
     */
    @Override protected void onRowViewSelected(RowPresenter.ViewHolder holder, boolean selected) {
        // The selected item is dispatched only on selection, not when the row loses selection.
        super.onRowViewSelected(holder, selected);
        if (selected) {
            ((ViewHolder) holder).dispatchItemSelection();
        }
    }

    /**
     * The description holder is unbound and the progress callback detached, so the row stops
     * driving this holder's seek bar and times.
     */
    @Override protected void onUnbindRowViewHolder(RowPresenter.ViewHolder holder) {
        ViewHolder vh = (ViewHolder) holder;
        PlaybackControlsRow row = (PlaybackControlsRow) vh.getRow();
        if (vh.descriptionViewHolder != null) {
            descriptionPresenter.onUnbindViewHolder(vh.descriptionViewHolder);
        }
        row.setOnPlaybackProgressChangedListener(null);
        super.onUnbindRowViewHolder(holder);
    }

    @Override
    public void onReappear(RowPresenter.ViewHolder holder) {
        // When the reappearing row holds focus, focus is moved onto the seek bar.
        final ViewHolder vh = (ViewHolder) holder;
        if (vh.view.hasFocus()) {
            vh.seekBar.requestFocus();
        }
    }

    public void setQualityClickable(boolean value) {
        // This setter and the icon setters below do nothing until createRowViewHolder has created a holder.
        if (viewHolder == null) {
            return;
        }
        viewHolder.qualityButton.setClickable(value);
    }

    public void setControlsShown(boolean shown) {
        if (viewHolder == null) {
            return;
        }
        // INVISIBLE hides the controls but keeps their layout space.
        viewHolder.view.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    public void setCommentIcon(PlaybackControls.CommentsAction commentsAction) {
        if (viewHolder == null) {
            return;
        }
        viewHolder.commentIcon.setImageDrawable(commentsAction.getIcon());
    }

    public void setLikeIcon(PlaybackControlsRow.ThumbsAction likeAction) {
        if (viewHolder == null) {
            return;
        }
        viewHolder.likeIcon.setImageDrawable(likeAction.getIcon());
    }

    public void setPlayPauseIcon(PlaybackControls.PlaybackActions action) {
        if (viewHolder == null) {
            return;
        }
        viewHolder.playPauseIcon.setImageDrawable(action.getIcon());
    }

    public void setQualityIcon(PlaybackControls.SettingsAction action) {
        if (viewHolder == null) {
            return;
        }
        viewHolder.qualityIcon.setImageDrawable(action.getIcon());
    }

    public void setWatchLaterIcon(PlaybackControls.WatchLaterAction action) {
        if (viewHolder == null) {
            return;
        }
        viewHolder.watchLaterIcon.setImageDrawable(action.getIcon());
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.player_transpot_controls_row, parent, false);
        // The descriptionPresenter must be set before this call; otherwise the holder is built
        // without a description view.
        viewHolder = new ViewHolder(view, descriptionPresenter);
        return viewHolder;
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        ViewHolder vh = (ViewHolder) holder;
        PlaybackControlsRow row = (PlaybackControlsRow) vh.getRow();
        // The duration is applied before the position and buffered values because both are scaled
        // against it; the progress callback is registered last, for updates after binding.
        vh.descriptionDock.setVisibility(View.VISIBLE);
        if (vh.descriptionViewHolder != null) {
            descriptionPresenter.onBindViewHolder(vh.descriptionViewHolder, row.getItem());
        }
        vh.updateDuration(row.getDuration());
        vh.updatePosition(row.getCurrentPosition());
        vh.updateBuffered(row.getBufferedPosition());
        row.setOnPlaybackProgressChangedListener(vh.seekCallback);
    }

    @Override
    protected void onRowViewAttachedToWindow(RowPresenter.ViewHolder holder) {
        super.onRowViewAttachedToWindow(holder);
        if (descriptionPresenter != null && ((ViewHolder) holder).descriptionViewHolder != null) {
            descriptionPresenter.onViewAttachedToWindow(((ViewHolder) holder).descriptionViewHolder);
        }
    }

    @Override
    protected void onRowViewDetachedFromWindow(RowPresenter.ViewHolder holder) {
        super.onRowViewDetachedFromWindow(holder);
        if (descriptionPresenter != null && ((ViewHolder) holder).descriptionViewHolder != null) {
            descriptionPresenter.onViewDetachedFromWindow(((ViewHolder) holder).descriptionViewHolder);
        }
    }

    /**
     * Formats milliseconds as m:ss, or h:mm:ss from one hour up; negative input gives "--".
     * Example: 3725000 ms gives 3725 s, 62 min and 1 h, which reduce to 5 s and 2 min, so the text
     * is "1:02:05". 65000 ms gives "1:05", with no padding on the minutes.
     */
    static void formatTime(long ms, StringBuilder sb) {
        // The caller's builder is cleared and reused, so each result replaces the previous text.
        sb.setLength(0);
        if (ms < 0) {
            sb.append("--");
            return;
        }

        long seconds = ms / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        seconds -= 60 * minutes;
        minutes -= 60 * hours;

        if (hours > 0) {
            sb.append(hours)
                    .append(':');

            if (minutes < 10) {
                sb.append('0');
            }
        }
        sb.append(minutes)
                .append(':');

        if (seconds < 10) {
            sb.append('0');
        }
        sb.append(seconds);
    }

    /**
     * Hook called from the seek bar's click listener with this holder.
     */
    protected void onSeekBarClick(ViewHolder vh) {
        // called when the seek bar is clicked
        // default does nothing
    }

    public class ViewHolder extends PlaybackRowPresenter.ViewHolder implements PlaybackSeekUi {
        Resources resources;
        final ImageView thumbnail;
        final ViewGroup descriptionDock;
        final TextView currentTime;
        final TextView totalTime;
        final SeekBar seekBar;
        final Presenter.ViewHolder descriptionViewHolder;
        final View qualityButton;
        final ImageView qualityIcon;
        final View likeButton;
        final ImageView likeIcon;
        final View skipPrevButton;
        final View playPauseButton;
        final ImageView playPauseIcon;
        final View skipNextButton;
        final View watchLaterButton;
        final ImageView watchLaterIcon;
        final View commentSwitch;
        final View commentButton;
        final ImageView commentIcon;

        /**
         * Long.MIN_VALUE makes the first update always count as a change, so the first duration
         * and position are always displayed.
         */
        long duration = Long.MIN_VALUE;
        long position = Long.MIN_VALUE;
        final StringBuilder timeBuilder = new StringBuilder();

        /**
         * True between startSeek and stopSeek; while it is set, updatePosition leaves the seek bar
         * progress alone so the seek position stays on screen.
         */
        boolean seeking;
        /**
         * seekPoints holds the provider's positions, searched with binary search; seekPointIndex
         * counts the leading points that seekStep may use, and 0 means the fraction step is used.
         */
        long[] seekPoints;
        int seekPointIndex;
        PlaybackSeekDataProvider seekProvider;
        PlaybackSeekUi.Client seekClient;
        Presenter.ViewHolder selectedRow;
        Object selectedItem;

        public ViewHolder(View view, Presenter description) {
            super(view);
            resources = view.getResources();
            thumbnail = view.findViewById(R.id.image);
            descriptionDock = view.findViewById(R.id.description_dock);
            currentTime = view.findViewById(R.id.current_time);
            totalTime = view.findViewById(R.id.total_time);
            seekBar = view.findViewById(R.id.playback_progress);
            // Primary progress shows the play position in orange; secondary progress shows the
            // buffered amount in white.
            seekBar.setProgressColor(resources.getColor(R.color.orange));
            seekBar.setSecondaryProgressColor(Color.WHITE);
            seekBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSeekBarClick(ViewHolder.this);
                }
            });
            seekBar.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back and Escape are consumed only while seeking and end the seek on key up.
                    // They pass true to onSeekFinished, except on Lollipop and later when the seek
                    // bar has accessibility focus. Right, Plus and Fast forward step forward on
                    // key down; Left, Minus and Rewind step back. These four are always consumed,
                    // even if seeking cannot start. Center and Enter end an active seek with
                    // false.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                        case KeyEvent.KEYCODE_ESCAPE:
                            if (!seeking) {
                                return false;
                            }
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                stopSeek(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                                        !seekBar.isAccessibilityFocused());
                            }
                            return true;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                        case KeyEvent.KEYCODE_PLUS:
                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                fastForward();
                            }
                            return true;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_MINUS:
                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                rewind();
                            }
                            return true;
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            if (!seeking) {
                                return false;
                            }
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                stopSeek(false);
                            }
                            return true;
                    }
                    return false;
                }
            });
            // Accessibility seek actions report false when seeking cannot start.
            seekBar.setAccessibilitySeekListener(new SeekBar.AccessibilitySeekListener() {
                @Override
                public boolean onAccessibilitySeekBackward() {
                    return rewind();
                }

                @Override
                public boolean onAccessibilitySeekForward() {
                    return fastForward();
                }
            });
            // The seek bar works in Integer.MAX_VALUE units, and every position is scaled as a
            // fraction of the duration.
            seekBar.setMax(Integer.MAX_VALUE);

            // A description holder exists only when a description presenter was passed in, and it
            // is then placed in the dock.
            descriptionViewHolder = description == null ? null : description.onCreateViewHolder(descriptionDock);
            if (descriptionViewHolder != null) {
                descriptionDock.addView(descriptionViewHolder.view);
            }

            // Each button layout holds a child with id button (buttonPlayPause for play/pause)
            // and, for most buttons, an icon ImageView updated by the presenter's setters.
            View qualityLayout = view.findViewById(R.id.btnQuality);
            qualityButton = qualityLayout.findViewById(R.id.button);
            qualityIcon = qualityLayout.findViewById(R.id.icon);

            View likeLayout = view.findViewById(R.id.btnLike);
            likeButton = likeLayout.findViewById(R.id.button);
            likeIcon = likeLayout.findViewById(R.id.icon);

            skipPrevButton = view.findViewById(R.id.btnSkipPrev)
                    .findViewById(R.id.button);

            View playPauseLayout = view.findViewById(R.id.btnPause);
            playPauseButton = playPauseLayout.findViewById(R.id.buttonPlayPause);
            playPauseIcon = playPauseLayout.findViewById(R.id.icon);

            skipNextButton = view.findViewById(R.id.btnSkipNext)
                    .findViewById(R.id.button);

            View watchLaterLayout = view.findViewById(R.id.btnWatchLater);
            watchLaterButton = watchLaterLayout.findViewById(R.id.button);
            watchLaterIcon = watchLaterLayout.findViewById(R.id.icon);

            commentSwitch = view.findViewById(R.id.btnCommentSwitch);
            commentButton = commentSwitch.findViewById(R.id.button);
            commentIcon = commentSwitch.findViewById(R.id.icon);
        }

        protected void showCurrentTime(long ms) {
            if (currentTime != null) {
                formatTime(ms, timeBuilder);
                currentTime.setText(timeBuilder.toString());
            }
        }

        protected void showTotalTime(long ms) {
            if (totalTime != null) {
                formatTime(ms, timeBuilder);
                totalTime.setText(timeBuilder.toString());
            }
        }

        /**
         * Registered on the row in onBindRowViewHolder and removed in onUnbindRowViewHolder; it
         * forwards each progress value to the matching update method.
         */
        final PlaybackControlsRow.OnPlaybackProgressCallback seekCallback = new PlaybackControlsRow.OnPlaybackProgressCallback() {
            @Override
            public void onBufferedPositionChanged(PlaybackControlsRow row, final long totalBufferedDuration) {
                updateBuffered(totalBufferedDuration);
            }

            @Override
            public void onCurrentPositionChanged(PlaybackControlsRow row, final long currentTime) {
                updatePosition(currentTime);
            }

            @Override
            public void onDurationChanged(PlaybackControlsRow row, final long totalTime) {
                updateDuration(totalTime);
            }
        };

        void updateBuffered(long totalBufferedDuration) {
            int max = Integer.MAX_VALUE;
            // Example: 30000 ms buffered of a 60000 ms duration gives 0.5 * Integer.MAX_VALUE,
            // about 1073741823.
            int value = (int) (((double) totalBufferedDuration / duration) * max);
            seekBar.setSecondaryProgress(value);
        }

        void updatePosition(long currentTime) {
            // The time text is rewritten only when the position changes, while the progress is set
            // on every call unless a seek is active. A duration of 0 or less gives progress 0.
            if (currentTime != position) {
                position = currentTime;
                showCurrentTime(position);
            }

            if (!seeking) {
                int max = Integer.MAX_VALUE;
                int value = duration > 0 ? (int) (((double) position / duration) * max) : 0;
                seekBar.setProgress(value);
            }
        }

        void updateDuration(long totalTime) {
            // The total time text is reformatted only when the duration changes.
            if (duration != totalTime) {
                duration = totalTime;
                showTotalTime(duration);
            }
        }

        /**
         * Supplied by the leanback playback glue; without a client startSeek always fails.
         */
        @Override public void setPlaybackSeekUiClient(PlaybackSeekUi.Client client) {
            seekClient = client;
        }

        /**
         * Reports to the selected listener only while the row is selected; with no selected child
         * row, it passes null for row and item.
         */
        final void dispatchItemSelection() {
            if (!isSelected()) {
                return;
            }
            if (selectedRow == null) {
                if (getOnItemViewSelectedListener() != null) {
                    getOnItemViewSelectedListener().onItemSelected(null, null, ViewHolder.this, getRow());
                }
            } else {
                if (getOnItemViewSelectedListener() != null) {
                    getOnItemViewSelectedListener().onItemSelected(selectedRow, selectedItem, ViewHolder.this, getRow());
                }
            }
        }

        boolean startSeek() {
            // A seek already in progress is kept as it is, and calling again does not reload the
            // seek points.
            if (seeking) {
                return true;
            }

            // Seeking needs a client, seeking enabled on that client, and a positive duration.
            if (seekClient == null || !seekClient.isSeekEnabled() || duration <= 0) {
                return false;
            }
            seeking = true;
            seekClient.onSeekStarted();
            seekProvider = seekClient.getPlaybackSeekDataProvider();
            seekPoints = seekProvider != null ? seekProvider.getSeekPositions() : null;
            if (seekPoints != null) {
                // seekPointIndex becomes the number of points at or below the duration, assuming
                // they are sorted without duplicates. Example: with points [0, 10000, 20000], a
                // duration of 15000 gives -3, so index 2; a duration of 20000 gives 2, so index 3.
                int binaryIndex = Arrays.binarySearch(seekPoints, duration);
                if(binaryIndex >= 0) {
                    // exact match
                    seekPointIndex = binaryIndex + 1;
                } else {
                    seekPointIndex = -binaryIndex - 1;
                }
            } else {
                seekPointIndex = 0;
            }
            if (descriptionViewHolder != null) {
                // The description is hidden during seeking and shown again by stopSeek.
                descriptionViewHolder.view.setVisibility(View.INVISIBLE);
            }

            return true;
        }

        void stopSeek(boolean doSeek) {
            if (!seeking) {
                return;
            }
            // The client is told the result, the provider is reset, and all seek-point state is
            // cleared, so the next startSeek loads fresh points.
            seeking = false;
            seekClient.onSeekFinished(doSeek);
            if (seekProvider != null) {
                seekProvider.reset();
            }
            seekProvider = null;
            seekPoints = null;
            seekPointIndex = 0;
            if (descriptionViewHolder != null) {
                descriptionViewHolder.view.setVisibility(View.VISIBLE);
            }
        }

        void seekStep(boolean forward) {
            // Default step: the position moves by seekFraction of the duration, clamped to
            // 0..duration. Example: at 3000 ms of 600000 ms, a step back gives -3000, which is
            // clamped to 0.
            long seekIncrement = (long) (duration * getSeekFraction());
            long delta = forward ? seekIncrement : -seekIncrement;
            long newPosition = position + delta;
            if (newPosition > duration) {
                newPosition = duration;
            } else if (newPosition < 0) {
                newPosition = 0;
            }
            // With seek points, snapping replaces the fraction step, searching from the last
            // played position. Example with points [0, 10000, 20000] and index 3: forward from
            // 10000 gives 20000, forward from 20000 gives the duration, forward from 15000 gives
            // 20000, back from 15000 gives 10000, and back from 0 gives 0.
            if (seekPointIndex > 0) {
                int binaryIndex = Arrays.binarySearch(seekPoints, 0, seekPointIndex, position);
                if (forward) {
                    if (binaryIndex >= 0) {
                        if (binaryIndex < seekPointIndex - 1) {
                            newPosition = seekPoints[binaryIndex + 1];
                        } else {
                            newPosition = duration;
                        }
                    } else {
                        int insertionPoint = -binaryIndex - 1;
                        if (insertionPoint <= seekPointIndex - 1) {
                            newPosition = seekPoints[insertionPoint];
                        } else {
                            newPosition = duration;
                        }
                    }
                } else {
                    if (binaryIndex >= 0) {
                        if (binaryIndex > 0) {
                            newPosition = seekPoints[binaryIndex - 1];
                        } else {
                            newPosition = 0;
                        }
                    } else {
                        int insertionPoint = -binaryIndex - 1;
                        if (insertionPoint > 0) {
                            newPosition = seekPoints[insertionPoint - 1];
                        } else {
                            newPosition = 0;
                        }
                    }
                }
            }
            // The new position is shown on the seek bar scale and passed to the client; the
            // playback position field itself is not changed here.
            double percent = ((double) newPosition / duration);
            int progressValue = (int) (percent * Integer.MAX_VALUE);
            seekBar.setProgress(progressValue);
            seekClient.onSeekPositionChanged(newPosition);
        }

        /**
         * Enters seek mode if needed and takes one step back; returns false without changing
         * anything when seeking cannot start.
         */
        boolean rewind() {
            if (!startSeek()) {
                return false;
            }
            seekStep(false);
            return true;
        }

        /**
         * Same as rewind, stepping forward.
         */
        boolean fastForward() {
            if (!startSeek()) {
                return false;
            }
            seekStep(true);
            return true;
        }
    }
}
