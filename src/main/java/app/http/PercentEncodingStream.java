/*
 * Percent-encodes every byte outside A-Z, a-z, 0-9 and -_.~ as '%' followed by two hex digits, and
 * forwards all other bytes unchanged. Example: a space becomes '%' plus its two hex digits, and
 * each UTF-8 byte of a non-ASCII character gets its own escape.
 */
package app.http;

import app.encode.HexCodec;

import java.io.IOException;
import java.io.OutputStream;

final class PercentEncodingStream extends OutputStream {
    private final OutputStream out;

    public PercentEncodingStream(OutputStream out) {
        this.out = out;
    }

    private static void writeEscaped(OutputStream out, int c) throws IOException {
        out.write('%');
        HexCodec.writeHexByteUpper(out, c);
    }

    /** Латинский алфавит, цифры и спец.символы -_.~ не экранируются */
    private static boolean isUnreserved(int c) {
        // In write(byte[], …) bytes are signed, so every non-ASCII byte is negative, falls outside
        // all of these ranges and is escaped.
        return c >= 'a' && c <= 'z' ||
                c >= 'A' && c <= 'Z' ||
                c >= '0' && c <= '9' ||
                c == '-' || c == '_' ||
                c == '.' || c == '~';
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void write(int oneByte) throws IOException {
        if (isUnreserved(oneByte)) {
            out.write(oneByte);
        } else {
            writeEscaped(out, oneByte);
        }
    }

    @Override
    public void write(byte[] buf, int off, int len) throws IOException {
        // Runs of unreserved bytes are forwarded in one write. Each reserved byte first flushes
        // the pending run and then its escape, which keeps the output order the same as the input.
        int end = off + len;
        int last = off;

        for (int i = off; i < end; i++) {
            byte b = buf[i];

            if (!isUnreserved(b)) {
                if (i > last) {
                    out.write(buf, last, i - last);
                }

                writeEscaped(out, b);
                last = i + 1;
            }
        }

        // Forwards the trailing run that the loop has not written yet.
        if (last < end) {
            out.write(buf, last, end - last);
        }
    }
}
