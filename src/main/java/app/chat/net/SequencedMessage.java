/*
 * Pairs a ChatMessage with a timestamp and orders pairs by timestamp alone, ascending. The
 * explicit comparison avoids subtracting longs, and equal timestamps give 0 whatever the messages.
 */
package app.chat.net;

import chat.message.ChatMessage;

final public class SequencedMessage implements Comparable<SequencedMessage> {

  public final long timestamp;
  public final ChatMessage message;

  public SequencedMessage(long timestamp, ChatMessage message) {
    this.timestamp = timestamp;
    this.message = message;
  }

  @Override public int compareTo(SequencedMessage o) {
    return timestamp > o.timestamp ? 1 :
        timestamp < o.timestamp ? -1 : 0;
  }
}
