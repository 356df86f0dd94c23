/*
 * Provides one shared parser for responses that carry no result. It skips a single JSON value if
 * one remains and then returns null.
 */
package app.execute;

import app.json.JsonException;
import app.model.JsonInput;
import app.model.ResponseException;
import app.model.ResponseParser;

import java.io.IOException;

public final class VoidParser {
    /** Пропускает тело ответа, если оно есть */
    private static final ResponseParser<Void> PARSER = new ResponseParser<Void>() {
        @Override
        public Void parse(JsonInput json) throws ResponseException, IOException {
            try {
                // 0 - документ закончился
                if (json.peek() != 0) {
                    json.skipValue();
                }
            } catch (JsonException e) {
                throw new ResponseException(e);
            }

            return null;
        }
    };

    public static ResponseParser<Void> getParser() {
        return PARSER;
    }
}
