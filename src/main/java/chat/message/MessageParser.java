/*
 * Turns raw server JSON into typed chat messages by reading the top-level "type" field and handing
 * the object to the matching message class's factory. parse() handles strings and parseObject()
 * handles objects that are already parsed. Every failure becomes a null return: malformed JSON, a
 * missing or empty type, an unknown type, or a null from the chosen factory. Failures are logged
 * only when ChatClient.DEBUG is set, so callers must check for null rather than expect an
 * exception.
 */
package chat.message;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.net.ChatClient;

/**
 * Parse json from server to ChatMessage
 */
public final class MessageParser {

    /**
     * Returns null when the text is not a JSON object; the raw text goes into the log only in
     * debug builds.
     */
    public static ChatMessage parse(String raw) {
        try {
            JSONObject jsonObject = new JSONObject(raw);
            return parseObject(jsonObject);
        } catch (JSONException e) {
            if (ChatClient.DEBUG) {
                Log.e("streamer-chat", String.format("Failed to parse response: %s", raw), e);
            }
        }
        return null; // parse error
    }

    public static ChatMessage parseObject(JSONObject jsonObject) {
        // optString returns an empty value instead of throwing when "type" is missing, so the
        // isEmpty check below covers both absent and empty fields.
        String type = jsonObject.optString("type");

        if (TextUtils.isEmpty(type)) {
            if (ChatClient.DEBUG) {
                Log.e("streamer-chat", String.format("type field is absent: %s", jsonObject));
            }
            return null;
        }

        ChatMessage res;
        switch (type) {
            case "TEXT":
                res = TextMessage.parse(jsonObject);
                break;
            // SYSTEM messages are dispatched again on "systemType" inside SystemMessage.parse.
            case "SYSTEM":
                res = SystemMessage.parse(jsonObject);
                break;
            case "LIKE":
                res = LikeMessage.parse(jsonObject);
                break;
            case "MSG_BLOCK":
                res = MessageBlock.parse(jsonObject);
                break;
            case "USER_BLOCK":
                res = UserBlockMessage.parse(jsonObject);
                break;
            case "STREAM_END":
                res = StreamEnd.parse(jsonObject);
                break;
            case "ORIENTATION":
                // Messages from the chat stream are always built with false as the flag, which
                // matches what the orientation loader passes.
                res = OrientationMessage.parse(jsonObject, false);
                break;
            case "STREAM_PAUSE":
                res = StreamPause.fromJson(jsonObject);
                break;
            case "STREAM_CONT":
                res = StreamContinue.fromJson(jsonObject);
                break;
            case "SCR":
                res = ScreenShareMessage.parse(jsonObject);
                break;
            case "TYPING":
                res = TypingMessage.parse(jsonObject);
                break;
            case "KARAOKE_SONG":
                res = KaraokeMessage.fromJson(jsonObject);
                break;
            case "ALIKE":
                res = AlikeMessage.parse(jsonObject);
                break;
            // Unknown types are skipped, not treated as errors, so new server message types do not
            // break older clients.
            default:
                res = null;
                if (ChatClient.DEBUG) {
                    Log.e("streamer-chat", String.format("Type %s doesn't recognized: %s", type, jsonObject));
                }
        }

        return res;
    }
}
