/*
 * Declares pull-style JSON reading, where callers step through arrays and objects, read member
 * names and string values, skip values they don't need and peek at the next token's type.
 */
package app.json;

import java.io.IOException;

public interface JsonReader {

    void beginArray() throws JsonException, IOException;

    void endArray() throws JsonException, IOException;

    void beginObject() throws JsonException, IOException;

    void endObject() throws JsonException, IOException;

    String name() throws JsonException, IOException;

    String nextString() throws JsonException, IOException;

    void skipValue() throws JsonException, IOException;

    /** Next token type. */
    int peek() throws JsonException, IOException;
}
