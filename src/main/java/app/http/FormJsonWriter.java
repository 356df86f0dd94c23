/*
 * Writes request parameters as a form-urlencoded stream and computes the MD5 sig at the same time.
 * Top-level names and values, and nested objects and arrays written as JSON text inside one
 * parameter value, go through a UTF-8 writer, a digest stream and a percent encoder. The '&' and
 * '=' separators and the hex sig go straight to out. An int stack of scopes records the writer's
 * position, and each call checks it, throwing IllegalStateException with a symbolic path on
 * misuse. Callers must call begin, write the parameters, call writeAuthParams and then call end,
 * as ApiRequester.writeForm does.
 */
package app.http;

import app.encode.HexCodec;
import app.encode.Utf8Writer;
import app.keys.AppKeys;
import app.json.AbstractJsonWriter;
import app.json.JsonCopier;
import app.json.JsonEncoder;
import app.json.JsonException;
import app.model.Credentials;
import app.model.RequestBody;
import app.util.IntStack;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Пишет параметры запроса в виде application/x-www-form-urlencoded и считает подпись sig (MD5) */
public final class FormJsonWriter extends AbstractJsonWriter implements RequestBody {
    /**
     * Состояния:
     * 0 - начало формы, 1 - после имени параметра, 2 - после значения параметра,
     * 3/5 - пустой/непустой объект, 4 - после имени поля объекта,
     * 6/7 - пустой/непустой массив, 8-11 - списки в круглых скобках.
     */
    private final IntStack scopes = new IntStack();

    /**
     * Scratch buffer that beforeValue uses for the '=' digest update and that
     * DigestStream.write(int) uses to pass single bytes through the array-based path.
     */
    private final byte[] singleByte = new byte[1];

    /** @see #writeAuthParams() */
    private boolean applicationKeyWritten;

    /** @see #writeAuthParams() */
    private boolean sessionKeyWritten;

    /** @see #writeAuthParams() */
    private boolean signatureWritten;

    /**
     * Raw destination: '&', '=' and the hex sig are written here directly, so they are neither
     * percent-encoded nor hashed by DigestStream.
     */
    private final OutputStream out;

    private final Writer writer;

    private final Credentials credentials;

    /** Дайджест для подписи sig */
    private final MessageDigest digest;

    /**
     * The writer writes into this stream, so text is hashed as UTF-8 before it is percent-encoded.
     */
    private final OutputStream digestOut;

    public FormJsonWriter(final OutputStream out, Credentials credentials, AppKeys.Option<String> paramCache) {
        this(out, credentials, paramCache, createMd5());
    }

    /**
     * Every Java platform must provide MD5, so the checked exception becomes an AssertionError.
     */
    private static MessageDigest createMd5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * At top level (scope 0 or 2) the name goes through the writer, so it is hashed and
     * percent-encoded, and the scope becomes 1. Scope 2 first writes '&' straight to out. Inside
     * an object (scope 3 or 5) the name is a quoted JSON string, preceded by ',' when the object
     * already has a field, and the scope becomes 4. Example: a second top-level name "b" sees
     * scope 2, emits '&' and then "b", and leaves scope 1.
     */
    private void doWriteName(String name) throws IOException {
        switch (scopes.peek()) {
        case 0:
            break;

        case 2:
            out.write('&');
            break;

        case 3:
            scopes.replaceTop(4);
            JsonEncoder.writeString(writer, name);
            return;

        case 5:
            writer.write(',');
            scopes.replaceTop(4);
            JsonEncoder.writeString(writer, name);
            return;

        default:
            throw new IllegalStateException("Nesting problem: " + describeStack(scopes));
        }

        scopes.replaceTop(1);
        writer.write(name);
        // The flush moves the name to out before beforeValue writes '=' there directly.
        writer.flush();
    }

    /**
     * The scope is popped before it is checked, so the error message shows the stack without the
     * closed scope.
     */
    private void expectScope(int emptyScope, int nonEmptyScope) {
        int scope = scopes.pop();
        if (scope != nonEmptyScope && scope != emptyScope) {
            throw new IllegalStateException("Nesting problem: " + describeStack(scopes));
        }
    }

    private static String scopeSymbol(int scope) {
        switch (scope) {
        case 0:
        case 2:
            return "";

        case 1:
            return "=";

        case 3:
        case 5:
            return "{";

        case 4:
            return "{:";

        case 6:
        case 7:
            return "[";

        case 8:
        case 9:
        case 10:
        case 11:
            return "(";

        default:
            throw new IllegalArgumentException(scope + "");
        }
    }

    /**
     * Moves the stack into a buffer and back, which restores the original order while the symbols
     * are appended from bottom to top. Example: top-level value, array, object, that is [2, 7, 3],
     * gives "[{".
     */
    private static String describeStack(IntStack scopes) {
        StringBuilder sb = new StringBuilder();

        IntStack buffer = new IntStack(scopes.size());
        while (!scopes.isEmpty()) {
            buffer.push(scopes.pop());
        }

        while (!buffer.isEmpty()) {
            int scope = buffer.pop();
            sb.append(scopeSymbol(scope));
            scopes.push(scope);
        }

        return sb.toString();
    }

    /**
     * Only top-level values are flushed. Any text the writer holds must reach out before the next
     * '&' or '=' is written there directly.
     */
    private void flushIfNeeded() throws IOException {
        if (scopes.peek() == 2) {
            writer.flush();
        }
    }

    /** Открывает вложенную область для {@link #beginArray()} и {@link #beginObject()} */
    private void enterScope(int type) throws IOException {
        beforeValue();
        scopes.push(type);
    }

    /**
     * Moves the current scope to its after-value state and writes the separator. At top level '='
     * goes to out and is added to the digest by hand, because it bypasses DigestStream. After an
     * object field name the separator is ':', and between array items it is ','. Any other state,
     * such as a second value right after a top-level value or a value where an object expects a
     * name, is a nesting error.
     */
    private void beforeValue() throws IOException {
        switch (scopes.peek()) {
        case 1:
            scopes.replaceTop(2);
            out.write('=');
            singleByte[0] = '=';
            digest.update(singleByte);
            break;

        case 4:
            scopes.replaceTop(5);
            writer.write(':');
            break;

        case 6:
            scopes.replaceTop(7);
            break;

        case 7:
        case 9:
        case 11:
            writer.write(',');
            break;

        case 8:
            scopes.replaceTop(9);
            break;

        case 10:
            scopes.replaceTop(11);
            break;

        default:
            throw new IllegalStateException("Nesting problem: " + describeStack(scopes));
        }
    }

    /**
     * Requires an empty stack. A null key or secret counts as already written, so it is never
     * emitted. The digest is reset so the sig covers only this form.
     */
    public void begin() {
        if (!scopes.isEmpty()) {
            throw new IllegalStateException("Nesting problem: " + describeStack(scopes));
        }

        applicationKeyWritten = credentials.getAppKey() == null;
        sessionKeyWritten = credentials.getSessionKey() == null;
        signatureWritten = credentials.getSecret() == null;

        digest.reset();
        scopes.push(0);
    }

    /**
     * A top-level value (scope 2) and state 9 are written unquoted; any other position gets a
     * JSON-quoted string.
     */
    @Override
    public void writeString(String value) throws IOException {
        beforeValue();
        switch (scopes.peek()) {
        case 2:
        case 9:
            writer.write(value);
            break;

        default:
            JsonEncoder.writeString(writer, value);
            break;
        }

        flushIfNeeded();
    }

    /**
     * Inside an array, JsonCopier.copy transfers the reader's text. For a top-level value or an
     * object field, the states that beforeValue leaves after a name, JsonCopier.validate is used.
     * Any other state throws.
     */
    @Override
    public void writeValueFrom(Reader in) throws JsonException, IOException{
        beforeValue();

        switch (scopes.peek()) {
        case 6:
        case 7:
            JsonCopier.copy(in, writer);
            break;

        case 2:
        case 5:
            JsonCopier.validate(in, writer);
            break;

        default:
            throw new IllegalStateException("Nesting problem: " + describeStack(scopes));
        }

        flushIfNeeded();
    }

    /**
     * Must be called with only the top-level scope on the stack. It first writes the keys that
     * writeName has not yet inserted, meaning keys whose names sort after every parameter. Then,
     * if a secret exists and the caller wrote no sig, it feeds the secret bytes into the digest
     * and writes sig as hex straight to out. Example with only an application key K: parameters
     * a=1 and z=2 give a=1&application_key=K&z=2&sig=…, where the MD5 covers
     * "a=1application_key=Kz=2" followed by the secret.
     */
    public void writeAuthParams() throws IOException {
        if (scopes.size() != 1) {
            throw new IllegalStateException("Nesting problem: " + describeStack(scopes));
        }

        if (!applicationKeyWritten) {
            doWriteName("application_key");
            writeString(credentials.getAppKey());
            applicationKeyWritten = true;
        }

        if (!sessionKeyWritten) {
            doWriteName("session_key");
            writeString(credentials.getSessionKey());
            sessionKeyWritten = true;
        }

        if (!signatureWritten) {
            digest.update(credentials.getSecret().getBytes());
            byte[] sig = digest.digest();
            digest.reset();

            doWriteName("sig");
            beforeValue();
            HexCodec.writeHex(out, sig);

            signatureWritten = true;
        }
    }

    /**
     * Requires exactly the top-level scope. The digest is reset and the scope popped, so begin can
     * run again on this writer.
     */
    public void end() {
        if (scopes.size() != 1) {
            throw new IllegalStateException("Nesting problem: " + describeStack(scopes));
        }

        digest.reset();
        scopes.pop();
    }

    @Override
    public void beginArray() throws IOException {
        enterScope(6);
        writer.write('[');
    }

    @Override
    public void beginObject() throws IOException {
        enterScope(3);
        writer.write('{');
    }

    /**
     * На верхнем уровне вставляет application_key и session_key перед первым параметром,
     * который идёт после них по алфавиту.
     */
    @Override
    public void writeName(final String name) throws IOException {
        // Applies only at top level. A parameter whose name equals a key marks that key as written
        // without emitting the credential, so the caller's value is used; a caller-written "sig"
        // likewise suppresses the computed one. String.compareTo orders by UTF-16 code units, so
        // upper-case names sort before "application_key". Example with both keys: "fields" inserts
        // application_key before itself, and a later "uid" inserts session_key before itself.
        int scope = scopes.peek();
        if (scope == 2 || scope == 0) {
            if (!applicationKeyWritten) {
                int order = name.compareTo("application_key");
                if (order >= 0) {
                    if (order != 0) {
                        doWriteName("application_key");
                        writeString(credentials.getAppKey());
                    }
                    applicationKeyWritten = true;
                }
            }

            if (!sessionKeyWritten) {
                int order = name.compareTo("session_key");
                if (order >= 0) {
                    if (order != 0) {
                        doWriteName("session_key");
                        writeString(credentials.getSessionKey());
                    }
                    sessionKeyWritten = true;
                }
            }

            if (!signatureWritten && name.equals("sig")) {
                signatureWritten = true;
            }
        }

        doWriteName(name);
    }

    /**
     * The writer chain is closed before the scope check, so the stream is closed even when the
     * check throws.
     */
    @Override
    public void close() throws IOException {
        writer.close();

        switch (scopes.peek()) {
        case 0:
        case 2:
            break;

        default:
            throw new IllegalStateException("Nesting problem: " + describeStack(scopes));
        }
    }

    /**
     * Returning to top level flushes, so ']' reaches out before any later '&'.
     */
    @Override
    public void endArray() throws IOException {
        expectScope(6, 7);
        writer.write(']');
        flushIfNeeded();
    }

    @Override
    public void endObject() throws IOException {
        expectScope(3, 5);
        writer.write('}');
        flushIfNeeded();
    }

    /**
     * Writes the text unquoted in any value position and flushes it when it is a top-level value.
     */
    @Override
    protected void writeRaw(String value) throws IOException {
        beforeValue();
        writer.append(value);
        flushIfNeeded();
    }

    @Override
    public void flush() throws IOException {
        writer.flush();
    }

    /**
     * @param digest Дайджест для подписи sig
     */
    protected FormJsonWriter(OutputStream out, Credentials credentials, AppKeys.Option<String> paramCache, MessageDigest digest) {
        this.out = out;

        // The chain is writer → DigestStream → PercentEncodingStream → out, so the digest sees
        // plain UTF-8 while out receives percent-encoded ASCII.
        this.digestOut = new DigestStream(new PercentEncodingStream(out), digest);

        this.writer = new Utf8Writer(digestOut);

        this.credentials = credentials;
        this.digest = digest;
    }

    /**
     * {@link OutputStream}, осуществляющий подсчет {@link #digest}
     */
    final class DigestStream extends OutputStream {
        /**
         * The same MessageDigest instance as the outer writer's, so the '=' updates and the stream
         * bytes build one digest.
         */
        private final MessageDigest digest;

        private final OutputStream out;

        public DigestStream(OutputStream out, MessageDigest digest) {
            this.out = out;
            this.digest = digest;
        }

        @Override
        public void close() throws IOException {
            out.close();
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }

        /**
         * Uses the outer class's shared singleByte buffer.
         */
        @Override
        public void write(int oneByte) throws IOException {
            singleByte[0] = (byte) oneByte;
            write(singleByte, 0, 1);
        }

        /**
         * Each chunk is hashed first, then forwarded, so the digest covers exactly the bytes sent
         * to the percent encoder.
         */
        @Override
        public void write(byte[] buf, int offset, int count) throws IOException {
            digest.update(buf, offset, count);
            out.write(buf, offset, count);
        }
    }
}
