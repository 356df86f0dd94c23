/*
 * Serves one DataSpec from a cache reader first and falls back to an upstream source when the
 * cache runs out. open records the spec and its length and, if the StreamFactory index accepts the
 * spec, creates a StreamReader for it. read drains that reader and counts the bytes it serves.
 * When the reader yields -1 and is not ready, or no reader exists, read opens an upstream
 * DataSource on the part of the spec not yet served and continues from there. A known length caps
 * every read. close releases upstream and resets the served count.
 */
package app.cache.source;

import android.net.Uri;

import app.cache.StreamFactory;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.List;
import java.util.Map;


public class CachedSpanDataSource implements DataSource {

    /**
     * True while reads go to the cache reader; open sets it from the index and the switch to
     * upstream clears it.
     */
    private boolean usingCache = false;
    private StreamFactory.StreamReader cacheSpan;
    private DataSource.Factory upstreamFactory;
    private StreamFactory cacheIndex;
    private DataSource upstreamSource;
    private DataSpec dataSpec;

    /**
     * Counts only bytes served from the cache reader; this is the offset at which upstream
     * resumes.
     */
    private int bytesRead = 0;
    private long bytesRemaining = -1L;


    public CachedSpanDataSource(DataSource.Factory upstreamFactory,
                                StreamFactory cacheIndex,
                                DefaultTrackSelector trackSelector) {
        this.upstreamFactory = upstreamFactory;
        this.cacheIndex = cacheIndex;
    }

    @Override
    public Uri getUri() {
        return dataSpec.uri;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {

        this.dataSpec = dataSpec;
        // dataSpec.length is returned as is. A value of -1 marks an unbounded read and turns
        // off the remaining-byte counting below.
        bytesRemaining = dataSpec.length;
        if (cacheIndex.canHandle(dataSpec)) {
            usingCache = true;
            cacheSpan = cacheIndex.createReader(dataSpec);
        } else {
            usingCache = false;
        }

        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {

        // Once a known length is used up, report end of input.
        if (bytesRemaining == 0) return -1;

        // Caps the request at what is left, e.g. 100 bytes left and a readLength of 4096 give 100;
        // the cast is safe because the minimum is at most readLength.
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

        // The reader hit its end and reports isReady, so the span ends here without going
        // upstream.
        if (upstreamSource == null && cacheSpan != null && cacheSpan.isReady()) {
            return -1;
        }

        // Continue from upstream at the offset already served from the cache
        if (upstreamSource == null) {
            upstreamSource = upstreamFactory.createDataSource();
            // subrange shifts the start by the bytes already served and shortens a known length by
            // the same amount, e.g. 600 cached bytes of a 1000-byte spec leave an upstream request
            // for the last 400.
            DataSpec openDataSpec = dataSpec.subrange(bytesRead);
            upstreamSource.open(openDataSpec);
            // Later reads skip the cache reader and go straight upstream.
            usingCache = false;
        }


        // This local shadows the field, so upstream bytes are never added to the cache count.
        int bytesRead = upstreamSource.read(buffer, offset, readLength);

        if (bytesRemaining != -1L) {
            bytesRemaining -= bytesRead;
        }

        return bytesRead;

    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return DataSource.super.getResponseHeaders();
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {

    }

    @Override
    public void close() throws IOException {
        dataSpec = null;
        if (upstreamSource != null) {
            upstreamSource.close();
            upstreamSource = null;
            cacheSpan = null;
        }
        // Resetting the count makes the next open's upstream fallback start at that spec's own
        // position.
        bytesRead = 0;
    }
}
