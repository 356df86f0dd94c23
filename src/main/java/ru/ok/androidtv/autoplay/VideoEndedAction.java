/*
 * Function0 bound to a LiveCountdownController.Callback; invoking it calls that callback's
 * onVideoEnded and returns Unit, so it can be posted after a delay through ActionRunnable.
 */
package ru.ok.androidtv.autoplay;

final class VideoEndedAction extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
    @Override
    public Object invoke() {
        callOnVideoEnded();
        return kotlin.Unit.INSTANCE;
    }

    public final void callOnVideoEnded() {
        ((LiveCountdownController.Callback) this.receiver).onVideoEnded();
    }

    VideoEndedAction(LiveCountdownController.Callback callback) {
        super(0, callback, LiveCountdownController.Callback.class, "onVideoEnded", "onVideoEnded()V", 0);
    }
}
