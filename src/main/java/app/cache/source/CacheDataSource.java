/*
 * Routes each ExoPlayer load either through a cache-backed reader or straight to an upstream
 * source. open asks the UriStreamFactory whether it handles the URI and, if so, builds a per-URI
 * StreamFactory index. It picks a CachedSpanDataSource when that index accepts the DataSpec,
 * otherwise a fresh upstream DataSource. The chosen source is opened and takes every later getUri
 * and read. close closes it and drops the index and both sources, so calls must run open, read,
 * close.
 */
package app.cache.source;

import android.net.Uri;

import app.cache.StreamFactory;
import app.cache.UriStreamFactory;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.List;
import java.util.Map;


public class CacheDataSource implements DataSource {

    private final UriStreamFactory cache;
    private final DataSource.Factory upstreamFactory;
    /**
     * Only handed on to each CachedSpanDataSource this class creates.
     */
    private final DefaultTrackSelector trackSelector;
    private StreamFactory cacheIndex;
    private CachedSpanDataSource cachedSource;
    private DataSource upstreamSource;

    public CacheDataSource(UriStreamFactory cache, DataSource.Factory upstreamFactory, DefaultTrackSelector trackSelector) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
        this.trackSelector = trackSelector;
    }

    @Override
    public Uri getUri() {
        return currentSource().getUri();
    }

    /**
     * The cached reader wins when both are set. Returns null before the first open and after
     * close, so read and getUri need an open source.
     */
    private DataSource currentSource(){
        if(cachedSource != null) return cachedSource;

        return upstreamSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {

        if(cache.canHandle(dataSpec.uri)){
            // The index is built only for URIs the cache claims; otherwise cacheIndex keeps its
            // value, which is null after construction or close.
            cacheIndex = cache.createFactory(dataSpec.uri);
        }

        // A null index, or one that declines this particular DataSpec, sends the load upstream.
        if (cacheIndex != null && cacheIndex.canHandle(dataSpec))
            cachedSource = new CachedSpanDataSource(upstreamFactory, cacheIndex, trackSelector);
        else
            upstreamSource = upstreamFactory.createDataSource();


        // Returns whatever the chosen source's open returns.
        return currentSource().open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return currentSource().read(buffer, offset, readLength);
    }

    @Override
    public void close() throws IOException {
        // The null check lets close run even when open was never called.
        if(currentSource() != null) currentSource().close();

        // Clearing all three makes the next open choose its source afresh.
        cacheIndex = null;
        cachedSource = null;
        upstreamSource = null;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        // Uses the interface default, which reports no headers.
        return DataSource.super.getResponseHeaders();
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {

    }
}
