package app.video.player.core.engine.exo.drm;

import java.util.UUID;

/**
 * A DRM scheme and the URL of its licence server.
 */
public final class DrmConfig {

    public final UUID scheme;
    public final String licenseUrl;

    public DrmConfig(UUID scheme, String licenseUrl) {
        this.scheme = scheme;
        this.licenseUrl = licenseUrl;
    }
}
