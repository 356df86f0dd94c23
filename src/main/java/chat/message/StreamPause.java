/*
 * STREAM_PAUSE notice with no payload; fromJson reads nothing from the JSON, and seq is 0.
 */
package chat.message;

import org.json.JSONObject;

public final class StreamPause extends SystemMessage {

  private StreamPause() {
    super("STREAM_PAUSE", 0);
  }

  public static StreamPause fromJson(JSONObject json) {
    return new StreamPause();
  }
}
