/*
 * Hands one DrmConfig to ExoPlayer, which calls get for each media item; the item is ignored, so
 * all items share the same scheme and licence server.
 */
package app.video.player.core.engine.exo.drm;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

/**
 * Gives every media item a session manager that fetches its licences from the config's server.
 */
public final class DrmSessionManagerProvider implements com.google.android.exoplayer2.drm.DrmSessionManagerProvider {

    private final DrmConfig config;

    public DrmSessionManagerProvider(DrmConfig config) {
        this.config = config;
    }

    @Override
    public DrmSessionManager get(MediaItem mediaItem) {
        // A new manager is built on every call, with the platform MediaDrm for the scheme and an
        // HTTP callback that sends key requests to licenseUrl through a default HTTP data source
        // factory.
        return new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(config.scheme, FrameworkMediaDrm.DEFAULT_PROVIDER)
                .build(new HttpMediaDrmCallback(config.licenseUrl, new DefaultHttpDataSource.Factory()));
    }
}
