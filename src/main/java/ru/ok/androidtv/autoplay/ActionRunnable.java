package ru.ok.androidtv.autoplay;

/**
 * Same shape as InvokeRunnable; it carries the delayed VideoEndedAction.
 */
final class ActionRunnable implements Runnable {

    private final i.s.b.a<i.l> action;

    ActionRunnable(i.s.b.a<i.l> action) {
        this.action = action;
    }

    @Override
    public final void run() {
        action.b();
    }
}
