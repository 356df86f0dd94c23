/*
 * Shows a text message with an optional icon inside a root view, fading it in and out through
 * ViewAnimations. MessageViewHolder looks up the icon and text views once. setMessage fills them,
 * show fades the root in only when there is text and the root is not already visible, and hide
 * fades it out and then sets it GONE.
 */
package ru.ok.androidtv.playbackcontrols;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.ok.androidtv.R;
import ru.ok.androidtv.util.ViewAnimations;

public class MessageView {

    private MessageViewHolder views;
    /**
     * One span instance scales text to 1.5 times its size and is attached to each new
     * SpannableString that setMessage builds.
     */
    private RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);

    public MessageView(View view) {
        views = new MessageViewHolder(view);
    }

    public boolean hasMessage() {
        return !TextUtils.isEmpty(views.message.getText());
    }

    public void hide() {
        if (views.isVisible()) {
            ViewAnimations.fadeOut(views.root, 200);
        }
        views.root.setVisibility(View.GONE);
    }

    /**
     * For icon 2 the message needs at least 8 characters, or the span start is negative and
     * setSpan throws. The icon view is shown only for icon 1, so icon 2 also hides it.
     */
    public void setMessage(String message, int icon) {
        if (icon == 2) {
            // enlarge the last 8 characters of the message
            final SpannableString span = new SpannableString(message);
            span.setSpan(sizeSpan, message.length() - 8, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            views.message.setText(span);
        } else {
            views.message.setText(message);
        }
        views.icon.setVisibility(icon == 1 ? View.VISIBLE : View.GONE);
    }

    public void show(String message, int icon) {
        setMessage(message, icon);
        show();
    }

    public void show() {
        if (!hasMessage()) {
            return;
        }
        if (!views.isVisible()) {
            ViewAnimations.fadeIn(views.root, 200);
        }
    }

    public static class MessageViewHolder {
        private final View root;
        private final ImageView icon;
        private final TextView message;

        MessageViewHolder(View view) {
            root = view;
            icon = view.findViewById(R.id.ivIcon);
            message = view.findViewById(R.id.tvMessage);
        }

        boolean isVisible() {
            return root.getVisibility() == View.VISIBLE;
        }
    }

}
