/*
 * Declares a DataSpec check and a factory for readers that read into byte arrays and report
 * readiness.
 */
package app.cache;

import com.google.android.exoplayer2.upstream.DataSpec;

public interface StreamFactory {
    StreamFactory.StreamReader createReader(DataSpec spec);

    boolean canHandle(DataSpec spec);

    public interface StreamReader {
        int read(byte[] buffer, int offset, int length);

        boolean isReady();
    }
}
