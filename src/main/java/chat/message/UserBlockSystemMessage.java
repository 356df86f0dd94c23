/*
 * System reply to a block request, with a success flag; a missing "success" reads as false and a
 * missing seq as 0.
 */
package chat.message;

import org.json.JSONObject;

public final class UserBlockSystemMessage extends SystemMessage {
    public final boolean success;

    public UserBlockSystemMessage(int seq, boolean success) {
        super("USER_BLOCK", seq);
        this.success = success;
    }

    public static UserBlockSystemMessage fromJson(JSONObject json) {
        int seq = json.optInt("seq");
        boolean success = json.optBoolean("success");
        return new UserBlockSystemMessage(seq, success);
    }
}
