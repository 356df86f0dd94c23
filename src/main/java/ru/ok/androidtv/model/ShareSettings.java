/*
 * Holds a share visibility, either public or friends, that can travel in a Parcel or through Java
 * serialization.
 */
package ru.ok.androidtv.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ShareSettings implements Parcelable, Serializable {
    public enum Visibility {
        PUBLIC, FRIENDS;

        /**
         * Matches only the exact upper-case names; null or any other string, such as "public",
         * gives null.
         */
        public static Visibility fromString(String visibility) {
            if (visibility == null) return null;
            switch (visibility) {
                case "PUBLIC":
                    return PUBLIC;
                case "FRIENDS":
                    return FRIENDS;
                default:
                    return null;
            }
        }
    }

    public final Visibility visibility;

    public ShareSettings(Visibility visibility) {
        this.visibility = visibility;
    }

    public static final Creator<ShareSettings> CREATOR = new Creator<ShareSettings>() {
        @Override
        public ShareSettings createFromParcel(Parcel in) {
            return new ShareSettings(in);
        }

        @Override
        public ShareSettings[] newArray(int size) {
            return new ShareSettings[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the enum ordinal is written, and the Parcel constructor indexes values() with it,
        // so reordering the Visibility constants changes what already parceled data reads back as.
        parcel.writeInt(this.visibility.ordinal());
    }

    protected ShareSettings(Parcel in) {
        int visibilityOrdinal = in.readInt();
        visibility = Visibility.values()[visibilityOrdinal];
    }
}
