package ru.ok.androidtv.playback;

import d.j.r.e_2;

import f.b.a.b.b3.l_2;
import f.b.a.b.z2.y0;

public abstract class BasePlayer extends e_2 {

    protected Completion completionCallback;
    protected Listener listener;

    public void setListener(Listener l) {
        listener = l;
    }

    public void setCompletionCallback(Completion callback) {
        completionCallback = callback;
    }

    public abstract void stop();

    public interface Completion {

        void onComplete();
    }

    public interface Listener {

        void onReady(e_2 player);

        void onError(e_2 player, Exception error);

        void onTracksChanged(y0 trackGroups, l_2 trackSelections);
    }
}
