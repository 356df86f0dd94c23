package n.a.a.c.d.h.source;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import f.b.a.b.c3.p;
import f.b.a.b.l1;
import f.b.a.b.z2.g0;

import kotlin._Assertions;
import kotlin.jvm.internal.Intrinsics;

import player.media.SourceType;
import player.media.source.VideoSource;

public final class HlsSourceProvider extends MediaSourceProvider {

    @Override
    public g0 createMediaSource2() {
        // The HLS type is checked only when _Assertions.ENABLED is set. With assertions off, a
        // non-HLS source still gets an HlsMediaSource built from its URI.
        boolean isHls = this.getVideoSource().getSourceType() == SourceType.HLS;
        if (_Assertions.ENABLED && !isHls)
            throw new AssertionError("Assertion failed");
        else
        {
            HlsMediaSource source = new HlsMediaSource.Factory(this.getDataSourceFactory())
                    .b(l1.b(this.getVideoSource().getUri()));
            Intrinsics.checkNotNullExpressionValue(source,
                    "Factory(dataSourceFactory)\n" +
                            "            .createMediaSource(MediaItem.fromUri(videoSource.uri))");
            return source;

        }
    }

    public HlsSourceProvider(p.a dataSourceFactory, VideoSource videoSource) {
        super(dataSourceFactory, videoSource);
        Intrinsics.checkNotNullParameter(dataSourceFactory, "dataSourceFactory");
        Intrinsics.checkNotNullParameter(videoSource, "videoSource");
    }


}
