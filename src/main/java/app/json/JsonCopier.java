/*
 * Walks JSON one token at a time through a JsonTokenReader. The skip methods discard a whole
 * value, and the copy methods write each token to an Appendable as it is consumed. The two
 * families mirror each other: the value method peeks to choose scalar, array or object, and the
 * array and object helpers recurse back into it for every element. copy and validate are the entry
 * points, and each wraps the given Reader in a new token reader.
 */
package app.json;

import java.io.IOException;
import java.io.Reader;

public final class JsonCopier {
    /**
     * Consumes the opening bracket, then reads elements until the peeked token is ']'. The counter
     * only decides whether a ',' must come before the next element, so [1,2] needs one comma and
     * [] needs none.
     */
    private static void skipArray(JsonTokenReader tokens)
            throws JsonException, IOException {
        tokens.skipValue(); // '['
        int ix = 0;
        while (tokens.peekToken() != ']') {
            if (ix != 0)
                tokens.expectToken(',');
            skipValue(tokens);
            ix += 1;
        }
        tokens.skipValue(); // ']'
    }

    private static void skipObject(JsonTokenReader tokens)
            throws JsonException, IOException {
        tokens.skipValue(); // '{'
        int ix = 0;
        while (tokens.peekToken() != '}') {
            if (ix != 0)
                tokens.expectToken(',');
            // At token level a member name is just a string token, so it is matched as '"' and
            // discarded.
            tokens.expectToken('"'); // name
            tokens.expectToken(':');
            skipValue(tokens);
            ix += 1;
        }
        tokens.skipValue(); // '}'
    }

    static void skipValue(JsonTokenReader tokens)
            throws JsonException, IOException {
        // Nested values go to the array and object helpers. Any other token, including 0 at end of
        // input, is rejected, so an empty source fails here.
        switch (tokens.peekToken()) {
            case 'n': case 'b':
                tokens.skipValue();
                break;
            case '"': case '1':
                tokens.skipValue();
                break;
            case '[':
                skipArray(tokens);
                break;
            case '{':
                skipObject(tokens);
                break;
            default: throw JsonException.unexpectedToken(tokens.peekToken());
        }
    }

    private static void copyArray(JsonTokenReader tokens, Appendable out)
            throws JsonException, IOException {
        // Every structural token is written to out as it is read, so the output matches the input
        // token for token.
        tokens.readValueInto(out); // '['
        int ix = 0;
        while (tokens.peekToken() != ']') {
            if (ix != 0)
                tokens.expectValueInto(',', out);
            copyValue(tokens, out);
            ix += 1;
        }
        tokens.readValueInto(out); // ']'
    }

    private static void copyObject(JsonTokenReader tokens, Appendable out)
            throws JsonException, IOException {
        tokens.readValueInto(out); // '{'
        int ix = 0;
        while (tokens.peekToken() != '}') {
            if (ix != 0)
                tokens.expectValueInto(',', out);
            tokens.expectValueInto('"', out); // name
            tokens.expectValueInto(':', out);
            copyValue(tokens, out);
            ix += 1;
        }
        tokens.readValueInto(out); // '}'
    }

    static void copyValue(JsonTokenReader tokens, Appendable out)
            throws JsonException, IOException {
        switch (tokens.peekToken()) {
            case 'n': case 'b':
                tokens.readValueInto(out);
                break;
            case '"': case '1':
                tokens.readValueInto(out);
                break;
            case '[':
                copyArray(tokens, out);
                break;
            case '{':
                copyObject(tokens, out);
                break;
            default: throw JsonException.unexpectedToken(tokens.peekToken());
        }
    }

    /**
     * Copies one value, then any number of ','-separated values until end of input. For example,
     * 1,{"a":2} is written back as the same two values with the comma between them, so a source
     * can hold the bare contents of an array.
     */
    public static void copy(Reader reader, Appendable out)
            throws JsonException, IOException {
        JsonTokenReader tokens = new JsonTokenReader(reader);
        copyValue(tokens, out);
        while (tokens.peekToken() != 0) {
            tokens.expectValueInto(',', out);
            copyValue(tokens, out);
        }
    }

    /**
     * Unlike copy, this accepts exactly one value. A trailing ',' or any other token raises
     * unexpectedToken, though the value has already been written to out by then.
     */
    public static void validate(Reader reader, Appendable out)
            throws JsonException, IOException {
        JsonTokenReader tokens = new JsonTokenReader(reader);
        copyValue(tokens, out);
        if (tokens.peekToken() != 0)
            throw JsonException.unexpectedToken(tokens.peekToken());
    }
}
