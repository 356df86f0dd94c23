/*
 * Value object for a selectable track, identified by index, language and label, which can be
 * passed through an Android Parcel. equals and hashCode both use all three fields and accept a
 * null language or label. writeToParcel and the Parcel constructor must keep the same field order,
 * an int followed by two strings. CREATOR is the hook Android uses to rebuild instances from a
 * parcel.
 */
package player.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class TrackInfo implements Parcelable {

    private final int index;
    private final String language;
    private final String label;

    public TrackInfo(int index, String language, String label) {
        this.index = index;
        this.language = language;
        this.label = label;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The exact class check keeps a subclass instance from ever equalling a TrackInfo.
        if (obj == null || TrackInfo.class != obj.getClass()) return false;

        TrackInfo trackInfo = (TrackInfo) obj;
        if (index != trackInfo.index) return false;

        if (!Objects.equals(language, trackInfo.language)) return false;
        return Objects.equals(label, trackInfo.label);
    }

    @Override
    public int hashCode() {
        int result = index;
        // A null string hashes to 0, which matches Objects.equals treating two nulls as equal.
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor's reads.
        dest.writeInt(index);
        dest.writeString(language);
        dest.writeString(label);
    }

    protected TrackInfo(Parcel in) {
        index = in.readInt();
        language = in.readString();
        label = in.readString();
    }


    public static final Creator<TrackInfo> CREATOR = new Creator<TrackInfo>() {
        @Override
        public TrackInfo createFromParcel(Parcel in) {
            return new TrackInfo(in);
        }

        @Override
        public TrackInfo[] newArray(int size) {
            return new TrackInfo[size];
        }
    };


}
