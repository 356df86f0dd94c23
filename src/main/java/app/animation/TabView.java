package app.animation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ru.ok.androidtv.R;

/**
 * One tab of the browse screen's rail: its icon and, while the rail is open, its label. Where the
 * two stand is left to the rail's animations.
 */
public class TabView extends FrameLayout {
    public final View iconView;
    public final View labelView;
    private boolean shouldAnimate;

    public TabView(Context context) {
        super(context);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.tab_item_icon_size);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.tab_item_height));
        ImageView icon = new ImageView(context);
        addView(icon, new LayoutParams(iconSize, iconSize, Gravity.START | Gravity.CENTER_VERTICAL));
        TextView label = new TextView(context);
        label.setTextColor(getResources().getColor(R.color.white));
        label.setSingleLine();
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        iconView = icon;
        labelView = label;
    }

    public void setImage(Drawable image) {
        ((ImageView) iconView).setImageDrawable(image);
    }

    public void setLabel(String label) {
        ((TextView) labelView).setText(label);
    }

    public String getLabel() {
        return ((TextView) labelView).getText().toString();
    }

    public void setShouldAnimate(boolean shouldAnimate) {
        this.shouldAnimate = shouldAnimate;
    }

    /**
     * Tabs that animate stay on the collapsed rail; the others fade out with the labels.
     */
    public boolean shouldAnimate() {
        return shouldAnimate;
    }
}
