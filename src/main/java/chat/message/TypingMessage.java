/*
 * Carries a typing event: which user is typing and a numeric status code, read from JSON with 0 as
 * the default code.
 */
package chat.message;

import org.json.JSONObject;

public class TypingMessage extends ChatMessage {
    public final String userId;
    public final int code;

    public TypingMessage(String userId, int code) {
        // The sequence number comes from a local counter, not from the server JSON.
        super("TYPING", nextSequence());
        this.userId = userId;
        this.code = code;
    }

    public static TypingMessage parse(JSONObject jsonObject) {

        String userId = jsonObject.optString("userId");
        int code = jsonObject.optInt("code");

        return new TypingMessage(userId, code);
    }
}
