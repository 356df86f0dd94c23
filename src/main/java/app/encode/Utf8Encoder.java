/*
 * Encodes UTF-16 chars one at a time into UTF-8 bytes in a caller's buffer, carrying a high
 * surrogate over between calls until its low surrogate arrives. encode returns the offset just
 * past the bytes it wrote, and close checks that no pair was left half finished.
 */
package app.encode;

import java.io.Closeable;

public final class Utf8Encoder implements Closeable {

  /**
   * Pending high surrogate, or 0 when there is none; 0 works as the marker because it is never in
   * the surrogate range.
   */
  private char highSurrogate;

  /**
   * Writes 0 to 4 bytes at offset, so the caller must leave 4 free bytes; a high surrogate writes
   * nothing and returns offset unchanged.
   */
  public int encode(char ch, byte[] buffer, int offset) {
    char hs = highSurrogate;
    if (isHighSurrogate(ch)) {
      if (hs != 0) {
        throw new IllegalStateException("Unexpected high surrogate U+" + Integer.toHexString(ch));
      }
      highSurrogate = ch;
      return offset;
    }
    int code;
    if (isLowSurrogate(ch)) {
      if (hs == 0) {
        throw new IllegalStateException("Unexpected low surrogate U+" + Integer.toHexString(ch));
      }
      // For example, the pair D83D DE00 combines to 0x1F600, which the four-byte branch below
      // writes as F0 9F 98 80.
      highSurrogate = 0;
      // Combine the surrogate pair into one code point.
      code = 0x10000 + (((hs & 0x3FF) << 10) | (ch & 0x3FF));
    } else if (hs != 0) {
      throw new IllegalStateException("Low surrogate expected after U+" + Integer.toHexString(hs));
    } else {
      code = ch;
    }
    if (code <= 0x7F) {
      // 7-bit ASCII.
      buffer[offset++] = (byte) ch;
    } else if (code <= 0x7FF) {
      // 5-bit in octet 1, 6-bit in octet 2.
      buffer[offset++] = (byte) (0xc0 | (code >> 6));
      buffer[offset++] = (byte) (0x80 | (code & 0x3f));
    } else if (code <= 0xFFFF) {
      // 4-bit in octet 1, 6-bit in octet 2 and 3.
      buffer[offset++] = (byte) (0xe0 | (code >> 12));
      buffer[offset++] = (byte) (0x80 | ((code >> 6) & 0x3f));
      buffer[offset++] = (byte) (0x80 | (code & 0x3f));
    } else {
      // 3-bit in octet 1, 6-bit in octet 2, 3 and 4.
      buffer[offset++] = (byte) (0xf0  | (code >> 18));
      buffer[offset++] = (byte) (0x80 | ((code >> 12) & 0x3f));
      buffer[offset++] = (byte) (0x80 | ((code >> 6) & 0x3f));
      buffer[offset++] = (byte) (0x80 | (code & 0x3f));
    }
    return offset;
  }

  @Override
  public void close() {
    if (highSurrogate != 0) {
      throw new IllegalStateException("Low surrogate expected after U+" + Integer.toHexString(highSurrogate));
    }
  }

  private static boolean isHighSurrogate(int code) {
    return (code >= 0xd800 && code <= 0xdbff);
  }

  private static boolean isLowSurrogate(int code) {
    return (code >= 0xdc00 && code <= 0xdfff);
  }
}
