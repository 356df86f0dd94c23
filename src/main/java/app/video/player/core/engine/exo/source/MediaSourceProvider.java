/*
 * Base for classes that turn a VideoSource into an ExoPlayer MediaSource. The constructor rejects
 * null arguments and stores both values. Subclasses read them through the final getters and
 * implement createMediaSource.
 */
package app.video.player.core.engine.exo.source;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.source.MediaSource;

import kotlin.jvm.internal.Intrinsics;

import player.media.source.VideoSource;

public abstract class MediaSourceProvider {
    private final DataSource.Factory dataSourceFactory;
    private final VideoSource videoSource;

    public MediaSourceProvider
            (DataSource.Factory dataSourceFactory,
             VideoSource videoSource) {
        Intrinsics.checkNotNullParameter(dataSourceFactory, "dataSourceFactory");
        Intrinsics.checkNotNullParameter(videoSource, "videoSource");
        this.dataSourceFactory = dataSourceFactory;
        this.videoSource = videoSource;
    }

    protected final DataSource.Factory getDataSourceFactory() {
        return this.dataSourceFactory;
    }

    protected final VideoSource getVideoSource() {
        return this.videoSource;
    }

    /**
     * Each subclass builds the format-specific source from the stored data-source factory and
     * video source.
     */
    public abstract MediaSource createMediaSource();
}
