/*
 * Subclasses supply only write(char[], int, int); single chars and strings are copied into one
 * chunk array that every call reuses, so each write overwrites what the last one put there.
 */
package app.encode;

import java.io.IOException;
import java.io.Writer;

/** Writer whose single-char and string writes go through write(char[], int, int) in chunks */
public abstract class BaseWriter extends Writer {
    private final char[] chunk;

    protected BaseWriter(int bufferSize) {
        // The size is at least 1 so write(int) always has slot 0; a bufferSize of 0 gives a
        // one-char chunk.
        chunk = new char[Math.max(bufferSize, 1)];
    }

    @Override
    public void write(int c) throws IOException {
        chunk[0] = (char) c;
        write(chunk, 0, 1);
    }

    @Override
    public void write(String str, int off, int len) throws IOException {
        // A 10-char string with a 4-char chunk goes out as 4, 4 and 2 chars; a len of 0 or less
        // writes nothing.
        while (len > 0) {
            int n = Math.min(len, chunk.length);
            str.getChars(off, off + n, chunk, 0);
            write(chunk, 0, n);
            off += n;
            len -= n;
        }
    }
}
