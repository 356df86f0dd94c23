/*
 * Base for messages whose top-level type is "SYSTEM"; each subclass supplies a "systemType" that
 * tells what kind of system event it is. parse() does the second level of dispatch after
 * MessageParser has routed a SYSTEM object here: it reads systemType and hands the same JSON
 * object to the matching subclass or other message factory. It returns null for a missing, empty
 * or unknown systemType. toJson adds systemType on top of the fields that ChatMessage writes, so
 * serialised subclasses keep both type levels.
 */
package chat.message;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.net.ChatClient;

public abstract class SystemMessage extends ChatMessage {
    public final String systemType;

    public SystemMessage(String systemType, int seq) {
        super("SYSTEM", seq);
        this.systemType = systemType;
    }

    /**
     * May return classes that are not SystemMessage subclasses (for example StreamPause or
     * ScreenShareMessage), which is why the return type is ChatMessage.
     */
    public static ChatMessage parse(JSONObject object) {
        String systemType = object.optString("systemType");
        if (TextUtils.isEmpty(systemType)) {
            if (ChatClient.DEBUG) {
                Log.e("streamer-chat", String.format("Empty systemType: %s", object));
            }
            // Unlike an empty type, an unknown systemType in the default branch is dropped without
            // logging.
            return null;
        }

        ChatMessage res;
        switch (systemType) {
            case "CONNECT":
                res = ConnectMessage.fromJson(object);
                break;
            case "LOGIN":
                res = LoginResponse.fromJson(object);
                break;
            case "ERROR":
                res = ErrorMessage.fromJson(object);
                break;
            case "KARAOKE_SONG":
                res = KaraokeMessage.fromJson(object);
                break;
            case "NAMES":
                res = NamesResponse.fromJson(object);
                break;
            case "ONLINES":
                res = OnlinesMessage.fromJson(object);
                break;
            case "STREAM_CONT":
                res = StreamContinue.fromJson(object);
                break;
            case "STREAM_PAUSE":
                res = StreamPause.fromJson(object);
                break;
            case "CALL":
                res = CallMessage.parse(object);
                break;
            case "USER_BLOCK":
                res = UserBlockSystemMessage.fromJson(object);
                break;
            case "SCR":
                res = ScreenShareMessage.parse(object);
                break;
            case "ALIVE":
                res = AlikeMessage.parse(object);
                break;
            default:
                res = null;
        }
        return res;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject res = super.toJson();
        res.put("systemType", systemType);
        return res;
    }
}
