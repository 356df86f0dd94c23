package ru.ok.androidtv.playbackcontrols;

import android.os.Handler;
import android.util.Log;

import androidx.leanback.app.l_2;

import d.j.r.c_2;
import d.j.r.e_2;
import f.b.a.b.e1;
import f.b.a.b.e3.b0;
import f.b.a.b.j2;
import f.b.a.b.l2;
import f.b.a.b.t1;
import f.b.a.b.v1;
import f.b.a.b.w1;
import f.b.a.b.z2.y0;
import f.d.a.f_2;

import ru.ok.androidtv.playback.BasePlayer;

/**
 * A wrapper around {@link j2} that exposes it to the leanback playback host.
 */
public final class LeanbackPlayerAdapter extends BasePlayer {
    static {
        e1.a("goog.exo.leanback");
    }

    private l_2 host;
    private final j2 player;
    private final Handler handler;
    private final PlayerListener playerListener;
    private final Runnable progressUpdater;

    private boolean ready;
    private boolean controlsReady;

    /** Creates an instance for the given {@link j2}.
     *
     * @param player The {@link j2}.
     * @param updatePeriodMs The delay between progress updates in milliseconds.
     */
    public LeanbackPlayerAdapter(j2 player, final int updatePeriodMs) {
        this.player = player;
        handler = new Handler();
        playerListener = new PlayerListener();
        // Reschedules itself every updatePeriodMs until o(false) or stop() removes it.
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                e_2.a callback = b();
                callback.c(LeanbackPlayerAdapter.this);
                callback.a(LeanbackPlayerAdapter.this);
                handler.postDelayed(this, updatePeriodMs);
            }
        };
    }

    @Override
    public void h(c_2 host) {
        // Only an l_2 host is kept. With any other host, host stays null and f() does not wait for
        // controlsReady.
        if (host instanceof l_2) {
            this.host = (l_2) host;
        }
        // State is pushed once before the listener is registered, so the host starts with the
        // player's current state.
        notifyStateChanged();
        player.t0(playerListener);
    }

    @Override
    public void i() {
        Log.d("PlayerAdapter", "onDetachedFromHost() called");
        if (player != null) {
            player.R0(playerListener);
        }
        if (host != null) {
            host = null;
        }
        // Detaching clears both flags and reports buffering as false.
        ready = false;
        controlsReady = false;
        e_2.a callback = b();
        callback.b(this, false);
        callback.f(this);
        callback.g(this);
    }

    @Override
    public boolean e() {
        // Both e() and f() stay false until a state change marks the adapter ready.
        return ready && player.h();
    }

    @Override
    public boolean f() {
        return ready && (host == null || controlsReady);
    }

    @Override
    public long d() {
        long duration = player.D0();
        // -9223372036854775807L marks an unknown duration
        return duration == -9223372036854775807L ? -1 : duration;
    }

    @Override
    public long c() {
        // Returns -1 until ready.
        return ready ? player.a() : -1;
    }

    @Override
    public void k() {
        // restart when playback has ended
        if (player.j() == 4) {
            player.I();
        }
        player.b(true);
        b().f(this);
    }

    @Override
    public void j() {
        player.b(false);
        b().f(this);
    }

    @Override
    public void m(long positionMs) {
        player.H(positionMs);
    }

    @Override
    public long a() {
        return player.C0();
    }

    @Override
    public void o(boolean enabled) {
        // Removing first keeps at most one update loop running, even when enabled twice.
        handler.removeCallbacks(progressUpdater);
        if (enabled) {
            handler.post(progressUpdater);
        }
    }

    @Override
    public void stop() {
        player.K();
        player.N0();
        player.W0(playerListener);
        // Clears every pending post, including the progress loop.
        handler.removeCallbacksAndMessages(null);
    }

    private void notifyStateChanged() {
        // Captured before ready is updated, so a change in f() can be detected and reported.
        boolean couldPlay = f();

        int playbackState = player.j();
        boolean buffering = playbackState == 2;
        boolean ended = playbackState == 4;
        // ready is false only in state 1; state 2 still counts as ready.
        ready = playbackState != 1;

        e_2.a callback = b();

        if (couldPlay != f()) {
            callback.g(this);
        }

        callback.f(this);
        if (listener != null) {
            listener.onStateChanged(this);
        }

        // Reported as buffering while not ready as well.
        callback.b(this, buffering || !ready);
        if (ended) {
            callback.e(this);
            if (completionCallback != null) {
                completionCallback.onCompletion();
            }
        }
    }

    private final class PlayerListener implements w1.c_2, b0 {
        private final Handler mHandler = new Handler();

        @Override
        public void J(l2 timeline, int reason) {
            e_2.a callback = LeanbackPlayerAdapter.this.b();
            callback.d(LeanbackPlayerAdapter.this);
            callback.c(LeanbackPlayerAdapter.this);
            callback.a(LeanbackPlayerAdapter.this);
        }

        @Override
        public void B(t1 e) {
            if (listener != null) {
                listener.onError(LeanbackPlayerAdapter.this, e);
            }
        }

        @Override
        public void b(int w, int h, int unappliedRotationDegrees, float pixelRatio) {
            f_2.c("onVideoSizeChanged!");
            LeanbackPlayerAdapter.this.b().h(LeanbackPlayerAdapter.this, w, h);
        }

        @Override
        public void f(v1 params) {
            Log.d("PlayerAdapter", "onPlaybackParametersChanged() called with: params = [" + params + "]");
        }

        @Override
        public void e(y0 trackGroups, f.b.a.b.b3.l_2 trackSelections) {
            Log.d("PlayerAdapter", "onTracksChanged() called with: trackGroups = [" + trackGroups + "], trackSelections = [" + trackSelections + "]");
            LeanbackPlayerAdapter.this.listener.onTracksChanged(trackGroups, trackSelections);
        }

        @Override
        public void i(boolean playWhenReady, int playbackState) {
            Log.d("PlayerAdapter", "onPlayerStateChanged() called with: playWhenReady = [" + playWhenReady + "], playbackState = [" + playbackState + "]");
            notifyStateChanged();
        }

        @Override
        public void l(int reason) {
            Log.d("PlayerAdapter", "onPositionDiscontinuity() called");
            e_2.a callback = LeanbackPlayerAdapter.this.b();
            callback.c(LeanbackPlayerAdapter.this);
            callback.a(LeanbackPlayerAdapter.this);
        }

        @Override
        public void k(boolean isLoading) {
            // Do nothing
        }

        @Override
        public void x() {}

        @Override
        public void y() {}
    }
}
