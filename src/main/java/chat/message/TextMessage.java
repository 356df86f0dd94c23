/*
 * Represents a chat text line sent by a user, a group, or both. parse reads the text, the seq
 * number and the optional userInfo/groupInfo objects, then rejects the message when neither sender
 * can be built. Missing seq or text fall back to org.json defaults rather than failing.
 */
package chat.message;

import org.json.JSONObject;

public final class TextMessage extends ChatMessage {
    public final String text;
    public final UserInfo user;
    public final UserProfile group;

    private TextMessage(int seq, String text, UserInfo user, UserProfile group) {
        super("TEXT", seq);
        this.text = text;
        this.user = user;
        this.group = group;
    }

    public static TextMessage parse(JSONObject jsonObject) {
        int seq = jsonObject.optInt("seq");

        String text = jsonObject.optString("text");
        // The userId string is passed together with the nested userInfo object, so UserInfo.parse
        // decides whether a usable user exists.
        UserInfo user = UserInfo.parse(
                jsonObject.optString("userId"),
                jsonObject.optJSONObject("userInfo")
        );

        UserProfile group = UserProfile.parse(
                jsonObject.optJSONObject("groupInfo")
        );

        // expect one not empty user or group
        if (user == null && group == null) {
            return null;
        }
        return new TextMessage(seq, text, user, group);
    }

}
