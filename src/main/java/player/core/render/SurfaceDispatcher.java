/*
 * Holds the current Surface and pushes every change of it to the listeners.
 */
package player.core.render;

import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class SurfaceDispatcher {

    public interface SurfaceListener {
        void onSurfaceChanged(Surface surface);
    }

    private final List<SurfaceListener> listeners;

    private Surface surface;

    public SurfaceDispatcher() {
        listeners = new ArrayList<>();
    }

    private void notifySurface() {
        for (SurfaceListener listener : listeners) {
            listener.onSurfaceChanged(surface);
        }
    }

    public void addListener(SurfaceListener listener) {
        if (listener != null) {
            listeners.add(listener);
            // A new listener gets the current surface at once, which is null until setSurface has
            // been called.
            listener.onSurfaceChanged(surface);
        }
    }

    public void removeListener(SurfaceListener listener) {
        if (listener != null) {
            // Null is handed to the listener first, so it lets go of the surface; this happens
            // even if it was never added.
            listener.onSurfaceChanged(null);
            listeners.remove(listener);
        }
    }

    public void setSurface(Surface surface) {
        // Reference comparison: setting the same surface again notifies no one, while any change,
        // including one to null, notifies every listener.
        if (this.surface != surface) {
            this.surface = surface;
            notifySurface();
        }
    }
}
