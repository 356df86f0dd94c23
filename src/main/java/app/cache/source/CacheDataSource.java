package app.cache.source;

import android.net.Uri;

import app.cache.StreamFactory;
import app.cache.UriStreamFactory;

import f.b.a.b.b3.f_2;
import f.b.a.b.c3.o;
import f.b.a.b.c3.o0;
import f.b.a.b.c3.p;
import f.b.a.b.c3.s;

import java.util.List;
import java.util.Map;

/**
 * Chooses, on each open, between a cached-span reader and a source from the upstream factory.
 * Every later call goes to whichever was chosen.
 */
public class CacheDataSource implements p {

    private final UriStreamFactory cache;
    private final p.a upstreamFactory;
    private final f_2 requestFactory;
    private StreamFactory cacheIndex;
    private CachedSpanDataSource cachedSource;
    private p upstreamSource;

    public CacheDataSource(UriStreamFactory cache, p.a upstreamFactory, f_2 requestFactory) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
        this.requestFactory = requestFactory;
    }

    @Override
    public Uri b() {
        return currentSource().b();
    }

    /**
     * The cached reader wins when both are set. Returns null before the first c and after close,
     * so b and a need an open source.
     */
    private p currentSource(){
        if(cachedSource != null) return cachedSource;

        return upstreamSource;
    }

    @Override
    public long c(s dataSpec) {

        // If the cache cannot handle the URI, cacheIndex keeps its previous value. Only close
        // clears it.
        if(cache.canHandle(dataSpec.a)){
            cacheIndex = cache.createFactory(dataSpec.a);
        }

        if (cacheIndex != null && cacheIndex.canHandle(dataSpec))
            cachedSource = new CachedSpanDataSource(upstreamFactory, cacheIndex, requestFactory);
        else
            upstreamSource = upstreamFactory.a();


        return currentSource().c(dataSpec);
    }

    @Override
    public int a(byte[] buffer, int offset, int readLength) {
        return currentSource().a(buffer, offset, readLength);
    }

    @Override
    public void close() {
        if(currentSource() != null) currentSource().close();

        cacheIndex = null;
        cachedSource = null;
        upstreamSource = null;
    }

    @Override
    public Map<String, List<String>> h() {
        return o.a(this);
    }

    @Override
    public void l(o0 transferListener) {

    }
}
