package app.cache;

import f.b.a.b.c3.s;

/**
 * Pairs a check on a spec with creation of a reader for that spec.
 */
public interface StreamFactory {
    StreamFactory.StreamReader createReader(s spec);

    boolean canHandle(s spec);

    public interface StreamReader {
        int read(byte[] buffer, int offset, int length);

        boolean isReady();
    }
}
