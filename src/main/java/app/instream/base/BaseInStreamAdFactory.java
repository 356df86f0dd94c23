/*
 * Creates and drives com.my.target.s1.a instances from fixed slot parameters and a context, and
 * passes their listener calls out to a list of listeners. Each createAd call makes a new instance
 * and swaps in a fresh stats tracker from the subclass. It passes the instance the view provider,
 * the timeout, a computed duration and filled custom parameters, then attaches one forwarder.
 * load, startPreroll and startMidroll act on the latest instance and tracker, so setTimeout and
 * setIgnoreDuration only affect instances created after they are called.
 */
package app.instream.base;

import android.content.Context;
import android.util.Log;

import app.instream.builder.AdParamsBuilder;
import app.instream.params.AdSlotParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseInStreamAdFactory {
    private final Context context;
    private final AdSlotParams slotParams;
    private boolean ignoreDuration = false;
    /**
     * Default timeout, passed to the instance in createAd and also written under the videoQuality
     * key by fillCustomParams.
     */
    private int timeout = 360;
    private com.my.target.s1.a ad;
    /**
     * Replaced by a new subclass tracker on each createAd call.
     */
    private PlaybackStatsTracker statsTracker;
    /**
     * Plain ArrayList: duplicates are kept and called once per entry, and adding or removing a
     * listener from inside a callback makes the forwarder's iterator throw
     * ConcurrentModificationException.
     */
    private final List<com.my.target.s1.a.c_2> listeners = new ArrayList<>();
    // Passes every ad event on to all registered listeners
    private final com.my.target.s1.a.c_2 forwarder = new com.my.target.s1.a.c_2() {

        @Override
        public void a(String reason, com.my.target.s1.a ad) {
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                com.my.target.s1.a.c_2 listener = (com.my.target.s1.a.c_2) iterator.next();
                listener.a(reason, ad);
            }
        }

        @Override
        public void b(com.my.target.s1.a ad, com.my.target.s1.a.b banner) {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                com.my.target.s1.a.c_2 listener = (com.my.target.s1.a.c_2) iterator.next();
                listener.b(ad, banner);
            }
        }

        @Override
        public void c(com.my.target.s1.a ad) {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                com.my.target.s1.a.c_2 listener = (com.my.target.s1.a.c_2) iterator.next();
                listener.c(ad);
            }
        }

        @Override
        public void d(com.my.target.s1.a ad, com.my.target.s1.a.b banner) {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                com.my.target.s1.a.c_2 listener = (com.my.target.s1.a.c_2) iterator.next();
                listener.d(ad, banner);
            }
        }

        @Override
        public void e(String section, com.my.target.s1.a ad) {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                com.my.target.s1.a.c_2 listener = (com.my.target.s1.a.c_2) iterator.next();
                listener.e(section, ad);
            }
        }

        @Override
        public void f(com.my.target.s1.a ad, com.my.target.s1.a.b banner) {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                com.my.target.s1.a.c_2 listener = (com.my.target.s1.a.c_2) iterator.next();
                listener.f(ad, banner);
            }
        }

        @Override
        public void g(String reason, com.my.target.s1.a ad) {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                com.my.target.s1.a.c_2 listener = (com.my.target.s1.a.c_2) iterator.next();
                listener.g(reason, ad);
            }
        }

        @Override
        public void h(float timeLeft, float duration, com.my.target.s1.a ad) {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                com.my.target.s1.a.c_2 listener = (com.my.target.s1.a.c_2) iterator.next();
                listener.h(timeLeft, duration, ad);
            }
        }
    };

    public BaseInStreamAdFactory(Context context, AdSlotParams slotParams) {
        this.context = context;
        this.slotParams = slotParams;
    }

    private static void applyDuration(com.my.target.s1.a ad, AdSlotParams slotParams, boolean ignoreDuration) {
        // For example, ignoreDuration false with duration 0 and points [10, 30.5] gives 31.5, and
        // no points at all give 1.0.
        float duration = ignoreDuration || slotParams.getDuration() == 0 ? maxPoint(slotParams.getMidrollPoints()) + 1.0F : slotParams.getDuration();
        ad.d(duration);
    }

    private static float maxPoint(float[] midrollPoints) {
        // Starting at 0 means negative points never win, and null or empty input yields 0.
        float maxPoint = 0.0F;
        if (midrollPoints != null) {
            int count = midrollPoints.length;

            for (int i = 0; i < count; ++i) {
                float point = midrollPoints[i];
                if (maxPoint < point) {
                    maxPoint = point;
                }
            }
        }

        return maxPoint;
    }

    public void addListener(com.my.target.s1.a.c_2 listener) {
        this.listeners.add(listener);
    }

    public com.my.target.s1.a createAd(com.my.target.s1.b adViewProvider) {
        // Removing the previous tracker first keeps one tracker in the list, so repeated createAd
        // calls do not report each event several times.
        if (this.statsTracker != null) {
            this.removeListener(this.statsTracker);
        }

        this.addListener(this.statsTracker = this.createStatsTracker());
        // A new object is built on every call, and the factory keeps only the latest one for load
        // and the start methods.
        this.ad = new com.my.target.s1.a(this.slotParams.getSlot(), this.context);
        this.ad.m(adViewProvider);
        this.ad.n(this.timeout);
        applyDuration(this.ad, this.slotParams, this.ignoreDuration);
        // The parameters object comes from a() on the new instance and is written to by
        // fillCustomParams through AdParamsBuilder.
        com.my.target.common.b params = this.ad.a();
        this.fillCustomParams(params);
        // The forwarder is attached after configuration; it reads the live listener list, so
        // listeners added later still receive calls.
        this.ad.l(this.forwarder);
        return this.ad;
    }

    /**
     * Subclasses may override this to write extra keys; the stream key mirrors ignoreDuration as 1
     * or 0.
     */
    protected void fillCustomParams(com.my.target.common.b params) {
        AdParamsBuilder builder = new AdParamsBuilder(params);
        builder.applyAdParams(this.slotParams);
        builder.setStream(this.ignoreDuration);
        builder.setVideoQuality(this.timeout);
        this.logCustomParams(builder);
    }

    protected void logCustomParams(AdParamsBuilder builder) {
        Log.d("BaseInStreamAdFactory", "fillAdCustomParams " + builder);
    }

    /**
     * Called on each createAd; the returned tracker is added as a listener and used by load and
     * the start methods.
     */
    protected abstract PlaybackStatsTracker createStatsTracker();

    /**
     * load, startMidroll and startPreroll need createAd to have run first, because they use the tracker
     * and ad it sets.
     */
    public void load() {
        // The recorded start time is what the tracker's f and g handlers measure elapsed time
        // from.
        this.statsTracker.markStart();
        this.ad.j();
    }


    /**
     * Removes only the first matching entry when a listener was added more than once.
     */
    public void removeListener(com.my.target.s1.a.c_2 listener) {
        this.listeners.remove(listener);
    }

    public void setIgnoreDuration(boolean ignoreDuration) {
        this.ignoreDuration = ignoreDuration;
    }

    public void setTimeout(int timeout){this.timeout = timeout;}

    /**
     * The tracker switches to midroll naming and fresh marks before point is passed unchanged to
     * r.
     */
    public void startMidroll(float point) {
        this.statsTracker.useMidroll();
        this.ad.r(point);
    }

    /**
     * Switches the tracker to preroll naming and re-arms its marks before the preroll is started.
     */
    public void startPreroll() {
        this.statsTracker.usePreroll();
        this.ad.s();
    }
}
