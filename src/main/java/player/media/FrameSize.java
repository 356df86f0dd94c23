/*
 * Standard video frame sizes, each with a width, a height and a precomputed pixel count, e.g. 1280
 * × 720 = 921600 for _720p.
 */
package player.media;

public enum FrameSize {

    _144p(256, 144),
    _240p(426, 240),
    _360p(640, 360),
    _480p(853, 480),
    _720p(1280, 720),
    _1080p(1920, 1080),
    _1440p(2560, 1440),
    _2160p(3840, 2160);

    public final int width;
    public final int height;
    public final int pixelCount;

    FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixelCount = width * height;
    }

    @Override
    public String toString() {
        // Prints height before width, e.g. "FrameSize : 720X1280".
        return "FrameSize" + " : " + height + "X" + width;
    }
}
