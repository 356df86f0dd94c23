package player.bandwidth;

import android.content.Context;
import android.os.Handler;

import f.b.a.b.c3.h_2;
import f.b.a.b.c3.i_2;
import f.b.a.b.c3.o0;
import f.b.a.b.c3.p;
import f.b.a.b.c3.s;
import f.b.a.b.c3.u;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Forwards every call to one inner meter built in the constructor. The transfer callbacks reach
 * the meter first and then each entry of transferListeners, in list order.
 */
public final class ForwardingBandwidthMeter implements i_2, o0 {
    private final u meter;
    /**
     * Keys are held weakly, so a listener the caller drops can be collected. That works only
     * because each WeakListener value also holds its key weakly.
     */
    private final Map<i_2.a, WeakListener> listenerWrappers;
    private final ArrayList<o0> transferListeners;

    public ForwardingBandwidthMeter(Context context) {
        this(context, -1L);
    }

    public ForwardingBandwidthMeter(Context context, long initialBitrateEstimate) {
        listenerWrappers = new WeakHashMap<>();
        transferListeners = new ArrayList<>();

        u.b builder = new u.b(context);
        // Only a non-negative estimate reaches the builder. The default of -1 leaves the builder
        // as it starts.
        if (initialBitrateEstimate >= 0L) {
            builder.e(initialBitrateEstimate);
        }
        meter = builder.a();
    }

    private u getMeter() {
        return meter;
    }

    @Override
    public o0 a() {
        u bandwidthMeter = getMeter();
        bandwidthMeter.a();
        return bandwidthMeter;
    }

    @Override
    public void b(i_2.a listener) {
        // Removing a listener that was never added, or was already collected, never calls the
        // meter.
        WeakListener wrapper = listenerWrappers.get(listener);
        if (wrapper != null) {
            getMeter().b(wrapper);
        }
        listenerWrappers.remove(listener);
    }

    @Override
    public long c() {
        return h_2.a(this);
    }

    @Override
    public long d() {
        return getMeter().d();
    }

    @Override
    public void e(p source, s dataSpec, boolean isNetwork) {
        getMeter().e(source, dataSpec, isNetwork);
        for (o0 listener : transferListeners) {
            listener.e(source, dataSpec, isNetwork);
        }
    }

    @Override
    public void f(p source, s dataSpec, boolean isNetwork, int bytesTransferred) {
        getMeter().f(source, dataSpec, isNetwork, bytesTransferred);
        for (o0 listener : transferListeners) {
            listener.f(source, dataSpec, isNetwork, bytesTransferred);
        }
    }

    @Override
    public void g(p source, s dataSpec, boolean isNetwork) {
        getMeter().g(source, dataSpec, isNetwork);
        for (o0 listener : transferListeners) {
            listener.g(source, dataSpec, isNetwork);
        }
    }

    @Override
    public void h(Handler handler, i_2.a listener) {
        // Adding the same listener twice replaces its map entry. Only the newest wrapper can then
        // be removed; the older one stays registered on the meter.
        WeakListener wrapper = new WeakListener(listener);
        listenerWrappers.put(listener, wrapper);
        getMeter().h(handler, wrapper);
    }

    @Override
    public void i(p source, s dataSpec, boolean isNetwork) {
        getMeter().i(source, dataSpec, isNetwork);
        for (o0 listener : transferListeners) {
            listener.i(source, dataSpec, isNetwork);
        }
    }

    // Holds the listener weakly so that registering it does not keep it alive.
    private static final class WeakListener implements i_2.a {
        private WeakReference<i_2.a> listenerRef;

        WeakListener(i_2.a listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void T(int elapsedMs, long bytes, long bitrate) {
            i_2.a listener = listenerRef.get();
            if (listener != null) {
                listener.T(elapsedMs, bytes, bitrate);
            }
        }
    }
}
