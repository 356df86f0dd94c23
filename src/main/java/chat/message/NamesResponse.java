/*
 * Server answer to a NAMES request: anonymous and unique user counts plus the listed users.
 * fromJson parses each userInfos entry using that entry's own id field.
 */
package chat.message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NamesResponse extends SystemMessage {

  final public int anonCount;

  final public List<UserInfo> users;

  final public int uniqueCount;

  public NamesResponse(
      int seq, int totalCount, int anonCount, List<UserInfo> users, int uniqueCount) {
    super("NAMES", seq);
    this.anonCount = anonCount;
    this.users = users;
    this.uniqueCount = uniqueCount;
  }

  public static NamesResponse fromJson(JSONObject json) {
    final int seq = json.optInt("seq");
    final int totalCount = json.optInt("totalCount");
    final int anonCount = json.optInt("anonCount");
    final int uniqueCount = json.optInt("uniqueCount");
    // Never null; it stays empty when userInfos is missing.
    final List<UserInfo> users = new ArrayList<>();
    final JSONArray jsonArray = json.optJSONArray("userInfos");
    if (jsonArray != null) {
      // UserInfo.parse returns null for an entry with an empty id, and such users are dropped, so
      // the list can be shorter than the array.
      for (int index = 0; index < jsonArray.length(); ++index) {
        final JSONObject userJson = jsonArray.optJSONObject(index);
        final UserInfo user = UserInfo.parse(userJson.optString("id"), userJson);
        if (user != null) {
          users.add(user);
        }
      }
    }
    return new NamesResponse(seq, totalCount, anonCount, users, uniqueCount);
  }
}
