/*
 * Carries how playback should start (a StartMode) and an accompanying timeout, and lets that pair
 * travel between Android components as a Parcelable.
 */
package ru.ok.androidtv.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaybackPolicy implements Parcelable {
    public static final Parcelable.Creator<PlaybackPolicy> CREATOR = new Parcelable.Creator<PlaybackPolicy>() {
        @Override
        public PlaybackPolicy createFromParcel(Parcel source) {
            return new PlaybackPolicy(source);
        }

        @Override
        public PlaybackPolicy[] newArray(int size) {
            return new PlaybackPolicy[size];
        }
    };
    public final StartMode startMode;
    public final long timeout;

    public PlaybackPolicy(StartMode startMode, long timeout) {
        this.startMode = startMode;
        this.timeout = timeout;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is written by ordinal, with -1 for null, and the Parcel constructor reads the
        // fields back in this same order; reordering the StartMode constants or these writes would
        // restore a different mode.
        dest.writeInt(this.startMode == null ? -1 : this.startMode.ordinal());
        dest.writeLong(this.timeout);
    }

    protected PlaybackPolicy(Parcel in) {
        int tmpStartMode = in.readInt();
        this.startMode = tmpStartMode == -1 ? null : StartMode.values()[tmpStartMode];
        this.timeout = in.readLong();
    }

    public enum StartMode {
        DEFAULT,
        NO_AUTOSTART,
        DELAY,
        COUNTDOWN
    }
}
