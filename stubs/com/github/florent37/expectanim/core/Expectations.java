// Stand-in for the ExpectAnim animation library (not served): its Expectations factory.
package com.github.florent37.expectanim.core;

import android.view.View;

public class Expectations {

    /** Bottom edge just above the other view. */
    public static AnimExpectation aboveOf(View other) {
        return new AnimExpectation(AnimExpectation.ABOVE, other, 0);
    }

    public static AnimExpectation alpha(float alpha) {
        return new AnimExpectation(AnimExpectation.ALPHA, null, alpha);
    }

    /** Top edge just below the other view. */
    public static AnimExpectation belowOf(View other) {
        return new AnimExpectation(AnimExpectation.BELOW, other, 0);
    }

    public static AnimExpectation invisible() {
        return alpha(0f);
    }

    /** Left edge on the parent's left edge. */
    public static AnimExpectation leftOfParent() {
        return new AnimExpectation(AnimExpectation.LEFT_OF_PARENT, null, 0);
    }

    /** Left edge just right of the other view. */
    public static AnimExpectation toRightOf(View other) {
        return new AnimExpectation(AnimExpectation.RIGHT_OF, other, 0);
    }

    public static AnimExpectation visible() {
        return alpha(1f);
    }

    /** Width in pixels, reached by scaling. */
    public static AnimExpectation width(int width) {
        return new AnimExpectation(AnimExpectation.WIDTH, null, width);
    }
}
