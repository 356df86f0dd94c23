/*
 * Turns a JSON response reader into a typed result.
 */
package app.model;

import java.io.IOException;

/** @see TypedRequest#parse */
public interface ResponseParser<T> {
    T parse(JsonInput json) throws ResponseException, IOException;
}
