package n.a.a.c.d.h.source;

import f.b.a.b.c3.p;
import f.b.a.b.z2.g0;

import kotlin.jvm.internal.Intrinsics;

import player.media.source.VideoSource;

/**
 * Base for the per-format source providers. Both constructor arguments are null-checked once here
 * and stay fixed, so subclasses can read them without checks.
 */
public abstract class MediaSourceProvider {
    private final p.a dataSourceFactory;
    private final VideoSource videoSource;

    public MediaSourceProvider
            (p.a dataSourceFactory,
             VideoSource videoSource) {
        Intrinsics.checkNotNullParameter(dataSourceFactory, "dataSourceFactory");
        Intrinsics.checkNotNullParameter(videoSource, "videoSource");
        this.dataSourceFactory = dataSourceFactory;
        this.videoSource = videoSource;
    }

    protected final p.a getDataSourceFactory() {
        return this.dataSourceFactory;
    }

    protected final VideoSource getVideoSource() {
        return this.videoSource;
    }

    public abstract g0 createMediaSource2();
}
