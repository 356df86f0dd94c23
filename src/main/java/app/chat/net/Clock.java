/*
 * Source of the playback position, in milliseconds, that CommentLoader compares timestamps
 * against.
 */
package app.chat.net;

public interface Clock
{
    long getTimeMillis();
}
