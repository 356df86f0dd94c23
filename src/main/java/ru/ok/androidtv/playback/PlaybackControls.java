package ru.ok.androidtv.playback;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.KeyEvent;

import androidx.leanback.widget.x0;

import app.resources.n_2;

import ru.ok.androidtv.R;

public class PlaybackControls {

    static Drawable loadActionIcon(final Context context, int attrIndex) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(
                R.attr.playbackControlsActionIcons, value, false)) {
            return null;
        }
        TypedArray array = context.getTheme().obtainStyledAttributes(value.data,
                n_2.lbPlaybackControlsActionIcons);
        Drawable drawable = array.getDrawable(attrIndex);
        array.recycle();
        return drawable;
    }

    public static class PlaybackActions extends x0.d_2 {

        public PlaybackActions(final Context context) {
            super(context);
            Drawable[] drawables = new Drawable[3];
            drawables[0] = loadActionIcon(context, 5);
            drawables[1] = loadActionIcon(context, 3);
            drawables[2] = context.getDrawable(R.drawable.ic_retry);

            n(drawables);

            p(new String[]{
                    context.getString(R.string.lb_playback_controls_play),
                    context.getString(R.string.lb_playback_controls_pause),
                    context.getString(R.string.retry)});

            a(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            a(KeyEvent.KEYCODE_MEDIA_PLAY);
            a(KeyEvent.KEYCODE_MEDIA_PAUSE);
        }
    }

    public static class CommentsAction extends x0.b {

        public CommentsAction(final Context context) {
            super(1115);
            n(new Drawable[]{context.getResources().getDrawable(R.drawable.ic_comment),
                    context.getResources().getDrawable(R.drawable.ic_comments_off)});
        }
    }

    public static class SettingsAction extends x0.b {

        public SettingsAction(Context context) {
            super(1114);
            n(new Drawable[]{context.getResources().getDrawable(R.drawable.ic_settings_48),
                    context.getResources().getDrawable(R.drawable.ic_settings_48)});
        }
    }

    public static class WatchLaterAction extends x0.b {

        public WatchLaterAction(final Context context) {
            super(1113);
            n(new Drawable[]{context.getResources().getDrawable(R.drawable.ic_watch_later),
                    context.getResources().getDrawable(R.drawable.ic_watch_later_inactive)});
        }
    }
}
