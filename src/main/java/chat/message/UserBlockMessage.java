/*
 * Reports whether the current user is blocked; the server's "block" flag defaults to false when
 * absent.
 */
package chat.message;

import org.json.JSONObject;

public final class UserBlockMessage extends ChatMessage {
    public final boolean blocked;

    public UserBlockMessage(boolean blocked) {
        // The sequence number is fixed at 0.
        super("USER_BLOCK", 0);
        this.blocked = blocked;
    }

    public static UserBlockMessage parse(JSONObject json) {
        boolean blocked = json.optBoolean("block", false);
        return new UserBlockMessage(blocked);
    }
}
