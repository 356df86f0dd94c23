/*
 * Request sent first on every connection, holding the login string, history size and app settings;
 * toJson adds them to the base type and seq.
 */
package chat.message;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginMessage extends SystemMessage {

  public final String loginString;
  public final int historyCount;
  private final boolean lite;
  private final long appId;
  private final String appVersion;

  public LoginMessage(String loginString, int historyCount, boolean lite, long appId, String appVersion) {
    super("LOGIN", ChatMessage.nextSequence());
    this.loginString = loginString;
    this.historyCount = historyCount;
    this.lite = lite;
    this.appId = appId;
    this.appVersion = appVersion;
  }

  @Override public JSONObject toJson() throws JSONException {
    final JSONObject json = super.toJson();
    json.put("loginString", loginString);
    // clientType is always STREAMER for this client.
    json.put("clientType", "STREAMER");
    // historyCount is left out when it is 0 or negative. Like lite, it is sent as a string, so 20
    // becomes "20".
    if (historyCount > 0) {
      json.put("historyCount", String.valueOf(historyCount));
    }
    json.put("lite", String.valueOf(lite));
    // appId and version are nested under appData, and appId stays a number.
    final JSONObject appDataObject = new JSONObject();
    appDataObject.put("appId", appId);
    appDataObject.put("version", appVersion);
    json.put("appData", appDataObject);
    return json;
  }
}
