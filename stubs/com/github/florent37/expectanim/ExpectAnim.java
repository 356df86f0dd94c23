// Stand-in for the ExpectAnim animation library (com.github.florent37:expectanim, not served):
// views are told what to become (position next to another view or the parent, alpha, width) and
// move there with Android property animators, all at once.
package com.github.florent37.expectanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;
import android.view.ViewTreeObserver;

import com.github.florent37.expectanim.core.AnimExpectation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExpectAnim {

    public interface StartListener {
        void onAnimationStart(ExpectAnim animation);
    }

    public interface EndListener {
        void onAnimationEnd(ExpectAnim animation);
    }

    final Map<View, List<AnimExpectation>> expectations = new LinkedHashMap<>();
    private final List<StartListener> startListeners = new ArrayList<>();
    private final List<EndListener> endListeners = new ArrayList<>();
    private final List<ExpectAnim> next = new ArrayList<>();
    private long duration = 300;
    private AnimatorSet running;

    public ViewExpectation expect(View view) {
        if (!expectations.containsKey(view)) {
            expectations.put(view, new ArrayList<>());
        }
        return new ViewExpectation(this, view);
    }

    /** Each animation starts again, from where its views are then, when the one before it ends. */
    public static ExpectAnim concat(ExpectAnim... animations) {
        for (int i = 0; i + 1 < animations.length; i++) {
            animations[i].next.add(animations[i + 1]);
        }
        return animations[0];
    }

    public ExpectAnim setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public ExpectAnim addStartListener(StartListener listener) {
        startListeners.add(listener);
        return this;
    }

    public ExpectAnim addEndListener(EndListener listener) {
        endListeners.add(listener);
        return this;
    }

    /** Targets are worked out once the views are laid out; a running start is replaced. */
    public ExpectAnim start() {
        for (View view : expectations.keySet()) {
            if (!view.isLaidOut()) {
                view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        start();
                        return true;
                    }
                });
                return this;
            }
        }
        if (running != null) {
            running.removeAllListeners();
            running.cancel();
        }
        Map<View, float[]> targets = new HashMap<>();
        List<Animator> animators = new ArrayList<>();
        for (View view : expectations.keySet()) {
            float[] target = target(view, targets);
            // Only what an expectation names moves, so two animations can share a view.
            for (int i = 0; i < PROPERTIES.length; i++) {
                if (!Float.isNaN(target[i])) {
                    animators.add(ObjectAnimator.ofFloat(view, PROPERTIES[i], target[i]));
                }
            }
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (StartListener listener : new ArrayList<>(startListeners)) {
                    listener.onAnimationStart(ExpectAnim.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                running = null;
                for (EndListener listener : new ArrayList<>(endListeners)) {
                    listener.onAnimationEnd(ExpectAnim.this);
                }
                for (ExpectAnim following : next) {
                    following.start();
                }
            }
        });
        running = set;
        set.start();
        return this;
    }

    @SuppressWarnings("unchecked")
    private static final Property<View, Float>[] PROPERTIES = new Property[]{
            View.TRANSLATION_X, View.TRANSLATION_Y, View.ALPHA, View.SCALE_X};

    /**
     * translationX, translationY, alpha and scaleX the view ends with (NaN: left as it is); a view
     * it is placed next to is taken where this animation puts it, or where it is now.
     */
    private float[] target(View view, Map<View, float[]> targets) {
        float[] target = targets.get(view);
        if (target != null) {
            return target;
        }
        target = new float[]{Float.NaN, Float.NaN, Float.NaN, Float.NaN};
        targets.put(view, target);
        for (AnimExpectation e : expectations.get(view)) {
            float margin = e.margin(view);
            switch (e.kind) {
                case AnimExpectation.ABOVE:
                    target[1] = top(e.other, targets) - margin - view.getHeight() - view.getTop();
                    break;
                case AnimExpectation.BELOW:
                    target[1] = top(e.other, targets) + e.other.getHeight() + margin - view.getTop();
                    break;
                case AnimExpectation.LEFT_OF_PARENT:
                    target[0] = margin - view.getLeft();
                    break;
                case AnimExpectation.RIGHT_OF:
                    target[0] = left(e.other, targets) + e.other.getWidth() + margin - view.getLeft();
                    break;
                case AnimExpectation.ALPHA:
                    target[2] = e.value;
                    break;
                case AnimExpectation.WIDTH:
                    if (view.getWidth() > 0) {
                        target[3] = e.value / view.getWidth();
                        e.setPivot(view);
                    }
                    break;
            }
        }
        return target;
    }

    private float top(View view, Map<View, float[]> targets) {
        float y = expectations.containsKey(view) ? target(view, targets)[1] : Float.NaN;
        return view.getTop() + (Float.isNaN(y) ? view.getTranslationY() : y);
    }

    private float left(View view, Map<View, float[]> targets) {
        float x = expectations.containsKey(view) ? target(view, targets)[0] : Float.NaN;
        return view.getLeft() + (Float.isNaN(x) ? view.getTranslationX() : x);
    }
}
