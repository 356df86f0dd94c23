/*
 * User profile with an id, a name, and photo and profile URLs, parsed from JSON or passed through
 * a Parcel. parse returns null for missing JSON and empty strings for missing fields.
 */
package chat.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserProfile implements Parcelable {
  public final String id;
  public final String name;
  public final String photoUrl;
  public final String profileUrl;

  private UserProfile(String id, String name, String photoUrl, String profileUrl) {
    this.id = id;
    this.name = name;
    this.photoUrl = photoUrl;
    this.profileUrl = profileUrl;
  }

  public static UserProfile parse(JSONObject json) {
    if (json == null) {
      return null;
    }
    final String id = json.optString("id");
    final String name = json.optString("name");
    final String photoUrl = json.optString("photoUrl");
    final String profileUrl = json.optString("profileUrl");
    return new UserProfile(id, name, photoUrl, profileUrl);
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * The four strings go out in the order the Parcel constructor reads them; changing one side
   * without the other mixes up the fields.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.name);
    dest.writeString(this.photoUrl);
    dest.writeString(this.profileUrl);
  }

  /**
   * Reads id, name, photoUrl and profileUrl in the order they were written.
   */
  protected UserProfile(Parcel in) {
    this.id = in.readString();
    this.name = in.readString();
    this.photoUrl = in.readString();
    this.profileUrl = in.readString();
  }

  /**
   * Lets Android rebuild single profiles and profile arrays from a Parcel.
   */
  public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
    @Override public UserProfile createFromParcel(Parcel source) {
      return new UserProfile(source);
    }

    @Override public UserProfile[] newArray(int size) {
      return new UserProfile[size];
    }
  };
}
