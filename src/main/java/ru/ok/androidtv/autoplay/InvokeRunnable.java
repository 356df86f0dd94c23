package ru.ok.androidtv.autoplay;

/**
 * Wraps a Function0 so a Handler can post it; run calls invoke() and drops its result.
 */
final class InvokeRunnable implements Runnable {

    private final kotlin.jvm.functions.Function0<kotlin.Unit> action;

    InvokeRunnable(kotlin.jvm.functions.Function0<kotlin.Unit> action) {
        this.action = action;
    }

    @Override
    public final void run() {
        action.invoke();
    }
}
