/*
 * Builds an HLS MediaSource for a VideoSource by passing its URI to ExoPlayer's
 * HlsMediaSource.Factory, using the data source factory kept by the MediaSourceProvider base. A
 * caller constructs the provider with both arguments and then calls createMediaSource to get the
 * source.
 */
package app.video.player.core.engine.exo.source;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;

import kotlin._Assertions;
import kotlin.jvm.internal.Intrinsics;

import player.media.SourceType;
import player.media.source.VideoSource;

public final class HlsSourceProvider extends MediaSourceProvider {

    @Override
    public MediaSource createMediaSource() {
        // The HLS type is checked only when _Assertions.ENABLED is set. With assertions off, a
        // non-HLS source still gets an HlsMediaSource built from its URI.
        boolean isHls = this.getVideoSource().getSourceType() == SourceType.HLS;
        if (_Assertions.ENABLED && !isHls)
            throw new AssertionError("Assertion failed");
        else
        {
            // A new factory with its default settings is made on each call, and the MediaItem is
            // built from the URI alone.
            HlsMediaSource source = new HlsMediaSource.Factory(this.getDataSourceFactory())
                    .createMediaSource(MediaItem.fromUri(this.getVideoSource().getUri()));
            // Throws if the factory ever returns null, so the caller never receives null.
            Intrinsics.checkNotNullExpressionValue(source,
                    "Factory(dataSourceFactory)\n" +
                            "            .createMediaSource(MediaItem.fromUri(videoSource.uri))");
            return source;

        }
    }

    public HlsSourceProvider(DataSource.Factory dataSourceFactory, VideoSource videoSource) {
        // The base constructor runs first and makes the same null checks, so a null argument is
        // rejected there before these lines run.
        super(dataSourceFactory, videoSource);
        Intrinsics.checkNotNullParameter(dataSourceFactory, "dataSourceFactory");
        Intrinsics.checkNotNullParameter(videoSource, "videoSource");
    }


}
