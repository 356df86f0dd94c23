/*
 * Builds parse-error exceptions with readable messages: one factory for bad characters and one for
 * misplaced tokens. The constructor is private, so these factories are the only way to create one.
 */
package app.json;

public class JsonException extends Exception {
    private JsonException(String message) {
        super(message);
    }

    /**
     * Maps the int token codes used by the readers to words. '\'' is the code JsonStreamReader
     * uses for an object member name, 0 is end of input, and any other code is treated as a
     * programming error.
     */
    private static String tokenName(int token) {
        switch (token) {
            case '{': return "'{'";
            case '}': return "'}'";
            case '[': return "'['";
            case ']': return "']'";
            case '\'': return "name";
            case ':': return "':'";
            case ',': return "','";
            case '"': return "string";
            case '1': return "number";
            case 'b': return "boolean";
            case 'n': return "null";
            case 0: return "eof";
            default: throw new AssertionError();
        }
    }

    static JsonException unexpectedChar(int ch) {
        // A negative character means the input ended. Small control codes are reported by code
        // point alone; others also show the character, e.g. 'x' gives Unexpected char 'x'
        // (U+0078).
        if (ch < 0)
            return new JsonException("Unexpected EOF");
        if (ch < 31)
            return new JsonException(String.format("Unexpected char (U+%04x)", ch));
        return new JsonException(String.format("Unexpected char '%s' (U+%04x)", (char)ch, ch));
    }

    static JsonException unexpectedToken(int token) {
        return new JsonException("Unexpected token " + tokenName(token));
    }

}
