/*
 * Base for every chat message: a type tag, a sequence number, and a toJson that writes both.
 * Outgoing messages take numbers from one process-wide counter that starts at 0 and is shared by
 * all threads.
 */
package chat.message;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChatMessage {

  private static final AtomicInteger nextSequence = new AtomicInteger();

  public static int nextSequence() {
    return nextSequence.getAndIncrement();
  }

  /**
   * Тип сообщения.
   */
  final public String type;

  /**
   * Номер сообщения.
   */
  public int seq = 0;

  public ChatMessage(String type, int seq) {
    this.type = type;
    this.seq = seq;
  }

  public JSONObject toJson() throws JSONException {
    final JSONObject object = new JSONObject();
    object.put("type", type);
    // seq goes out as a string, so 5 becomes "5".
    object.put("seq", String.valueOf(seq));

    return object;
  }
}
