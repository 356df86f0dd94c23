/*
 * Pull-style JSON reader layered on JsonTokenReader, which supplies the raw tokens. A stack of
 * small integer states tracks the position in the document. peek translates the next raw token
 * into what the caller may read next, consuming ',' and ':' separators along the way. Callers
 * check peek, then call the matching begin, end, name or value method, which moves the state and
 * clears the cached peek.
 */
package app.json;

import app.util.IntStack;

import java.io.IOException;
import java.io.Reader;

public class JsonStreamReader extends AbstractJsonReader {
    /**
     * Scope states: 0 before the top-level value, 1 after it, 2 empty array, 3 array with values,
     * 4 object expecting its first name, 5 after a name, 6 object with members. The bottom entry
     * is the document itself.
     */
    private final IntStack stack = new IntStack();
    private final JsonTokenReader lexer;
    /**
     * Cached result of peekToken, or -1 when nothing is cached.
     */
    private int peeked = -1;

    public JsonStreamReader(Reader reader) {
        lexer = new JsonTokenReader(reader);
        stack.push(0);
    }

    @Override
    public void skipValue() throws JsonException, IOException {
        peek();
        consume();
        // peek has already consumed any separator before the value, so the copier starts exactly
        // at the value's first token and skips nested content in one pass.
        JsonCopier.skipValue(lexer);
    }

    /**
     * Records that a value has been read in the current scope: document begin becomes end, empty
     * array becomes non-empty, and after-name becomes object middle. States 4 and 6 expect a name,
     * so a value there is an internal error.
     */
    private void consume() {
        switch (stack.peek()) {
            case 0: stack.replaceTop(1); break;
            case 1: break;
            case 2: stack.replaceTop(3); break;
            case 3: break;
            case 4: throw new AssertionError();
            case 5: stack.replaceTop(6); break;
            case 6: throw new AssertionError();
            default: throw new AssertionError();
        }
        peeked = -1;
    }

    @Override
    public String nextString() throws JsonException, IOException {
        if (peek() != '"')
            throw new IllegalStateException("Not at string");
        consume();
        return lexer.nextString();
    }

    @Override
    public void beginArray() throws JsonException, IOException {
        if (peek() != '[')
            throw new IllegalStateException("Not at array begin");
        // The parent scope is not advanced here. endArray later pops this scope and calls consume,
        // which counts the whole array as one value in its parent.
        stack.push(2);
        peeked = -1;
        lexer.skipValue();
    }

    @Override
    public void beginObject() throws JsonException, IOException {
        if (peek() != '{')
            throw new IllegalStateException("Not at object begin");
        stack.push(4);
        peeked = -1;
        lexer.skipValue();
    }

    /**
     * Separators are consumed here rather than returned, which is why peek must cache its answer.
     * A second call in state 3 or 6 would try to consume another ','.
     */
    private int peekToken() throws JsonException, IOException {
        int state = stack.peek();
        int token = lexer.peekToken();
        switch (state) {
            case 0: // document beginning
                if (token == 0) // expect value
                    throw JsonException.unexpectedToken(token);
                break;
            case 1: // document end
                if (token == 0) // expect EOF
                    return 0;
                break;
            case 2: // array beginning
                if (token == ']')
                    return ']'; // return EOC
                break; // expect another value
            case 3: // array middle
                if (token == ']')
                    return ']'; // return EOC
                lexer.expectToken(',');
                break; // expect another value
            case 4: // object beginning
                if (token == '}')
                    return '}'; // return EOC
                break; // expect another name
            case 5: // object name
                lexer.expectToken(':');
                break; // expect another value
            case 6: // object middle
                if (token == '}')
                    return '}'; // return EOC
                lexer.expectToken(',');
                break; //expect another name
            default: break;
        }
        // Peeks again because expectToken may have moved the lexer past a separator.
        token = lexer.peekToken();
        switch (token) {
            case 'n': case 'b':
            case '1':
            case '[': case '{': return token;
            case '"':
                // A string where a name is expected is reported as '\'' so callers can tell names
                // from string values. For example, {"a":"b"} peeks '\'' and then '"'.
                if (state == 4 || state == 6)
                    return '\''; // name
                return '"'; // value
        }
        throw JsonException.unexpectedToken(token);
    }

    @Override
    public int peek() throws JsonException, IOException {
        if (peeked != -1)
            return peeked;
        return peeked = peekToken();
    }

    @Override
    public void endArray() throws JsonException, IOException {
        if (peek() != ']')
            throw new IllegalStateException("Not at array end");
        // Pops first so that consume advances the enclosing scope; for example, an array inside an
        // object moves the object from 5 to 6.
        stack.pop();
        consume();
        lexer.skipValue();
    }

    @Override
    public void endObject() throws JsonException, IOException {
        if (peek() != '}')
            throw new IllegalStateException("Not at object end");
        stack.pop();
        consume();
        lexer.skipValue();
    }

    @Override
    protected String nextLiteral() throws JsonException, IOException {
        consume();
        return lexer.nextValue();
    }

    @Override
    public String name() throws JsonException, IOException {
        if (peek() != '\'')
            throw new IllegalStateException("Not at name");
        // State 5 makes the next peek require ':' before the member value.
        stack.replaceTop(5);
        peeked = -1;
        return lexer.nextString();
    }
}
