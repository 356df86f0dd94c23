/*
 * Builds a progressive MediaSource for a VideoSource by giving its URI to ExoPlayer's
 * ProgressiveMediaSource.Factory, with the data source factory held by the MediaSourceProvider
 * base.
 */
package app.video.player.core.engine.exo.source;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import kotlin.jvm.internal.Intrinsics;

import player.media.source.VideoSource;

public final class ProgressiveSourceProvider extends MediaSourceProvider {

    /**
     * This provider never checks the source type, so any VideoSource is built through
     * ProgressiveMediaSource.Factory from its URI.
     */
    @Override
    public MediaSource createMediaSource() {
        // A fresh factory with its default extractors is created on each call.
        ProgressiveMediaSource source = new ProgressiveMediaSource.Factory(this.getDataSourceFactory())
                .createMediaSource(MediaItem.fromUri(this.getVideoSource().getUri()));
        // Throws if the factory returns null, so null never reaches the caller.
        Intrinsics.checkNotNullExpressionValue(
                source,
                "Factory(dataSourceFactory)\n" +
                        "            .createMediaSource(MediaItem.fromUri(videoSource.uri))");
        return source;
    }

    public ProgressiveSourceProvider(DataSource.Factory dataSourceFactory, VideoSource videoSource) {
        // super runs first with identical null checks, so a null argument is rejected in the base
        // constructor.
        super(dataSourceFactory, videoSource);
        Intrinsics.checkNotNullParameter(dataSourceFactory, "dataSourceFactory");
        Intrinsics.checkNotNullParameter(videoSource, "videoSource");
    }


}
