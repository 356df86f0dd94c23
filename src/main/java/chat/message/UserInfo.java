/*
 * Holds a chat user's id, names, avatar and gender, built from JSON or restored from a Parcel.
 * Identity rests on the user id alone. The full name is built lazily and cached, and the cache
 * also travels through the Parcel.
 */
package chat.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public final class UserInfo implements Parcelable {

  public final String userId;

  public final String firstName;

  public final String lastName;

  public final String avatarUrl;

  public final int gender;

  private String fullName;

  /**
   * Returns null when the JSON is missing or the id is null or empty. Other fields default to
   * empty strings, and gender defaults to 0.
   */
  public static UserInfo parse(String userId, JSONObject json) {
    if (json == null || TextUtils.isEmpty(userId)) {
      return null;
    }

    final String firstName = json.optString("firstName");
    final String lastName = json.optString("lastName");
    final String avatarUrl = json.optString("avatarUrl");
    final int gender = json.optInt("gender");

    return new UserInfo(userId, firstName, lastName, avatarUrl, gender);
  }

  private UserInfo(String userId, String firstName, String lastName, String avatarUrl, int gender) {
    this.userId = userId;
    this.firstName = firstName;
    this.lastName = lastName;
    this.avatarUrl = avatarUrl;
    this.gender = gender;
  }

  /**
   * Joins the non-empty name parts with one space: "Ann" and "Lee" give "Ann Lee", only "Lee"
   * gives "Lee", and neither gives an empty string. The result is computed on the first call and
   * reused after that.
   */
  public String getFullName() {
    if (fullName == null) {
      final StringBuilder sb = new StringBuilder();
      final boolean isFirstNameEmpty = TextUtils.isEmpty(firstName);
      final boolean isLastNameEmpty = TextUtils.isEmpty(lastName);
      if (!isFirstNameEmpty) {
        sb.append(firstName);
      }
      if (!isFirstNameEmpty && !isLastNameEmpty) {
        sb.append(" ");
      }
      if (!isLastNameEmpty) {
        sb.append(lastName);
      }
      fullName = sb.toString();
    }
    return fullName;
  }

  /**
   * Two users are equal when their ids match, whatever their names. hashCode follows the same
   * rule, so sets and maps keep one entry per id.
   */
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    UserInfo other = (UserInfo) o;

    return userId.equals(other.userId);
  }

  @Override public int hashCode() {
    return userId.hashCode();
  }

  @Override
  public String toString() {
    return "WUser{" +
        "userId='" + userId + '\'' +
        ", firstName='" + firstName + '\'' +
        ", lastName='" + lastName + '\'' +
        '}';
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Field order must match the Parcel constructor. The cached fullName is written too, and it may
   * still be null.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.userId);
    dest.writeString(this.firstName);
    dest.writeString(this.lastName);
    dest.writeString(this.avatarUrl);
    dest.writeInt(this.gender);
    dest.writeString(this.fullName);
  }

  /**
   * Reads the fields in the order writeToParcel wrote them.
   */
  protected UserInfo(Parcel in) {
    this.userId = in.readString();
    this.firstName = in.readString();
    this.lastName = in.readString();
    this.avatarUrl = in.readString();
    this.gender = in.readInt();
    this.fullName = in.readString();
  }

  public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
    @Override public UserInfo createFromParcel(Parcel source) {
      return new UserInfo(source);
    }

    @Override public UserInfo[] newArray(int size) {
      return new UserInfo[size];
    }
  };
}
