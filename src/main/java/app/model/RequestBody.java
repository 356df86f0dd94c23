/*
 * The JsonSink type that Request.writeTo writes its parameters into.
 */
package app.model;

import app.json.JsonSink;

public interface RequestBody extends JsonSink {
}
