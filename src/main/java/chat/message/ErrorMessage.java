/*
 * Server error reply holding seq plus error and message strings. fromJson reads all three with
 * optional getters, so missing fields become 0 or empty strings.
 */
package chat.message;

import org.json.JSONObject;

public final class ErrorMessage extends SystemMessage {

  public final String error;
  public final String message;

  public ErrorMessage(int seq, String error, String message) {
    super("ERROR", seq);
    this.error = error;
    this.message = message;
  }

  public static ErrorMessage fromJson(JSONObject json) {
    final int seq = json.optInt("seq");
    final String error = json.optString("error");
    final String message = json.optString("message");
    return new ErrorMessage(seq, error, message);
  }

  @Override
  public String toString() {
    return "WMessageError{" +
        "seq=" + seq +
        "'error='" + error + '\'' +
        ", message='" + message + '\'' +
        '}';
  }
}
