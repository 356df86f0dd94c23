/*
 * Holds a CALL message about a call: its kind, key, server URL and user id. parse reads seq and
 * userId from the top level and the rest from the data object, mapping the type string to a
 * CallType.
 */
package chat.message;

import org.json.JSONObject;

public class CallMessage extends SystemMessage {

    /**
     * Filled from data.type; any string not matched in parseCallType becomes Unknown.
     */
    public enum CallType {
        Accept,
        Reject,
        Call,
        ONLINE,
        OFFLINE,
        Hangup,
        alive,
        Unknown
    }

    public String key;
    public String url;
    public CallType callType = CallType.Unknown;
    public String uid;

    public CallMessage(int seq) {
        super("CALL", seq);
    }

    /**
     * Without a data object only seq is kept: callType stays Unknown and key, url and uid stay null.
     * uid is read from the top level, not from data.
     */
    public static ChatMessage parse(JSONObject json) {
        final int seq = json.optInt("seq");
        final JSONObject data = json.optJSONObject("data");
        // optString gives an empty string, not null, when userId is missing.
        final String uid = json.optString("userId");
        if (data != null) {
            CallMessage.CallType callType = parseCallType(data.optString("type"));

            String key = data.optString("key");
            String url = data.optString("server");
            return new CallMessage(seq, callType, key, url,uid);
        } else {
            return new CallMessage(seq);
        }
    }

    private static CallType parseCallType(String value) {

        // Matching is case-sensitive: "accept" maps to Accept but "Accept" maps to Unknown. ONLINE
        // and OFFLINE match only in upper case, and a missing type arrives as an empty string and
        // also becomes Unknown.
        switch (value) {
            case "accept":
                return CallType.Accept;
            case "reject":
                return CallType.Reject;
            case "call":
                return CallType.Call;
            case "ONLINE":
                return CallType.ONLINE;
            case "OFFLINE":
                return CallType.OFFLINE;
            case "hangup":
                return CallType.Hangup;
            case "alive":
                return CallType.alive;
            default:
                return CallType.Unknown;
        }
    }

    @Override
    public String toString() {
        return "WMessageCall{" +
                "key='" + key + '\'' +
                ", url='" + url + '\'' +
                ", callType=" + callType +
                ", uid='" + uid + '\'' +
                '}';
    }

    /**
     * Used by parse when a data object is present.
     */
    public CallMessage(int seq, CallType type, String key, String url, String uid) {
        super("CALL", seq);
        this.key = key;
        this.url = url;
        this.callType = type;
        this.uid = uid;
    }
}
