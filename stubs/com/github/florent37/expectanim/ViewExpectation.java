// Stand-in for the ExpectAnim animation library (not served): what one view of an ExpectAnim is
// to become.
package com.github.florent37.expectanim;

import android.view.View;

import com.github.florent37.expectanim.core.AnimExpectation;

import java.util.Arrays;

public class ViewExpectation {
    private final ExpectAnim animation;
    private final View view;

    ViewExpectation(ExpectAnim animation, View view) {
        this.animation = animation;
        this.view = view;
    }

    public ViewExpectation toBe(AnimExpectation... expectations) {
        animation.expectations.get(view).addAll(Arrays.asList(expectations));
        return this;
    }

    public ViewExpectation expect(View view) {
        return animation.expect(view);
    }

    public ExpectAnim toAnimation() {
        return animation;
    }
}
