/*
 * ORIENTATION message with an orientation value and its sts timestamp, both 0 when absent. It is
 * parsed from a live message or from a login response's orientations list.
 */
package chat.message;

import org.json.JSONObject;

public class OrientationMessage extends ChatMessage {
  public final int orientation;

  public final long timestamp;

  public OrientationMessage(int orientation, long timestamp, boolean fromHistory) {
    super("ORIENTATION", 0);
    this.orientation = orientation;
    this.timestamp = timestamp;
  }

  public static OrientationMessage parse(JSONObject json, boolean fromHistory) {
    final int orientation = json.optInt("orientation");
    final long timestamp = json.optLong("sts");
    return new OrientationMessage(orientation, timestamp, fromHistory);
  }
}
