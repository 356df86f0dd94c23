package ru.ok.androidtv.autoplay;

import android.os.Handler;

import androidx.annotation.NonNull;

public final class HandlerDelayKt {

    /**
     * Wraps action in a fresh InvokeRunnable that is not kept, so only
     * removeCallbacksAndMessages(null) can cancel it.
     */
    public static final void postDelayedAction(@NonNull Handler postDelayed, long delayMillis, i.s.b.a<i.l> action) {
        i.s.c.i.d(postDelayed, "$this$postDelayed");
        i.s.c.i.d(action, "action");

        postDelayed.postDelayed(new InvokeRunnable(action), delayMillis);
    }
}
