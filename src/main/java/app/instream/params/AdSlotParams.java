/*
 * Holds the fixed settings of one ad slot and lets them travel between Android components as a
 * Parcelable. The fields are final and read only through getters, and CREATOR rebuilds an instance
 * through the Parcel constructor.
 */
package app.instream.params;

import android.os.Parcel;
import android.os.Parcelable;

public class AdSlotParams implements Parcelable {
    private final int slot;
    private final int duration;
    private final int siteZone;
    private final String contentId;
    private final String genre;
    private final String trackingCode;
    private final float[] midrollPoints;

    public AdSlotParams(int slot, int duration, int siteZone, String contentId, String genre, String trackingCode, float[] midrollPoints) {
        this.slot = slot;
        this.duration = duration;
        this.siteZone = siteZone;
        this.contentId = contentId;
        this.genre = genre;
        this.trackingCode = trackingCode;
        this.midrollPoints = midrollPoints;
    }

    public String getTrackingCode() {
        return this.trackingCode;
    }

    /**
     * Returns the stored array itself, so changes by a caller are seen by every later reader of
     * these params.
     */
    public float[] getMidrollPoints() {
        return this.midrollPoints;
    }

    public String getContentId() {
        return this.contentId;
    }

    public int getDuration() {
        return this.duration;
    }

    public String getGenre() {
        return this.genre;
    }

    public int getSiteZone() {
        return this.siteZone;
    }

    public int getSlot() {
        return this.slot;
    }

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are contained.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back in the same
        // order; changing one without the other misreads every later field.
        dest.writeInt(this.slot);
        dest.writeInt(this.duration);
        dest.writeInt(this.siteZone);
        dest.writeString(this.contentId);
        dest.writeString(this.genre);
        dest.writeString(this.trackingCode);
        dest.writeFloatArray(this.midrollPoints);
    }

    public static final Creator<AdSlotParams> CREATOR = new Creator<AdSlotParams>() {
        @Override
        public AdSlotParams createFromParcel(Parcel src) {
            return new AdSlotParams(src);
        }

        @Override
        public AdSlotParams[] newArray(int size) {
            return new AdSlotParams[size];
        }
    };

    public AdSlotParams(Parcel src) {
        this.slot = src.readInt();
        this.duration = src.readInt();
        this.siteZone = src.readInt();
        this.contentId = src.readString();
        this.genre = src.readString();
        this.trackingCode = src.readString();
        // createFloatArray returns null when a null array was written, so a missing midroll list
        // survives the round trip.
        this.midrollPoints = src.createFloatArray();
    }
}
