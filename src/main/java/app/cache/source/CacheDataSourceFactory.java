package app.cache.source;

import app.cache.UriStreamFactory;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Each createDataSource() call builds a new CacheDataSource that shares the same cache and
 * factories. The constructor takes upstream before cache, the reverse of CacheDataSource.
 */
public class CacheDataSourceFactory implements DataSource.Factory {

    private final DataSource.Factory upstreamFactory;
    private final UriStreamFactory cache;
    private final DefaultTrackSelector trackSelector;

    public CacheDataSourceFactory(DataSource.Factory upstreamFactory, UriStreamFactory cache, DefaultTrackSelector trackSelector) {
        this.upstreamFactory = upstreamFactory;
        this.cache = cache;
        this.trackSelector = trackSelector;
    }

    @Override
    public DataSource createDataSource() {
        return new CacheDataSource(cache, upstreamFactory, trackSelector);
    }
}
