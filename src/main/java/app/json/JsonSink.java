/*
 * Contract for a streaming JSON writer. Callers open and close arrays and objects, write names and
 * scalar values in document order, and can splice in already-encoded JSON read from a Reader.
 */
package app.json;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.Reader;

public interface JsonSink extends Flushable, Closeable {
    /**
     * May throw JsonException when the source is not well-formed JSON; JsonStreamWriter does so
     * while copying.
     */
    void writeValueFrom(Reader src)
            throws JsonException, IOException;

    void beginArray() throws IOException;

    void endArray() throws IOException;

    void beginObject() throws IOException;

    void endObject() throws IOException;

    void writeName(String name) throws IOException;

    void writeString(String string) throws IOException;

    void writeNumber(String number) throws IOException;

    void writeLong(long value) throws IOException;

    void writeInt(int value) throws IOException;

    @Override
    void flush() throws IOException;
}
