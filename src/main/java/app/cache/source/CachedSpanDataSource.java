package app.cache.source;

import android.net.Uri;

import app.cache.StreamFactory;

import f.b.a.b.b3.f_2;
import f.b.a.b.c3.o;
import f.b.a.b.c3.o0;
import f.b.a.b.c3.p;
import f.b.a.b.c3.s;

import java.util.List;
import java.util.Map;

/**
 * Serves a request from a cache reader while it yields bytes. Then it switches once to an upstream
 * source opened past the bytes already served.
 */
public class CachedSpanDataSource implements p {

    private boolean usingCache = false;
    private StreamFactory.StreamReader cacheSpan;
    private p.a upstreamFactory;
    private StreamFactory cacheIndex;
    private p upstreamSource;
    private s dataSpec;

    private int bytesRead = 0;
    private long bytesRemaining = -1L;


    public CachedSpanDataSource(p.a upstreamSource,
                                StreamFactory cacheIndex,
                                f_2 requestFactory) {
        this.upstreamFactory = upstreamSource;
        this.cacheIndex = cacheIndex;
    }

    @Override
    public Uri b() {
        return dataSpec.a;
    }

    @Override
    public long c(s dataSpec) {

        this.dataSpec = dataSpec;
        // dataSpec.h is returned as the length. A value of -1 marks an unbounded read and turns
        // off the remaining-byte counting below.
        bytesRemaining = dataSpec.h;
        if (cacheIndex.canHandle(dataSpec)) {
            usingCache = true;
            cacheSpan = cacheIndex.createReader(dataSpec);
        } else {
            usingCache = false;
        }

        return bytesRemaining;
    }

    @Override
    public int a(byte[] buffer, int offset, int readLength) {

        if (bytesRemaining == 0) return -1;

        // Clamps the read to what is left. For example, with 100 remaining and readLength 4096, at
        // most 100 bytes are read.
        if (bytesRemaining != -1L) readLength = (int) Math.min(bytesRemaining, readLength);

        if (usingCache && cacheSpan != null) {
            int read = cacheSpan.read(buffer, offset, readLength);
            if (read != -1) {
                bytesRead += read;

                if (bytesRemaining != -1L) {
                    bytesRemaining -= read;
                }
                return read;
            }
        }

        // A ready reader that has nothing more counts as the end of the request, so no upstream
        // source is opened.
        if (upstreamSource == null && cacheSpan != null && cacheSpan.isReady()) {
            return -1;
        }

        // Continue from upstream at the offset already served from the cache
        if (upstreamSource == null) {
            upstreamSource = upstreamFactory.a();
            s openDataSpec = dataSpec.e(bytesRead);
            upstreamSource.c(openDataSpec);
            usingCache = false;
        }


        // This local shadows the field. The field therefore counts only bytes served from the
        // cache, which is the resume offset above.
        int bytesRead = upstreamSource.a(buffer, offset, readLength);

        if (bytesRemaining != -1L) {
            bytesRemaining -= bytesRead;
        }

        return bytesRead;

    }

    @Override
    public Map<String, List<String>> h() {
        return o.a(this);
    }

    @Override
    public void l(o0 o0) {

    }

    @Override
    public void close() {
        dataSpec = null;
        if (upstreamSource != null) {
            upstreamSource.close();
            upstreamSource = null;
            cacheSpan = null;
        }
        bytesRead = 0;
    }
}
