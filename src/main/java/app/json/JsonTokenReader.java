/*
 * Splits a character stream into JSON tokens, holding at most one character of lookahead in
 * peeked. peekChar and peekToken look at the next token without consuming it; the read methods
 * then consume it as raw text (nextValue, readValueInto, skipValue), as a decoded string
 * (nextString, readStringInto) or after a type check (expectToken, expectValueInto). Each token
 * reader starts from the character in peeked, so peekChar must run first, and each leaves peeked
 * reset or holding the character that ended the token. No nesting or token order is tracked here.
 */
package app.json;

import app.encode.HexCodec;
import app.encode.NullAppendable;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

final class JsonTokenReader implements Closeable {

    private final Reader reader;

    /**
     * Integer.MIN_VALUE means nothing is held; otherwise it is the next unconsumed non-whitespace
     * char, or -1 at end of input, which stays cached so repeated peeks keep reporting EOF.
     */
    private int peeked = Integer.MIN_VALUE;

    public JsonTokenReader(Reader reader) {
        this.reader = reader;
    }

    /**
     * Skips spaces, tabs and line breaks only; any other character, even an invalid one, is held
     * and returned.
     */
    private int peekChar() throws IOException {
        if (peeked >= -1) {
            return peeked;
        }
        int next;
        do {
            next = reader.read();
        } while (next == '\t' || next == '\n' || next == '\r' || next == ' ');
        peeked = next;
        return next;
    }

    /**
     * Expects peeked to hold '-' or a digit, then reads the JSON number grammar one char at a
     * time; for -12.5e+3 it appends '-', 1 and 2, then .5, then e, + and 3, and stops at the first
     * char outside the grammar.
     */
    private void readNumberInto(Appendable appendable) throws JsonException, IOException {

        int next = peeked;

        if (peeked == '-') {
            appendable.append((char) peeked);
            next = reader.read();
        }

        // A leading 0 takes no further integer digits, so in "01" the number ends after the 0 and
        // the 1 is left as the next token.
        if (next == '0') {
            // Single 0, or 0.12 valid
            appendable.append((char) next);
            next = reader.read();
        } else if (next >= '1' && next <= '9') {
            // start with any digit 1-9
            appendable.append((char) next);
            next = reader.read();

            // can continue with more digits
            while (next >= '0' && next <= '9') {
                appendable.append((char) next);
                next = reader.read();
            }
        } else {
            throw JsonException.unexpectedChar(next);
        }

        // Optional fractional part - .56
        if (next == '.') {
            appendable.append((char) next);
            next = reader.read();
            // A fraction needs at least one digit, so "1." and "1.e5" are rejected.
            if (next < '0' || next > '9') {
                throw JsonException.unexpectedChar(next);
            }
            while (next >= '0' && next <= '9') {
                appendable.append((char) next);
                next = reader.read();
            }
        }

        // Optional exponent part
        if (next == 'e' || next == 'E') {
            appendable.append((char) next);
            next = reader.read();
            if (next == '+' || next == '-') {
                appendable.append((char) next);
                next = reader.read();
            }
            // The exponent needs at least one digit, so "1e" and "1e+" are rejected.
            if (next < '0' || next > '9') {
                throw JsonException.unexpectedChar(next);
            }
            appendable.append((char) next);
            next = reader.read();

            while (next >= '0' && next <= '9') {
                appendable.append((char) next);
                next = reader.read();
            }
        }

        // The char after the number has already been read; whitespace is dropped so peekChar reads
        // on, and anything else is kept as the next token's first char.
        if (next == '\t' || next == '\n' || next == '\r' || next == ' ') {
            peeked = Integer.MIN_VALUE;
        } else {
            peeked = next;
        }
    }

    /**
     * Copies a quoted string exactly as written, both quotes and undecoded escapes included, only
     * checking that each escape is valid; the input "a\n" is appended as those same five chars.
     */
    private void readQuotedInto(Appendable appendable) throws JsonException, IOException {
        int next;
        appendable.append((char) peeked);
        for (;;) {
            next = reader.read();
            // Also catches end of input, since read returns -1.
            if (next <= 0x1F) {
                throw JsonException.unexpectedChar(next);
            }
            appendable.append((char) next);
            // A quote right after a backslash is consumed by the escape branch, so only an
            // unescaped quote ends the loop.
            if (next == '"') {
                peeked = Integer.MIN_VALUE;
                break;
            } else if (next == '\\') {
                next = reader.read();
                switch (next) {
                    case '"':
                    case '\\':
                    case '/':
                    case 'b':
                    case 'f':
                    case 'n':
                    case 'r':
                    case 't':
                        appendable.append((char) next);
                        break;
                    case 'u':
                        // 4 hex digits
                        appendable.append((char) next);
                        for (int i = 0; i < 4; i++) {
                            next = reader.read();
                            if ((next >= '0' && next <= '9') || (next >= 'a' && next <= 'f') || (next >= 'A' && next <= 'F')) {
                                appendable.append((char) next);
                            } else {
                                throw JsonException.unexpectedChar(next);
                            }
                        }
                        break;
                    default:
                        throw JsonException.unexpectedChar(next);
                }
            }
        }
    }

    /**
     * Consumes the token whose first char is in peeked, reading and checking the remaining letters
     * of false, null and true; for nulx it throws on the x.
     */
    private String readLiteral() throws JsonException, IOException {
        String out;
        int next;
        switch (peeked) {
            case '{':
                out = "{";
                break;
            case '}':
                out = "}";
                break;
            case '[':
                out = "[";
                break;
            case ']':
                out = "]";
                break;
            case ':':
                out = ":";
                break;
            case ',':
                out = ",";
                break;
            case 'f':
                next = reader.read();
                if (next != 'a') {
                    throw JsonException.unexpectedChar(next);
                }
                next = reader.read();
                if (next != 'l') {
                    throw JsonException.unexpectedChar(next);
                }
                next = reader.read();
                if (next != 's') {
                    throw JsonException.unexpectedChar(next);
                }
                next = reader.read();
                if (next != 'e') {
                    throw JsonException.unexpectedChar(next);
                }
                out = "false";
                break;
            case 'n':
                next = reader.read();
                if (next != 'u') {
                    throw JsonException.unexpectedChar(next);
                }
                next = reader.read();
                if (next != 'l') {
                    throw JsonException.unexpectedChar(next);
                }
                next = reader.read();
                if (next != 'l') {
                    throw JsonException.unexpectedChar(next);
                }
                out = "null";
                break;
            case 't':
                next = reader.read();
                if (next != 'r') {
                    throw JsonException.unexpectedChar(next);
                }
                next = reader.read();
                if (next != 'u') {
                    throw JsonException.unexpectedChar(next);
                }
                next = reader.read();
                if (next != 'e') {
                    throw JsonException.unexpectedChar(next);
                }
                out = "true";
                break;
            // Callers only get here with one of the chars above, after their own switch.
            default:
                throw new AssertionError();
        }
        // Fixed-length tokens need no lookahead, so nothing past the last letter is read.
        peeked = Integer.MIN_VALUE;
        return out;
    }

    public String nextString() throws JsonException, IOException {
        StringBuilder result = new StringBuilder();
        readStringInto(result);
        return result.toString();
    }

    /**
     * Consumes one token only: at '{' or '[' it reads just the bracket, not the whole container as
     * AbstractJsonReader.skipValue does.
     */
    public void skipValue() throws JsonException, IOException {
        switch (peekChar()) {
            case ':':
            case ',':
            case '{':
            case '}':
            case '[':
            case ']':
            case 'f':
            case 'n':
            case 't':
                readLiteral();
                break;
            case '"':
                // Same scanners as readValueInto, but the text goes to NullAppendable.INSTANCE
                // instead of a caller's buffer.
                readQuotedInto(NullAppendable.INSTANCE);
                break;
            case '-':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                readNumberInto(NullAppendable.INSTANCE);
                break;
            case -1:
                throw new IllegalStateException("EOF");
            default:
                throw JsonException.unexpectedChar(peeked);
            
        }
    }

    /**
     * Classifies the next token without consuming it: 'b' for true or false, '1' for any number
     * start, '"', 'n', the punctuation char itself, and 0 at end of input. expectToken and
     * expectValueInto compare against these codes.
     */
    public int peekToken() throws JsonException, IOException {
        switch (peekChar()) {
            case '"':
                return '"';
            case 'f':
            case 't':
                return 'b';
            case '-':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                return '1';
            case 'n':
                return 'n';
            case '{':
            case '}':
            case ':':
            case ',':
            case '[':
            case ']':
                return peeked;
            case -1:
                return 0;
            default:
                throw JsonException.unexpectedChar(peeked);
        }
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    /**
     * Appends the next token's raw text, the same text nextValue returns, so numbers and strings
     * keep their exact spelling and escapes.
     */
    public void readValueInto(Appendable appendable) throws JsonException, IOException {
        switch (peekChar()) {
            case ':':
            case ',':
            case '{':
            case '}':
            case '[':
            case ']':
            case 'f':
            case 'n':
            case 't':
                appendable.append(readLiteral());
                break;
            case '"':
                readQuotedInto(appendable);
                break;
            case '-':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                readNumberInto(appendable);
                break;
            case -1:
                throw new IllegalStateException("EOF");
            default:
                throw JsonException.unexpectedChar(peeked);
            
        }
    }

    /**
     * Unlike readQuotedInto, this decodes escapes and leaves out the quotes, so "a\n" gives a
     * followed by a newline.
     */
    public void readStringInto(Appendable appendable) throws JsonException, IOException {
        int next;

        // peeked keeps the opening quote while the body is read straight from reader; it is reset
        // only when the closing quote is found.
        if (peekChar() != '"') {
            throw new IllegalStateException("Not at string");
        }
        for (;;) {
            next = reader.read();

            if (next == '"') {
                peeked = Integer.MIN_VALUE;
                break;
            } else if (next <= 0x1f) {
                throw JsonException.unexpectedChar(next);
            } else if (next != '\\') {
                appendable.append((char) next);
                continue;
            }

            next = reader.read();
            switch (next) {
                case '"':
                case '/':
                case '\\':
                    appendable.append((char) next);
                    break;
                case 'b':
                    appendable.append('\b');
                    break;
                case 'f':
                    appendable.append('\f');
                    break;
                case 'n':
                    appendable.append('\n');
                    break;
                case 'r':
                    appendable.append('\r');
                    break;
                case 't':
                    appendable.append('\t');
                    break;
                case 'u':
                    char a = (char) reader.read();
                    char b = (char) reader.read();
                    char c = (char) reader.read();
                    char d = (char) reader.read();
                    appendable.append(HexCodec.hexToChar(a, b, c, d));
                    break;
                default:
                    throw JsonException.unexpectedChar(next);
                
            }
        }
    }

    /**
     * Checks the type code from peekToken, then appends the raw token; expectValueInto('1', sb)
     * appends 42 on "42" and throws with code 'b' on "true".
     */
    public void expectValueInto(int expectedType, Appendable appendable) throws JsonException, IOException {
        int actual;
        if ((actual = peekToken()) != expectedType) {
            throw JsonException.unexpectedToken(actual);
        }
        readValueInto(appendable);
    }

    /**
     * On a match only that one token is consumed, so expectToken('{') leaves the object's members
     * unread; the second peekToken in the throw returns the same code because the char is cached.
     */
    public void expectToken(int expectedType) throws JsonException, IOException {
        if (peekToken() != expectedType) {
            throw JsonException.unexpectedToken(peekToken());
        }
        skipValue();
    }

    /**
     * Returns the raw text of the next token; a string keeps its quotes, so "x" comes back as
     * three chars.
     */
    public String nextValue() throws JsonException, IOException {
        switch (peekChar()) {
            case ':':
            case ',':
            case '{':
            case '}':
            case '[':
            case ']':
            case 'f':
            case 'n':
            case 't':
                return readLiteral();
            case '"':
                StringBuilder result = new StringBuilder();
                readQuotedInto(result);
                return result.toString();
            case '-':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                result = new StringBuilder();
                readNumberInto(result);
                return result.toString();
            case -1:
                throw new IllegalStateException("EOF");
            default:
                throw JsonException.unexpectedChar(peeked);
            
        }
    }
}
