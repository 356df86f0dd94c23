/*
 * Server answer to login: flags about the user and chat, the online count, past messages and
 * orientation updates. fromJson reads each field with a default. History is built only from array
 * entries that are objects, and helpers parse orientations and permissions, skipping bad entries
 * instead of failing.
 */
package chat.message;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.net.ChatClient;

public final class LoginResponse extends SystemMessage {

  /**
   * Incoming strings must match these names exactly, case included, for valueOf to accept them.
   */
  public enum Permission {

    DELETE_MESSAGES,

    BLOCK_CHAT,

    TEXT_BLOCKED_CHAT,

    BLOCK_USERS,

    SET_SLOW_MODE
  }

  final public boolean anonymous;

  final public boolean owner;

  final public boolean messagesBlocked;

  final public boolean userBlocked;

  final public int onlines;

  /**
   * Null when the response has no history array; otherwise it may be empty.
   */
  final public List<TextMessage> history;

  /**
   * Never null; it is empty when orientations is absent.
   */
  final public List<OrientationMessage> orientations;

  public LoginResponse(
      int seq, String userId, boolean anonymous, boolean owner, boolean messagesBlocked,
      boolean userBlocked, int onlines, List<TextMessage> history,
      List<OrientationMessage> orientations,
      List<Permission> permissions, SongInfo songInfo) {

    super("LOGIN", seq);
    this.anonymous = anonymous;
    this.owner = owner;
    this.messagesBlocked = messagesBlocked;
    this.userBlocked = userBlocked;
    this.onlines = onlines;
    this.history = history;
    this.orientations = orientations;
  }

  public static LoginResponse fromJson(JSONObject json) {

    int pos = 0;
    final int seq = json.optInt("seq");
    final String userId = json.optString("userId");
    final boolean anonymous = json.optBoolean("anonymous", false);
    final boolean owner = json.optBoolean("owner", false);
    final boolean blocked = json.optBoolean("messagesBlocked", false);
    final boolean userBlocked = json.optBoolean("userBlocked", false);

    final int onlines = json.optInt("onlines", 0);

    final JSONArray jsonArray = json.optJSONArray("history");
    List<TextMessage> history = null;
    // Entries that are not JSON objects are skipped, so history can be shorter than the array.
    if (jsonArray != null) {
      history = new ArrayList<>();
      for (pos = 0; pos < jsonArray.length(); pos++) {
        final JSONObject data = jsonArray.optJSONObject(pos);
        if (data != null) {
          history.add(TextMessage.parse(data));
        }
      }
    }

    final List<OrientationMessage> orientations = parseOrientations(json);

    final SongInfo songInfo = SongInfo.fromJson(json.optJSONObject("songInfo"));

    final List<Permission> permissions = parsePermissions(json);

    return new LoginResponse(
        seq, userId, anonymous, owner, blocked, userBlocked, onlines,
        history, orientations, permissions, songInfo);
  }

  /**
   * Stops at the first entry that is not an object: getJSONObject throws, the error is logged in
   * debug mode, and the entries parsed so far are returned. Each entry is parsed as coming from
   * history.
   */
  private static List<OrientationMessage> parseOrientations(JSONObject json) {
    List<OrientationMessage> orientations = new ArrayList<>();
    try {
      JSONArray jsonArray = json.optJSONArray("orientations");
      if (jsonArray != null) {
        for (int pos = 0; pos < jsonArray.length(); pos++) {
          orientations.add(OrientationMessage.parse(jsonArray.getJSONObject(pos), true));
        }
      }
    } catch (JSONException e) {
      if (ChatClient.DEBUG) {
        Log.e("streamer-chat", "err", e);
      }
    }
    return orientations;
  }

  /**
   * Unknown tokens are logged in debug mode and skipped, so ["BLOCK_CHAT", "FOO"] yields
   * [BLOCK_CHAT]. The list is read-only and is empty when the array is missing.
   */
  private static List<Permission> parsePermissions(JSONObject json) {
    final JSONArray jsonArray = json.optJSONArray("permissions");
    final List<Permission> permissions;
    if (jsonArray != null) {
      final List<Permission> _permissions = new ArrayList<>();
      for (int position = 0; position < jsonArray.length(); position++) {
        final String token = jsonArray.optString(position);
        try {
          final Permission permission = Permission.valueOf(token);
          _permissions.add(permission);
        } catch (IllegalArgumentException e) {
          if (ChatClient.DEBUG) {
            Log.e("streamer-chat", "unknown permission", e);
          }
        }
      }
      permissions = Collections.unmodifiableList(_permissions);
    } else {
      permissions = Collections.emptyList();
    }
    return permissions;
  }
}
