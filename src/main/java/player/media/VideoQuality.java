/*
 * Value object describing one video rendition by frame size, bitrate and frame rate, which can be
 * passed through an Android Parcel. equals compares all three fields, the frame rate through
 * Float.compare, and hashCode mixes the same fields. The parcel form writes the FrameSize ordinal,
 * then the bitrate, then the frame rate, and the private Parcel constructor reads them back in
 * that order.
 */
package player.media;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoQuality implements Parcelable {

    private final FrameSize frameSize;
    private final int bitrate;
    private final float frameRate;

    public VideoQuality(FrameSize frameSize, int bitrate, float frameRate) {
        this.frameSize = frameSize;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || VideoQuality.class != o.getClass()) return false;

        VideoQuality that = (VideoQuality) o;
        if (bitrate != that.bitrate) return false;
        // Float.compare counts NaN as equal to NaN and treats 0.0 and -0.0 as different.
        if (Float.compare(that.frameRate, frameRate) != 0) return false;
        return frameSize == that.frameSize;

    }

    @Override
    public int hashCode() {
        // frameSize must be non-null here and in writeToParcel, which reads its ordinal.
        int result = frameSize.hashCode();
        result = 31 * result + bitrate;
        // -0.0f is not equal to +0.0f here, so it is hashed by its bits, in line with
        // Float.compare keeping the two apart.
        result = 31 * result + (frameRate != +0.0f ? Float.floatToIntBits(frameRate) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VideoQuality{" +
                "frameSize=" + frameSize +
                ", bitrate=" + bitrate +
                ", frameRate=" + frameRate +
                '}';
    }


    private VideoQuality(Parcel in) {
        int frameSizeOrdinal = in.readInt();
        // The ordinal indexes FrameSize's declaration order, e.g. 4 gives _720p, so writer and
        // reader must share that order.
        frameSize = FrameSize.values()[frameSizeOrdinal];
        bitrate = in.readInt();
        frameRate = in.readFloat();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(frameSize.ordinal());
        dest.writeInt(bitrate);
        dest.writeFloat(frameRate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoQuality> CREATOR = new Creator<VideoQuality>() {
        @Override
        public VideoQuality createFromParcel(Parcel in) {
            return new VideoQuality(in);
        }

        @Override
        public VideoQuality[] newArray(int size) {
            return new VideoQuality[size];
        }
    };


}
