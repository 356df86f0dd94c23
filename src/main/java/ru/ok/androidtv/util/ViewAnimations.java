/*
 * Runs one-shot view animations: alpha fades and horizontal slides by the view's layout width, 400
 * ms by default. Each one makes the view visible first and uses fill-after, so the end frame stays
 * on screen. The view's real position and visibility are not changed.
 */
package ru.ok.androidtv.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ViewAnimations {

    public static void fadeIn(View view) {
        fadeIn(view, 400);
    }

    public static void fadeIn(View view, long duration) {

        view.setVisibility(View.VISIBLE);
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(duration);
        fadeIn.setFillAfter(true);
        view.startAnimation(fadeIn);
    }

    public static void fadeOut(View view) {
        fadeOut(view, 400);
    }

    public static void fadeOut(View view, long duration) {

        // Set visible so the fade also runs on a hidden view; afterwards the view stays VISIBLE
        // and is only drawn transparent by fill-after.
        view.setVisibility(View.VISIBLE);
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(duration);
        fadeOut.setFillAfter(true);
        view.startAnimation(fadeOut);
    }

    public static void slideOutLeft(View view) {
        slideOutLeft(view, null);
    }

    public static void slideOutLeft(View view, Animation.AnimationListener listener) {

        view.setVisibility(View.VISIBLE);
        // The distance is the layout-param width in pixels, so the width must be an exact size for
        // the view to slide fully out.
        TranslateAnimation slide = new TranslateAnimation(0, -view.getLayoutParams().width, 0, 0);
        slide.setDuration(400);
        slide.setFillAfter(true);
        slide.setAnimationListener(listener);
        view.startAnimation(slide);
    }

    public static void slideInFromLeft(View view) {

        view.setVisibility(View.VISIBLE);
        TranslateAnimation slide = new TranslateAnimation(-view.getLayoutParams().width, 0, 0, 0);
        slide.setFillAfter(true);
        slide.setDuration(400);
        view.startAnimation(slide);
    }
}
