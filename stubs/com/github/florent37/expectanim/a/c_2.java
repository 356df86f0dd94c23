// Stand-in for the ExpectAnim animation library (not served): its Expectations factory, under
// the name its callers use.
package com.github.florent37.expectanim.a;

import android.view.View;

public class c_2 {

    /** Bottom edge just above the other view. */
    public static AnimExpectation a(View other) {
        return new AnimExpectation(AnimExpectation.ABOVE, other, 0);
    }

    public static AnimExpectation b(float alpha) {
        return new AnimExpectation(AnimExpectation.ALPHA, null, alpha);
    }

    /** Top edge just below the other view. */
    public static AnimExpectation c(View other) {
        return new AnimExpectation(AnimExpectation.BELOW, other, 0);
    }

    public static AnimExpectation d() {
        return b(0f);
    }

    /** Left edge on the parent's left edge. */
    public static AnimExpectation e() {
        return new AnimExpectation(AnimExpectation.LEFT_OF_PARENT, null, 0);
    }

    /** Left edge just right of the other view. */
    public static AnimExpectation f(View other) {
        return new AnimExpectation(AnimExpectation.RIGHT_OF, other, 0);
    }

    public static AnimExpectation g() {
        return b(1f);
    }

    /** Width in pixels, reached by scaling. */
    public static AnimExpectation h(int width) {
        return new AnimExpectation(AnimExpectation.WIDTH, null, width);
    }
}
