/*
 * Wraps an IllegalStateException in a checked exception that keeps the cause's message and adds a
 * numeric errorCode, with one factory per code.
 */
package ru.ok.androidtv.playback;

public class PlaybackStateException extends Exception {

    /**
     * Codes: 0 invalidParameter, 1 playerError, 2 notFound, 3 notEmbeddable, 4 unknown.
     */
    public final int errorCode;

    /**
     * throwable must be non-null, since its getMessage() becomes this exception's message.
     */
    private PlaybackStateException(int code, Throwable throwable) {
        super(throwable.getMessage(), throwable);
        errorCode = code;
    }

    public static PlaybackStateException playerError(IllegalStateException e) {
        return new PlaybackStateException(1, e);
    }

    public static PlaybackStateException invalidParameter(IllegalStateException e) {
        return new PlaybackStateException(0, e);
    }

    public static PlaybackStateException unknown(IllegalStateException e) {
        return new PlaybackStateException(4, e);
    }

    public static PlaybackStateException notEmbeddable(IllegalStateException e) {
        return new PlaybackStateException(3, e);
    }

    public static PlaybackStateException notFound(IllegalStateException e) {
        return new PlaybackStateException(2, e);
    }
}
