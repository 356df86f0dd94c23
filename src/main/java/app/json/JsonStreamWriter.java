/*
 * Writes JSON text to a Writer and uses a stack of scope states, numbered as in JsonStreamReader,
 * to check that calls arrive in a valid order. Every value goes through beforeValue, which writes
 * any ',' or ':' and advances the state; names go through beforeName. A misordered call throws
 * IllegalStateException with a compact picture of the open scopes.
 */
package app.json;

import app.util.IntStack;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class JsonStreamWriter extends AbstractJsonWriter {
    private final IntStack stack = new IntStack();
    private final Writer out;

    public JsonStreamWriter(Writer out) {
        this.out = out;
        stack.push(0);
    }

    /**
     * One symbol per scope for error messages: '[' for arrays, '{' for objects, and '{:' for an
     * object awaiting a member value.
     */
    private static String scopeToken(int scope) {
        switch (scope) {
            case 0: case 1: return "";
            case 2: case 3: return "[";
            case 4: case 6: return "{";
            case 5: return "{:";
            default: throw new IllegalArgumentException("" + scope);
        }
    }

    /**
     * Pops every entry into a second stack and then pushes each back, so the original stack is
     * left unchanged and scopes are read bottom to top. An array holding an object that awaits a
     * value, stack 1,3,5, gives "[{:".
     */
    private static String describeStack(IntStack stack) {
        StringBuilder builder = new StringBuilder();
        IntStack work = new IntStack(stack.size());
        while (!stack.isEmpty())
            work.push(stack.pop());
        while (!work.isEmpty()) {
            int scope = work.pop();
            builder.append(scopeToken(scope));
            stack.push(scope);
        }
        return builder.toString();
    }

    /**
     * A name may only follow the object's opening or a completed member, and state 5 then refuses
     * a second name before the value.
     */
    private void beforeName() throws IOException {
        int scope = stack.peek();
        switch (scope) {
            case 4: break; // first name in an object
            case 6: out.write(','); break; // not first name in an object
            default: throw new IllegalStateException("Nesting problem: " +
                    describeStack(stack));
        }
        stack.replaceTop(5);
    }

    /**
     * A second top-level value is refused. Inside an array only values after the first need a ','.
     * After a name, the ':' is written here rather than by writeName.
     */
    private void beforeValue() throws IOException {
        int scope = stack.peek();
        switch (scope) {
            case 0: stack.replaceTop(1); break;
            case 1: throw new IllegalStateException("JSON must have only " +
                    "one top-level value.");
            case 2: stack.replaceTop(3); break;
            case 3: out.write(','); break;
            case 5: out.write(":"); stack.replaceTop(6); break;
            default: throw new IllegalStateException("Nesting problem: " +
                    describeStack(stack));
        }
    }

    /**
     * Both states are accepted, so empty and non-empty containers close the same way; an object
     * left in state 5 after a name with no value fails.
     */
    private void endScope(int emptyScope, int nonEmptyScope) {
        int scope = stack.peek();
        if (scope != nonEmptyScope && scope != emptyScope)
            throw new IllegalStateException("Nesting problem: " +
                    describeStack(stack));
        stack.pop();
    }

    /**
     * beforeValue runs against the parent, so the container counts as the parent's value before
     * its own scope is pushed.
     */
    private void beginScope(int scope) throws IOException {
        beforeValue();
        stack.push(scope);
    }

    @Override
    public void beginArray() throws IOException {
        beginScope(2);
        out.write('[');
    }

    @Override
    public void beginObject() throws IOException {
        beginScope(4);
        out.write('{');
    }

    @Override
    public void writeName(String name) throws IOException {
        beforeName();
        JsonEncoder.writeString(out, name);
    }

    @Override
    public void writeString(String string) throws IOException {
        beforeValue();
        JsonEncoder.writeString(out, string);
    }

    @Override
    protected void writeRaw(String raw) throws IOException {
        beforeValue();
        out.write(raw);
    }

    @Override
    public void writeValueFrom(Reader src)
            throws JsonException, IOException {
        beforeValue();
        // beforeValue has already advanced the state, so an array scope is now 3 and a member
        // value is now 6.
        switch (stack.peek()) {
            // Inside an array the source may hold several comma-separated values that become array
            // elements, while a member value must be exactly one value. Any other state, such as
            // top level, is refused.
            case 2: case 3: JsonCopier.copy(src, out); break;
            case 6: JsonCopier.validate(src, out); break;
            default: throw new IllegalStateException("Nesting problem: " +
                    describeStack(stack));
        }
    }

    @Override
    public void endArray() throws IOException {
        endScope(2, 3);
        out.write(']');
    }

    @Override
    public void endObject() throws IOException {
        endScope(4, 6);
        out.write('}');
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        // The writer is closed before the completeness check, so an unfinished document still
        // releases it and then throws.
        out.close();
        if (stack.peek() != 1)
            throw new IllegalStateException("Unfinished document");
    }
}
