/*
 * Tells that a user connected or disconnected, or that the chat closed, along with the user and an
 * owner flag. fromJson reads status, userId, userInfo and owner from the top level.
 */
package chat.message;

import org.json.JSONObject;

/**
 * Системное сообщение о подключении и отключении в чате.
 */
public final class ConnectMessage extends SystemMessage {

  public final String status;

  public final UserInfo user;

  public final boolean owner;

  public ConnectMessage(String status, UserInfo user, boolean owner) {
    super("CONNECT", 0);
    this.status = status;
    this.user = user;
    this.owner = owner;
  }

  public static ConnectMessage fromJson(JSONObject json) {
    // user is null when userInfo is missing or userId is empty.
    final UserInfo user = UserInfo.parse(json.optString("userId"), json.optJSONObject("userInfo"));
    // A message without status counts as CONNECT.
    final String status = json.optString("status", "CONNECT");
    final boolean owner = json.optBoolean("owner");
    return new ConnectMessage(status, user, owner);
  }

  public boolean isClosed() {
    return "CLOSED".equals(status);
  }

  public boolean isConnect() {
    return "CONNECT".equals(status);
  }

  public boolean isDisconnect() {
    return "DISCONNECT".equals(status);
  }

  public boolean isConnectOrDisconnect() {
    return isConnect() || isDisconnect();
  }
}
