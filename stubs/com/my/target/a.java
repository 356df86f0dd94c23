// Stand-in for the ad SDK's in-stream ad that an autoplay preview card keeps beside its content
// (com.my.target). Made for a slot and the content's duration; once given a listener it loads on
// the main looper: the slots in the Java system property "ad.slots" (as the in-stream stand-in
// s1.a serves them) get l (loaded), the others k (no ad). It then keeps what the card tells it:
// the view it shows over, mute, full screen, pause and resume, the content position, stop.
package com.my.target;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Arrays;

public final class a {

    /** The ad's events. */
    public interface b {
        /** The slot has no ad. */
        void k(a ad, String reason);

        /** Loaded. */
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
    private boolean stopped;
    private boolean destroyed;
    private float position;

    private a(int slot, int duration) {
        this.slot = slot;
        this.duration = duration;
    }

    /** An ad for the slot, going with content of the given duration. */
    public static a g(int slot, int duration, Context context) {
        return new a(slot, duration);
    }

    /** Custom parameters sent with the request. */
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
                this.listener.k(this, "No ad");
            }
        });
    }

    /** Destroys the ad: no more events. */
    public void f() {
        destroyed = true;
        listener = null;
    }

    /** The view the ad shows over. */
    public void h(View view) {
        this.view = view;
    }

    public void k(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void l(boolean muted) {
        this.muted = muted;
    }

    /** The content paused. */
    public void m() {
        paused = true;
    }

    /** The content's position, in seconds. */
    public void n(float seconds) {
        position = Math.min(seconds, duration);
    }

    /** The content resumed. */
    public void o() {
        paused = false;
        stopped = false;
    }

    /** Stops the ad. */
    public void p() {
        stopped = true;
    }
}
