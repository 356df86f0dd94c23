/*
 * Adapts the streaming JSON reader over a Reader to the JsonInput type that response parsers take.
 */
package app.execute;

import app.json.JsonStreamReader;
import app.model.JsonInput;

import java.io.Reader;

/** Таг-класс */
public class ResponseJsonInput extends JsonStreamReader implements JsonInput {
    public ResponseJsonInput(Reader in) {
        super(in);
    }
}
