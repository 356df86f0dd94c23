/*
 * STREAM_CONT notice with no payload; fromJson reads nothing from the JSON, and seq is 0.
 */
package chat.message;

import org.json.JSONObject;

public final class StreamContinue extends SystemMessage {

  private StreamContinue() {
    super("STREAM_CONT", 0);
  }

  public static StreamContinue fromJson(JSONObject json) {
    return new StreamContinue();
  }
}
