/*
 * View visibility helpers: fades that animate alpha through the view's ViewPropertyAnimator and
 * set visibility around the animation, plus direct visibility setters. fadeIn shows the view
 * before raising its alpha from zero; fadeOut hides it only once the animation ends. The $default
 * variants take a bit mask marking omitted arguments and fall back to 200 ms.
 */
package ru.ok.androidtv.autoplay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.annotation.NonNull;

public final class ViewFadeKt {

    public static final void fadeIn(@NonNull final View receiver, long duration) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "$this$fadeIn");

        // Starting from full transparency makes the fade run its whole range even if the view was
        // partly faded.
        receiver.setAlpha(0f);
        makeVisible(receiver);
        receiver.animate()
                .alpha(1f)
                .setDuration(duration)
                .setListener(null);
    }

    public static void fadeIn$default(View receiver, long duration, int mask, Object unused) {
        // Bit 0 set means the duration was omitted: mask 1 gives 200 ms, mask 0 keeps the passed
        // value.
        if ((mask & 1) != 0) {
            duration = 200L;
        }
        fadeIn(receiver, duration);
    }

    public static final void fadeOut(@NonNull final View receiver, long duration) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "$this$fadeOut");

        receiver.animate()
                .alpha(0f)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(animation, "animation");

                        // Alpha stays at 0 after this; a later fadeIn resets it.
                        makeInvisible(receiver);
                    }
                });
    }

    public static void fadeOut$default(View receiver, long duration, int mask, Object unused) {
        if ((mask & 1) != 0) {
            duration = 200L;
        }
        fadeOut(receiver, duration);
    }

    public static final void makeGone(@NonNull View receiver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "$this$makeGone");

        // GONE also frees the view's layout space, unlike INVISIBLE.
        receiver.setVisibility(View.GONE);
    }

    public static final void makeInvisible(@NonNull View receiver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "$this$makeInvisible");

        receiver.setVisibility(View.INVISIBLE);
    }

    public static final void makeVisible(@NonNull View receiver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "$this$makeVisible");

        receiver.setVisibility(View.VISIBLE);
    }
}
