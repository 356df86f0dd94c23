/*
 * Measures bandwidth with a DefaultBandwidthMeter built from the context and placed behind this
 * object. getTransferListener hands out this object, so each transfer callback reaches the inner
 * meter first and then each listener in transferListeners, in list order. Event listeners are
 * wrapped in a WeakListener that holds them weakly. A WeakHashMap from listener to wrapper lets
 * removeEventListener find the wrapper to unregister. Bitrate queries go straight to the inner
 * meter.
 */
package player.bandwidth;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public final class ForwardingBandwidthMeter implements BandwidthMeter, TransferListener {
    private final DefaultBandwidthMeter meter;
    /**
     * Keyed weakly by the caller's listener, and the wrapper value refers back to it only through
     * a WeakReference, so the entry can vanish once the caller drops its listener; removal then
     * finds no wrapper.
     */
    private final Map<BandwidthMeter.EventListener, WeakListener> listenerWrappers;
    private final ArrayList<TransferListener> transferListeners;

    public ForwardingBandwidthMeter(Context context) {
        // -1 fails the non-negative check below, so the builder keeps its own default estimate.
        this(context, -1L);
    }

    public ForwardingBandwidthMeter(Context context, long initialBitrateEstimate) {
        listenerWrappers = new WeakHashMap<>();
        transferListeners = new ArrayList<>();

        DefaultBandwidthMeter.Builder builder = new DefaultBandwidthMeter.Builder(context);
        if (initialBitrateEstimate >= 0L) {
            builder.setInitialBitrateEstimate(initialBitrateEstimate);
        }
        meter = builder.build();
    }

    private DefaultBandwidthMeter getMeter() {
        return meter;
    }

    @Override
    public TransferListener getTransferListener() {
        // The inner meter's listener is fetched but not returned; handing out this object routes
        // callbacks through the methods below, which forward to the meter and then to
        // transferListeners.
        getMeter().getTransferListener();
        return this;
    }

    @Override
    public void removeEventListener(BandwidthMeter.EventListener listener) {
        // A listener that was never added, or whose entry was cleared, yields null and leaves the
        // inner meter untouched; the map entry is removed either way.
        WeakListener wrapper = listenerWrappers.get(listener);
        if (wrapper != null) {
            getMeter().removeEventListener(wrapper);
        }
        listenerWrappers.remove(listener);
    }

    @Override
    public long getTimeToFirstByteEstimateUs() {
        // Uses the interface default rather than asking the inner meter.
        return BandwidthMeter.super.getTimeToFirstByteEstimateUs();
    }

    @Override
    public long getBitrateEstimate() {
        return getMeter().getBitrateEstimate();
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        // The meter sees each event before the extra listeners; the other three transfer callbacks
        // keep the same order.
        getMeter().onTransferInitializing(source, dataSpec, isNetwork);
        for (TransferListener listener : transferListeners) {
            listener.onTransferInitializing(source, dataSpec, isNetwork);
        }
    }

    @Override
    public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        getMeter().onBytesTransferred(source, dataSpec, isNetwork, bytesTransferred);
        for (TransferListener listener : transferListeners) {
            listener.onBytesTransferred(source, dataSpec, isNetwork, bytesTransferred);
        }
    }

    @Override
    public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        getMeter().onTransferStart(source, dataSpec, isNetwork);
        for (TransferListener listener : transferListeners) {
            listener.onTransferStart(source, dataSpec, isNetwork);
        }
    }

    @Override
    public void addEventListener(Handler handler, BandwidthMeter.EventListener listener) {
        // Each call makes a fresh wrapper, so adding the same listener twice registers two
        // wrappers with the meter while the map keeps only the latest, and removal unregisters
        // just that one.
        WeakListener wrapper = new WeakListener(listener);
        listenerWrappers.put(listener, wrapper);
        getMeter().addEventListener(handler, wrapper);
    }

    @Override
    public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        getMeter().onTransferEnd(source, dataSpec, isNetwork);
        for (TransferListener listener : transferListeners) {
            listener.onTransferEnd(source, dataSpec, isNetwork);
        }
    }

    // Holds the listener weakly so that registering it does not keep it alive.
    private static final class WeakListener implements BandwidthMeter.EventListener {
        private WeakReference<BandwidthMeter.EventListener> listenerRef;

        WeakListener(BandwidthMeter.EventListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
            // Once the listener has been garbage-collected, the sample is dropped silently.
            BandwidthMeter.EventListener listener = listenerRef.get();
            if (listener != null) {
                listener.onBandwidthSample(elapsedMs, bytes, bitrate);
            }
        }
    }
}
