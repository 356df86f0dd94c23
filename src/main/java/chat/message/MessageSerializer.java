/*
 * Turns a message into its JSON string and rethrows a JSONException from toJson as an unchecked
 * RuntimeException.
 */
package chat.message;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSerializer {

  public static String serialize(ChatMessage message) {
    final JSONObject json;
    try {
      json = message.toJson();
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
    return json.toString();
  }
}
