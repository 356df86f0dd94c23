// Stand-in for the ExpectAnim animation library (not served): one expectation of a view, with
// the margin (a dimension resource or dp) and gravity its callers add.
package com.github.florent37.expectanim.core;

import android.view.Gravity;
import android.view.View;

public class AnimExpectation {
    public static final int ABOVE = 0, BELOW = 1, LEFT_OF_PARENT = 2, RIGHT_OF = 3, ALPHA = 4, WIDTH = 5;

    public final int kind;
    public final View other;
    public final float value;
    private int marginRes;
    private float marginDp;
    private int gravity = Gravity.CENTER;

    AnimExpectation(int kind, View other, float value) {
        this.kind = kind;
        this.other = other;
        this.value = value;
    }

    /** Margin from a dimension resource. */
    public AnimExpectation withMarginDimen(int dimenRes) {
        marginRes = dimenRes;
        return this;
    }

    /** Margin in dp. */
    public AnimExpectation withMarginDp(float dp) {
        marginDp = dp;
        return this;
    }

    /** The edges that stay in place while the size changes. */
    public AnimExpectation withGravity(Integer horizontal, Integer vertical) {
        gravity = horizontal | vertical;
        return this;
    }

    public float margin(View view) {
        return marginRes != 0 ? view.getResources().getDimension(marginRes)
                : marginDp * view.getResources().getDisplayMetrics().density;
    }

    public void setPivot(View view) {
        int absolute = Gravity.getAbsoluteGravity(gravity, view.getLayoutDirection());
        int horizontal = absolute & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = absolute & Gravity.VERTICAL_GRAVITY_MASK;
        view.setPivotX(horizontal == Gravity.LEFT ? 0 : horizontal == Gravity.RIGHT ? view.getWidth() : view.getWidth() / 2f);
        view.setPivotY(vertical == Gravity.TOP ? 0 : vertical == Gravity.BOTTOM ? view.getHeight() : view.getHeight() / 2f);
    }
}
