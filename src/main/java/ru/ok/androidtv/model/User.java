/*
 * Models a user profile parsed from a JSON object and passed between Android components as a
 * Parcelable. Gender is kept as an enum but crosses the Parcel as an integer code, so getCode and
 * fromCode must stay in step. MALE is 1 and FEMALE 0, while STUB writes 3, which fromCode reads
 * back as STUB like any other unknown code.
 */
package ru.ok.androidtv.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class User implements Parcelable {
    public final String uid;
    public String firstName;
    public String lastName;
    public final String avatarUrl;
    public final int age;
    public Gender gender;

    public enum Gender {
        MALE, FEMALE, STUB;

        public static Gender fromCode(int code) {
            switch (code) {
                case 0:
                    return FEMALE;
                case 1:
                    return MALE;
                default:
                    return STUB;

            }
        }

        /**
         * Case-insensitive, so "Male" or "FEMALE" match; null, empty or any other text gives STUB.
         */
        public static Gender fromString(String gender) {
            if ("male".equalsIgnoreCase(gender)) {
                return MALE;
            } else if ("female".equalsIgnoreCase(gender)) {
                return FEMALE;
            } else return STUB;
        }

        public int getCode() {
            if (this == MALE) {
                return 1;
            } else if (this == FEMALE) {
                return 0;
            } else return 3;
        }
    }

    public User(final String uid, final String firstName, final String lastName, final String avatarUrl, final int age, final Gender gender) {
        this.uid = uid;
        this.firstName = firstName;
        this.lastName = lastName;
        this.avatarUrl = avatarUrl;
        this.age = age;
        this.gender = gender;
    }

    /**
     * Absent string fields come back from optString as empty strings, a missing age as 0, and a
     * missing gender as STUB.
     */
    public static User fromJson(JSONObject obj) {
        String uid = obj.optString("uid");
        String firstName = obj.optString("first_name");
        String lastName = obj.optString("last_name");
        String avatarUrl = obj.optString("pic_full");
        int age = obj.optInt("age", 0);
        Gender gender = Gender.fromString(obj.optString("gender", ""));
        return new User(uid, firstName, lastName, avatarUrl, age, gender);
    }

    /**
     * Joins the names with one space, so an empty last name leaves a trailing space: "Ann" and ""
     * give "Ann ".
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    @Override
    public String toString() {
        return "OkUser{" +
                "uid='" + uid + '\'' +
                ", first name ='" + firstName + '\'' +
                ", last name ='" + lastName + '\'' +
                ", avatar190='" + avatarUrl + '\'' +
                ", age ='" + age + '\'' +
                ", gender type='" + gender + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The field order here must match the Parcel constructor, which reads the same four
        // strings and two ints in the same sequence.
        parcel.writeString(this.uid);
        parcel.writeString(this.firstName);
        parcel.writeString(this.lastName);
        parcel.writeString(this.avatarUrl);
        parcel.writeInt(this.age);
        parcel.writeInt(this.gender.getCode());
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    protected User(Parcel in) {
        this.uid = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.avatarUrl = in.readString();
        this.age = in.readInt();
        this.gender = Gender.fromCode(in.readInt());
    }
}
