/*
 * Holds a song's id, title, author and picture URL, built from a chat JSON object or restored from
 * an Android Parcel. fromJson maps a null object to null and uses the org.json opt defaults for
 * missing fields, so a missing id becomes 0. writeToParcel and the private Parcel constructor must
 * read and write the fields in the same order (id, name, author, picture URL), or restored objects
 * get shifted values.
 */
package chat.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public final class SongInfo implements Parcelable {
    public static SongInfo fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }

        long songId = object.optLong("songId");
        String songName = object.optString("songName");
        String songAuthor = object.optString("songAuthor");
        String pictureUrl = object.optString("pictureUrl");

        return new SongInfo(songId, songName, songAuthor, pictureUrl);
    }

    public final long songId;

    public final String songName;

    public final String songAuthor;

    /**
     * Unlike the other fields this one is not final, so it can be changed after construction.
     */
    public String pictureUrl;

    public static final Creator<SongInfo> CREATOR = new Creator<SongInfo>() {
        @Override
        public SongInfo createFromParcel(Parcel in) {
            return new SongInfo(in);
        }

        @Override
        public SongInfo[] newArray(int size) {
            return new SongInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero reports that no file descriptors are stored in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(songId);
        dest.writeString(songName);
        dest.writeString(songAuthor);
        dest.writeString(pictureUrl);
    }

    public SongInfo(long songId, String songName, String songAuthor, String pictureUrl) {
        this.songId = songId;
        this.songName = songName;
        this.songAuthor = songAuthor;
        this.pictureUrl = pictureUrl;
    }

    private SongInfo(Parcel in) {
        songId = in.readLong();
        songName = in.readString();
        songAuthor = in.readString();
        pictureUrl = in.readString();
    }
}
