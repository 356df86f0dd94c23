/*
 * STREAM_END notice with no payload; seq is always 0.
 */
package chat.message;

import org.json.JSONObject;

public final class StreamEnd extends ChatMessage {

  public StreamEnd() {
    super("STREAM_END", 0);
  }

  public static StreamEnd parse(JSONObject json) {
    return new StreamEnd();
  }
}
