/*
 * Writes JSON numbers and null as raw text through writeRaw, which each subclass supplies; a null
 * number string is written as the literal null.
 */
package app.json;

import java.io.IOException;

public abstract class AbstractJsonWriter implements JsonSink {

    public void nullValue() throws IOException {
        writeRaw("null");
    }

    @Override
    public void writeLong(long val) throws IOException {
        writeRaw(Long.toString(val));
    }

    @Override
    public void writeInt(int val) throws IOException {
        writeRaw(Integer.toString(val));
    }

    @Override
    public final void writeNumber(String val) throws IOException {
        if (val != null) {
            writeRaw(val);
        } else {
            nullValue();
        }
    }

    protected abstract void writeRaw(String text) throws IOException;
}
