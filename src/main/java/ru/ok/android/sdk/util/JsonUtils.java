/*
 * Builds a one-key JSONObject, falling back to an empty object if put throws JSONException.
 */
package ru.ok.android.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

  public static JSONObject toJsonPair(String name, String value) {
    try {
      return new JSONObject().put(name, value);
    } catch (JSONException ignored) { }
    return new JSONObject();
  }

}
