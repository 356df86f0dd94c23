/*
 * Incoming ALIKE message that carries only its seq, which is 0 when absent.
 */
package chat.message;

import org.json.JSONObject;

public class AlikeMessage extends ChatMessage {

    public AlikeMessage(int seq) {
        super("ALIKE", seq);
    }

    public static ChatMessage parse(JSONObject json) {
        final int seq = json.optInt("seq");

        return new AlikeMessage(seq);
    }
}
