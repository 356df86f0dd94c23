/*
 * Builds the custom actions for a Leanback playback controls row. loadActionIcon reads one icon
 * from the theme's action-icon style. Each nested class sets its drawables, labels and key codes:
 * a play/pause action with a third retry state, plus two-state toggles for comments, settings and
 * watch later.
 */
package ru.ok.androidtv.playback;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.KeyEvent;

import androidx.leanback.widget.PlaybackControlsRow;

import androidx.leanback.R.styleable;

import ru.ok.androidtv.R;

public class PlaybackControls {

    /**
     * Resolves the playbackControlsActionIcons theme attribute to a style, then reads the drawable
     * at attrIndex from that style. Returns null when the theme lacks the attribute, and recycles
     * the TypedArray after reading.
     */
    static Drawable loadActionIcon(final Context context, int attrIndex) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(
                R.attr.playbackControlsActionIcons, value, false)) {
            return null;
        }
        TypedArray array = context.getTheme().obtainStyledAttributes(value.data,
                styleable.lbPlaybackControlsActionIcons);
        Drawable drawable = array.getDrawable(attrIndex);
        array.recycle();
        return drawable;
    }

    public static class PlaybackActions extends PlaybackControlsRow.PlayPauseAction {

        public PlaybackActions(final Context context) {
            super(context);
            // Index 0 is play, 1 is pause and 2 is retry; the labels below follow the same order,
            // and the action's index picks which drawable and label are shown.
            Drawable[] drawables = new Drawable[3];
            drawables[0] = loadActionIcon(context, styleable.lbPlaybackControlsActionIcons_play);
            drawables[1] = loadActionIcon(context, styleable.lbPlaybackControlsActionIcons_pause);
            drawables[2] = context.getDrawable(R.drawable.ic_retry);

            setDrawables(drawables);

            setLabels(new String[]{
                    context.getString(R.string.lb_playback_controls_play),
                    context.getString(R.string.lb_playback_controls_pause),
                    context.getString(R.string.retry)});

            // Registering these key codes lets the controls row match the hardware play/pause,
            // play and pause keys to this action.
            addKeyCode(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            addKeyCode(KeyEvent.KEYCODE_MEDIA_PLAY);
            addKeyCode(KeyEvent.KEYCODE_MEDIA_PAUSE);
        }
    }

    public static class CommentsAction extends PlaybackControlsRow.MultiAction {

        public CommentsAction(final Context context) {
            super(1115);
            setDrawables(new Drawable[]{context.getResources().getDrawable(R.drawable.ic_comment),
                    context.getResources().getDrawable(R.drawable.ic_comments_off)});
        }
    }

    public static class SettingsAction extends PlaybackControlsRow.MultiAction {

        public SettingsAction(Context context) {
            super(1114);
            // Both states use the same drawable, so the settings icon looks the same whatever the
            // action's index.
            setDrawables(new Drawable[]{context.getResources().getDrawable(R.drawable.ic_settings_48),
                    context.getResources().getDrawable(R.drawable.ic_settings_48)});
        }
    }

    public static class WatchLaterAction extends PlaybackControlsRow.MultiAction {

        public WatchLaterAction(final Context context) {
            super(1113);
            setDrawables(new Drawable[]{context.getResources().getDrawable(R.drawable.ic_watch_later),
                    context.getResources().getDrawable(R.drawable.ic_watch_later_inactive)});
        }
    }
}
