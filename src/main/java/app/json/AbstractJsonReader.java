/*
 * Builds the typed reads and value skipping of a JsonReader on top of peek and nextLiteral. peek
 * reports the next token as a type code, the same codes JsonTokenReader.peekToken returns: '"'
 * string, '1' number, 'b' boolean, 'n' null, the bracket itself, or 0 at end of input.
 */
package app.json;

import java.io.IOException;

public abstract class AbstractJsonReader implements JsonReader {

    @Override
    public void skipValue() throws JsonException, IOException {
        switch (peek()) {
            case '"':
                nextString();
                break;
            case '1':
                nextNumber();
                break;
            case '{':
                beginObject();
                while (hasNext()) {
                    name();
                    skipValue();
                }
                endObject();
                break;
            case '[':
                beginArray();
                while (hasNext()) {
                    skipValue();
                }
                endArray();
                break;
            case 'n':
                nextNull();
                break;
            case 'b':
                nextBoolean();
                break;
            default:
                throw new IllegalStateException("Not at value");
        }
    }

    public final boolean nextBoolean() throws JsonException, IOException {
        if (peek() != 'b') {
            throw new IllegalStateException("Not at boolean");
        }
        String literal = nextLiteral();
        // Any literal other than "true" yields false.
        return literal.equals("true");
    }

    /**
     * False on a closing bracket or at end of input, which is what ends the loops in skipValue.
     */
    public final boolean hasNext() throws JsonException, IOException {
        switch (peek()) {
            case '}':
            case ']':
            case 0:
                return false;
            default:
                return true;
        }
    }

    public final void nextNull() throws JsonException, IOException {
        if (peek() != 'n') {
            throw new IllegalStateException("Not at null");
        }
        nextLiteral();
    }

    public final JsonNumber nextNumber() throws JsonException, IOException {
        if (peek() != '1') {
            throw new IllegalStateException("Not at number");
        }
        return JsonNumber.parseStrict(nextLiteral());
    }

    protected abstract String nextLiteral() throws JsonException, IOException;
}
