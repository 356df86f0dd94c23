package ru.ok.androidtv.autoplay;

/**
 * Wraps an i.s.b.a so a Handler can post it; run calls b() and drops its result.
 */
final class InvokeRunnable implements Runnable {

    private final i.s.b.a<i.l> action;

    InvokeRunnable(i.s.b.a<i.l> action) {
        this.action = action;
    }

    @Override
    public final void run() {
        action.b();
    }
}
