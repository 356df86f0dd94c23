/*
 * Small static helpers for pixel conversion, screen size and keeping D-pad focus on a single view.
 */
package ru.ok.androidtv.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import ru.ok.androidtv.TVApplication;

public class ViewUtils {
    public static float dpToPx(float dp) {
        DisplayMetrics display = TVApplication.getAppContext().getResources().getDisplayMetrics();
        // 160 dpi is the baseline density: at 320 dpi, 10 dp becomes 20 px.
        return dp * (display.densityDpi / 160f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void makeFocusable(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        final int viewId = view.getId();
        // Pointing all four directions at the view itself keeps focus from leaving it; if the view
        // has no id, getId returns NO_ID and navigation stays at its default.
        view.setNextFocusUpId(viewId);
        view.setNextFocusDownId(viewId);
        view.setNextFocusRightId(viewId);
        view.setNextFocusLeftId(viewId);

        // When focus can't be taken yet, retry on every layout pass and unregister after the first
        // success; until then the listener stays attached.
        if (!view.requestFocus()) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (view.requestFocus()) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }
}
