/*
 * A singleton JSON reader for a response with no body. Its peek() returns 0, and each overridden
 * read or structural call throws IllegalStateException("EOF"). Parsers that check peek() before
 * reading, as VoidParser does, can finish without touching it.
 */
package app.execute;

import app.json.AbstractJsonReader;
import app.model.JsonInput;

/** Пустой чтец JSON */
public final class EmptyJsonInput extends AbstractJsonReader implements JsonInput {
    public static final JsonInput INSTANCE = new EmptyJsonInput();

    /**
     * The constructor is private, so INSTANCE is the only instance of this class.
     */
    private EmptyJsonInput() {}

    @Override
    public void beginArray() {
        throw new IllegalStateException("EOF");
    }

    @Override
    public void beginObject() {
        throw new IllegalStateException("EOF");
    }

    @Override
    public void endArray() {
        throw new IllegalStateException("EOF");
    }

    @Override
    public void endObject() {
        throw new IllegalStateException("EOF");
    }

    @Override
    protected String nextLiteral() {
        throw new IllegalStateException("EOF");
    }

    @Override
    public String name() {
        throw new IllegalStateException("EOF");
    }

    @Override
    public int peek() {
        // 0 means the document has ended; parsers test for it before reading a value.
        return 0;
    }

    @Override
    public String nextString() {
        throw new IllegalStateException("EOF");
    }

}
