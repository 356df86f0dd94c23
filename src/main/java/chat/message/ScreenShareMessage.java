/*
 * SCR message that carries only its seq, which is 0 when absent.
 */
package chat.message;

import org.json.JSONObject;

public class ScreenShareMessage extends SystemMessage {

    public ScreenShareMessage(int seq) {
        super("SCR", seq);
    }

    public static ChatMessage parse(JSONObject json) {
        final int seq = json.optInt("seq");
        return new ScreenShareMessage(seq);
    }
}
