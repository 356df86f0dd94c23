package ru.ok.androidtv.autoplay;

/**
 * Posted by updateState to end a video that cannot play, after the next-card delay.
 */
final class VideoEndedAction extends i.s.c.h implements i.s.b.a {
    @Override
    public Object b() {
        callOnVideoEnded();
        return i.l.a;
    }

    public final void callOnVideoEnded() {
        ((LiveCountdownController.Callback) this.o).onVideoEnded();
    }

    VideoEndedAction(LiveCountdownController.Callback callback) {
        super(0, callback, LiveCountdownController.Callback.class, "onVideoEnded", "onVideoEnded()V", 0);
    }
}
