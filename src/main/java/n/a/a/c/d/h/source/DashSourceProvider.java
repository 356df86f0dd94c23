package n.a.a.c.d.h.source;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.g_2;

import app.player.dash.DashSourceFactory;
import f.b.a.b.c3.p;
import f.b.a.b.l1;
import f.b.a.b.z2.g0;

import kotlin._Assertions;
import kotlin.jvm.internal.Intrinsics;

import app.video.player.core.engine.exo.drm.DrmConfig;
import app.video.player.core.engine.exo.drm.DrmSessionManagerProvider;
import player.media.SourceType;
import player.media.source.VideoSource;

public final class DashSourceProvider extends MediaSourceProvider {
    private DrmConfig drmConfig;
    private DashSourceFactory dashBuilder;

    /**
     * Creates the DASH source from the video source's URI. The same data source factory is passed
     * to the dash builder and to the DashMediaSource factory.
     */
    private g0 buildDashSource() {
        g_2.a dashChunkSourceFactory =
                this.dashBuilder.createMediaSourceFactory(this.getDataSourceFactory());
        DashMediaSource.Factory dashMediaSourceFactory =
                new DashMediaSource.Factory(dashChunkSourceFactory, this.getDataSourceFactory());
        // A DrmSessionManagerProvider is attached only when a config was set. With null, the
        // factory keeps its own default.
        DrmConfig drmConfig = this.drmConfig;
        if (drmConfig != null) {
            dashMediaSourceFactory.d(new DrmSessionManagerProvider(drmConfig));
        }

        DashMediaSource source = dashMediaSourceFactory.b(l1.b(this.getVideoSource().getUri()));
        Intrinsics.checkNotNullExpressionValue(source,
                "dashMediaSourceFactory.createMediaSource(MediaItem.fromUri(videoSource.uri))");
        return source;
    }

    @Override
    public g0 createMediaSource2() {
        // The DASH type is checked only when _Assertions.ENABLED is set. Otherwise a source of any
        // type is still built as DASH.
        boolean isDash = this.getVideoSource().getSourceType() == SourceType.DASH;
        if (_Assertions.ENABLED && !isDash)
            throw new AssertionError("Assertion failed");
        else
            return this.buildDashSource();
    }


    /**
     * Null is accepted and turns off the DRM step in buildDashSource.
     */
    public final DashSourceProvider setDrmConfig(DrmConfig drmConfig) {
        this.drmConfig = drmConfig;
        return this;
    }

    /**
     * Must be non-null because buildDashSource calls it without a check. The constructor installs
     * a default DashSourceFactory.
     */
    public final DashSourceProvider setDashBuilder(DashSourceFactory builder) {
        Intrinsics.checkNotNullParameter(builder, "builder");
        this.dashBuilder = builder;
        return this;
    }

    public DashSourceProvider(p.a dataSourceFactory, VideoSource videoSource) {
        super(dataSourceFactory, videoSource);
        Intrinsics.checkNotNullParameter(dataSourceFactory, "dataSourceFactory");
        Intrinsics.checkNotNullParameter(videoSource, "videoSource");
        this.dashBuilder = new DashSourceFactory();
    }

}
