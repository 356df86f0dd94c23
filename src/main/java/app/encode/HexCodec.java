/*
 * Converts between hex digits and binary values: hexToChar decodes four hex characters into one
 * UTF-16 char, and the write methods emit a byte or a 16-bit value as two or four hex digits, high
 * nibble first.
 */
package app.encode;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public final class HexCodec {

  /**
   * The first argument is the most significant digit, so ('1','a','2','B') gives 0x1A2B; any
   * non-hex argument makes hexValue throw IllegalArgumentException.
   */
  public static char hexToChar(char a, char b, char c, char d) {
    return (char) (hexValue(d) | (hexValue(c) << 4) | (hexValue(b) << 8) | (hexValue(a) << 12));
  }

  private static int hexValue(int a) {
    if (a >= '0' && a <= '9') {
      return a - '0';
    }
    if (a >= 'a' && a <= 'f') {
      return a - 'a' + 10;
    }
    if (a >= 'A' && a <= 'F') {
      return a - 'A' + 10;
    }
    throw new IllegalArgumentException("Not a hex char '" + a + "'");
  }

  public static void writeHex(OutputStream out, byte[] buffer) throws IOException {
    writeHexRange(out, buffer, 0, buffer.length);
  }

  public static void writeHexRange(OutputStream out, byte[] buffer, int offset, int len) throws IOException {
    for (int i = offset, end = offset + len; i < end; i++) {
      writeHexByte(out, buffer[i]);
    }
  }

  /**
   * Only the low 8 bits of val are used, so a sign-extended byte such as -1 still prints as "ff".
   */
  public static void writeHexByte(OutputStream out, int val) throws IOException {
    out.write(lowerHexDigit((val >> 4) & 0xf));
    out.write(lowerHexDigit(val & 0xf));
  }

  public static void writeHexByteUpper(OutputStream out, int val) throws IOException {
    out.write(upperHexDigit((val >> 4) & 0xf));
    out.write(upperHexDigit(val & 0xf));
  }

  public static void writeHex4(Writer out, int ch) throws IOException {
    out.write(lowerHexDigit((ch >> 12) & 0xf));
    out.write(lowerHexDigit((ch >> 8) & 0xf));
    out.write(lowerHexDigit((ch >> 4) & 0xf));
    out.write(lowerHexDigit(ch & 0xf));
  }

  private static int lowerHexDigit(int i) {
    return i <= 9 ? i + '0' : i + 'a' - 10;
  }

  private static int upperHexDigit(int i) {
    return i <= 9 ? i + '0' : i + 'A' - 10;
  }
}
