package app.cache.source;

import app.cache.UriStreamFactory;

import f.b.a.b.b3.f_2;
import f.b.a.b.c3.p;

/**
 * Each a() call builds a new CacheDataSource that shares the same cache and factories. The
 * constructor takes upstream before cache, the reverse of CacheDataSource.
 */
public class CacheDataSourceFactory implements p.a {

    private final p.a upstreamFactory;
    private final UriStreamFactory cache;
    private final f_2 requestFactory;

    public CacheDataSourceFactory(p.a upstreamFactory, UriStreamFactory cache, f_2 requestFactory) {
        this.upstreamFactory = upstreamFactory;
        this.cache = cache;
        this.requestFactory = requestFactory;
    }

    @Override
    public p a() {
        return new CacheDataSource(cache, upstreamFactory, requestFactory);
    }
}
