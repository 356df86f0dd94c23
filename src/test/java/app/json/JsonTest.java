/*
 * Tests the streaming JSON classes: a document read token by token through JsonStreamReader and
 * rewritten through JsonStreamWriter must come out unchanged, as must a pass through JsonCopier.
 * Further tests check skipping a member, rejection of malformed text, and the writer's error for
 * mismatched scopes.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class JsonTest {
    /**
     * One of each value kind: a number, a string with an escaped newline and a non-ASCII letter, a
     * boolean, null, a nested object holding a negative exponent number, and an empty array.
     */
    private static final String DOC = "{\"a\":[1,\"x\\né\",true,null],\"b\":{\"c\":-2.5e3},\"d\":[]}";

    /** Reads every value of a document and writes it back through JsonStreamWriter */
    private static void copyValue(JsonStreamReader in, JsonStreamWriter out) throws Exception {
        // The switch relies on peek reporting any number as '1' and any boolean as 'b'.
        switch (in.peek()) {
            case '{':
                in.beginObject();
                out.beginObject();
                while (in.hasNext()) {
                    out.writeName(in.name());
                    copyValue(in, out);
                }
                in.endObject();
                out.endObject();
                break;
            case '[':
                in.beginArray();
                out.beginArray();
                while (in.hasNext()) copyValue(in, out);
                in.endArray();
                out.endArray();
                break;
            case '"': out.writeString(in.nextString()); break;
            // The round trip needs toString to give back the number's source text, so -2.5e3 stays
            // -2.5e3 rather than becoming -2500.0.
            case '1': out.writeNumber(in.nextNumber().toString()); break;
            case 'b': out.writeRaw(Boolean.toString(in.nextBoolean())); break;
            case 'n': in.nextNull(); out.nullValue(); break;
            default: fail("token " + (char) in.peek());
        }
    }

    @Test
    public void readWriteAndCopyRoundTrip() throws Exception {
        StringWriter written = new StringWriter();
        JsonStreamWriter writer = new JsonStreamWriter(written);
        copyValue(new JsonStreamReader(new StringReader(DOC)), writer);
        writer.close();
        assertEquals(DOC, written.toString());

        StringBuilder copied = new StringBuilder();
        JsonCopier.copy(new StringReader(DOC), copied);
        assertEquals(DOC, copied.toString());
    }

    @Test
    public void skipValueAfterNameSkipsTheMember() throws Exception {
        JsonStreamReader r = new JsonStreamReader(new StringReader("{\"skip\":{\"x\":[1,2]},\"keep\":\"v\"}"));
        r.beginObject();
        assertEquals("skip", r.name());
        // Called right after name, this skips the whole nested value {"x":[1,2]}, so the next name
        // read is keep.
        r.skipValue();
        assertEquals("keep", r.name());
        assertEquals("v", r.nextString());
        r.endObject();
        assertFalse(r.hasNext());
    }

    @Test
    public void malformedInputGivesJsonException() throws Exception {
        // In order: a second top-level value, a missing comma, an unquoted name, a trailing comma,
        // a missing colon and an unterminated string. fail throws AssertionError, which the catch
        // below does not take.
        for (String bad : new String[] {"1 null", "[1 null]", "{null:1}", "[1,]", "{\"a\" 1}", "[\"x"}) {
            try {
                JsonCopier.copy(new StringReader(bad), new StringBuilder());
                fail(bad);
            } catch (JsonException expected) {
                // a JsonException, not an AssertionError, for each
            }
        }
    }

    @Test
    public void writerNumbersAreBareAndMisuseNamesTheOpenScopes() throws Exception {
        StringWriter out = new StringWriter();
        JsonStreamWriter w = new JsonStreamWriter(out);
        w.beginArray();
        w.writeNumber("5");
        w.writeInt(6);
        w.beginObject();
        w.writeName("k");
        try {
            w.endArray();
            fail();
        } catch (IllegalStateException e) {
            // The message lists the open scopes: [ for the array, { for the object, and : for a
            // name still waiting for its value.
            assertEquals("Nesting problem: [{:", e.getMessage());
        }
        // the writer's state survives the message
        w.writeString("v");
        w.endObject();
        w.endArray();
        w.close();
        // Numbers from writeNumber and writeInt come out unquoted.
        assertEquals("[5,6,{\"k\":\"v\"}]", out.toString());
    }
}
