package chat.message;

import org.json.JSONObject;

/**
 * Системное сообщение об онлайне в чате.
 */
public final class OnlinesMessage extends SystemMessage {

  /**
   * Количество онлайна в чате.
   */
  final public int onlines;

  public OnlinesMessage(int onlines) {
    super("ONLINES", 0);
    this.onlines = onlines;
  }

  /**
   * A missing count reads as 0. Like every system message here, seq is 0.
   */
  public static OnlinesMessage fromJson(JSONObject json) {
    final int onlines = json.optInt("onlines");
    return new OnlinesMessage(onlines);
  }
}
