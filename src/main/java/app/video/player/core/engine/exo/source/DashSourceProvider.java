/*
 * Creates a DASH MediaSource for the video held by the base class. A chunk-source factory from the
 * DashSourceFactory is wrapped in a DashMediaSource.Factory, which may be given a DRM session
 * manager provider and is then asked for a source for the video's URI. The setters only store
 * values, which are read when createMediaSource runs, so they must be called before it.
 */
package app.video.player.core.engine.exo.source;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DashChunkSource;

import app.player.dash.DashSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;

import kotlin._Assertions;
import kotlin.jvm.internal.Intrinsics;

import app.video.player.core.engine.exo.drm.DrmConfig;
import app.video.player.core.engine.exo.drm.DrmSessionManagerProvider;
import player.media.SourceType;
import player.media.source.VideoSource;

public final class DashSourceProvider extends MediaSourceProvider {
    /**
     * When this is null, no DRM provider is set and the DashMediaSource.Factory keeps its own
     * default.
     */
    private DrmConfig drmConfig;
    private DashSourceFactory dashBuilder;

    /**
     * The same data-source factory is used twice: by the chunk sources for segments and by the
     * media-source factory for the manifest.
     */
    private MediaSource buildDashSource() {
        DashChunkSource.Factory dashChunkSourceFactory =
                this.dashBuilder.createChunkSourceFactory(this.getDataSourceFactory());
        DashMediaSource.Factory dashMediaSourceFactory =
                new DashMediaSource.Factory(dashChunkSourceFactory, this.getDataSourceFactory());
        DrmConfig drmConfig = this.drmConfig;
        if (drmConfig != null) {
            dashMediaSourceFactory.setDrmSessionManagerProvider(new DrmSessionManagerProvider(drmConfig));
        }

        DashMediaSource source = dashMediaSourceFactory.createMediaSource(MediaItem.fromUri(this.getVideoSource().getUri()));
        Intrinsics.checkNotNullExpressionValue(source,
                "dashMediaSourceFactory.createMediaSource(MediaItem.fromUri(videoSource.uri))");
        return source;
    }

    @Override
    public MediaSource createMediaSource() {
        boolean isDash = this.getVideoSource().getSourceType() == SourceType.DASH;
        // The source-type check happens only when Kotlin assertions are enabled. With them off,
        // buildDashSource runs whatever the source type is.
        if (_Assertions.ENABLED && !isDash)
            throw new AssertionError("Assertion failed");
        else
            return this.buildDashSource();
    }


    public final DashSourceProvider setDrmConfig(DrmConfig drmConfig) {
        this.drmConfig = drmConfig;
        return this;
    }

    public final DashSourceProvider setDashBuilder(DashSourceFactory builder) {
        // Null is rejected here, so dashBuilder is never null when buildDashSource dereferences
        // it.
        Intrinsics.checkNotNullParameter(builder, "builder");
        this.dashBuilder = builder;
        return this;
    }

    public DashSourceProvider(DataSource.Factory dataSourceFactory, VideoSource videoSource) {
        super(dataSourceFactory, videoSource);
        Intrinsics.checkNotNullParameter(dataSourceFactory, "dataSourceFactory");
        Intrinsics.checkNotNullParameter(videoSource, "videoSource");
        // A default DashSourceFactory is set so a provider works without calling setDashBuilder.
        this.dashBuilder = new DashSourceFactory();
    }

}
