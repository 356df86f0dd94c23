/*
 * LIKE message carrying a like count; parse reads seq and count, and each is 0 when absent.
 */
package chat.message;

import org.json.JSONObject;

public final class LikeMessage extends ChatMessage {

  public final int count;

  public LikeMessage(int seq, int count) {
    super("LIKE", seq);
    this.count = count;
  }

  public static ChatMessage parse(JSONObject json) {
    final int seq = json.optInt("seq");
    final int count = json.optInt("count");
    return new LikeMessage(seq, count);
  }
}
