package n.a.a.c.d.h.source;

import f.b.a.b.c3.p;
import f.b.a.b.l1;
import f.b.a.b.z2.g0;
import f.b.a.b.z2.n0;

import kotlin.jvm.internal.Intrinsics;

import player.media.source.VideoSource;

public final class ProgressiveSourceProvider extends MediaSourceProvider {

    /**
     * This provider never checks the source type, so any VideoSource is built through n0.b from
     * its URI.
     */
    @Override
    public g0 createMediaSource2() {
        n0 source = new n0.b(this.getDataSourceFactory())
                .b(l1.b(this.getVideoSource().getUri()));
        Intrinsics.checkNotNullExpressionValue(
                source,
                "Factory(dataSourceFactory)\n" +
                        "            .createMediaSource(MediaItem.fromUri(videoSource.uri))");
        return source;
    }

    public ProgressiveSourceProvider(p.a dataSourceFactory, VideoSource videoSource) {
        super(dataSourceFactory, videoSource);
        Intrinsics.checkNotNullParameter(dataSourceFactory, "dataSourceFactory");
        Intrinsics.checkNotNullParameter(videoSource, "videoSource");
    }


}
