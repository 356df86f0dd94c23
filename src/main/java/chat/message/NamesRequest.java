/*
 * Outgoing NAMES request holding only its type and a fresh sequence number.
 */
package chat.message;

public final class NamesRequest extends SystemMessage {
  public NamesRequest() {
    super("NAMES", ChatMessage.nextSequence());
  }
}
