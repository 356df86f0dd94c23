// Stand-in for the ad SDK's in-stream tracking object (com.my.target): made for an ad slot and a
// video's duration, it takes custom parameters, loads when given a listener (loaded for the slots
// named in the Java system property "ad.slots", comma-separated; "no ad" otherwise; the answer
// comes on the main looper), and then follows the player view it is given: fullscreen, mute,
// pause/resume and the position in seconds.
package com.my.target;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Arrays;

public final class a {

    /** Load results. */
    public interface b {
        /** The slot has no tracking for this video. */
        void k(a ad, String reason);

        /** Loaded; the player view can now be registered with h(). */
        void l(a ad);
    }

    private final int slot;
    private final int duration;
    private final com.my.target.common.b params = new com.my.target.common.b();
    private final Handler main = new Handler(Looper.getMainLooper());
    private b listener;
    private View view;
    private boolean fullscreen;
    private boolean muted;
    private boolean paused;
    private float position;
    private boolean destroyed;

    private a(int slot, int duration) {
        this.slot = slot;
        this.duration = duration;
    }

    /** A tracker for the slot and a video of the given duration. */
    public static a g(int slot, int duration, Context context) {
        return new a(slot, duration);
    }

    /** The custom parameters sent with the load. */
    public com.my.target.common.b a() {
        return params;
    }

    /** Sets the listener and loads. */
    public void i(b listener) {
        this.listener = listener;
        boolean served = Arrays.asList(System.getProperty("ad.slots", "").split(",")).contains(String.valueOf(slot));
        main.post(() -> {
            if (destroyed || this.listener == null) return;
            if (served) {
                this.listener.l(this);
            } else {
                this.listener.k(this, "no ad for slot " + slot);
            }
        });
    }

    /** Follows the given player view. */
    public void h(View view) {
        this.view = view;
    }

    /** Stops following the player view. */
    public void p() {
        view = null;
    }

    public void k(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void l(boolean muted) {
        this.muted = muted;
    }

    public void m() {
        paused = true;
    }

    public void o() {
        paused = false;
    }

    /** The player's position in seconds. */
    public void n(float seconds) {
        if (view != null && !paused) position = seconds;
    }

    /** Drops the listener and the view; nothing more is reported. */
    public void f() {
        destroyed = true;
        listener = null;
        view = null;
    }
}
