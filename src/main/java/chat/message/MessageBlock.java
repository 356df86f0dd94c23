/*
 * MSG_BLOCK message telling whether chat messages are blocked; block defaults to false and seq is
 * always 0.
 */
package chat.message;

import org.json.JSONObject;

public final class MessageBlock extends ChatMessage {

  public final boolean block;

  public MessageBlock(boolean block) {
    super("MSG_BLOCK", 0);
    this.block = block;
  }

  public static MessageBlock parse(JSONObject json) {
    final boolean block = json.optBoolean("block", false);
    return new MessageBlock(block);
  }
}
