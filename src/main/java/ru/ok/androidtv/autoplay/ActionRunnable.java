/*
 * Adapts a Kotlin no-argument function to Runnable so a Handler can post it; run invokes it and
 * drops the Unit result.
 */
package ru.ok.androidtv.autoplay;

final class ActionRunnable implements Runnable {

    private final kotlin.jvm.functions.Function0<kotlin.Unit> action;

    ActionRunnable(kotlin.jvm.functions.Function0<kotlin.Unit> action) {
        this.action = action;
    }

    @Override
    public final void run() {
        action.invoke();
    }
}
