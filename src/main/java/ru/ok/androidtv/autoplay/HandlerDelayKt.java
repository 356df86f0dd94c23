/*
 * Posts a Kotlin no-argument function on a Handler after a delay by wrapping it in an
 * InvokeRunnable; both arguments are null-checked first, so a null throws before anything is
 * posted.
 */
package ru.ok.androidtv.autoplay;

import android.os.Handler;

import androidx.annotation.NonNull;

public final class HandlerDelayKt {

    public static final void postDelayedAction(@NonNull Handler handler, long delayMillis, kotlin.jvm.functions.Function0<kotlin.Unit> action) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(handler, "$this$postDelayed");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");

        handler.postDelayed(new InvokeRunnable(action), delayMillis);
    }
}
