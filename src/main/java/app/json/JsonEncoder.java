/*
 * Writes a Java string as a quoted JSON string literal, escaping quotes, backslashes and control
 * characters and copying every other character unchanged.
 */
package app.json;

import app.encode.HexCodec;

import java.io.IOException;
import java.io.Writer;

public final class JsonEncoder {

  /**
   * Copies each run of plain characters with one write call between escapes; for a"b it writes a,
   * then \", then b.
   */
  private static void writeEscaped(Writer writer, String str, int offset, int len) throws IOException {
    int next = offset;
    for (int i = offset, end = offset + len; i < end; i++) {
      char ch = str.charAt(i);
      if (!isPlain(ch)) {
        if (i > next) {
          writer.write(str, next, i - next);
        }
        writeEscape(writer, ch);
        next = i + 1;
      }
    }
    if (offset + len > next) {
      writer.write(str, next, offset + len - next);
    }
  }

  public static void writeString(Writer writer, String str) throws IOException {
    writer.write('"');
    writeEscaped(writer, str, 0, str.length());
    writer.write('"');
  }

  private static void writeEscape(Writer writer, int ch) throws IOException {
    writer.write('\\');
    switch (ch) {
        case '"':
        case '/':
        case '\\':
            writer.write(ch);
            break;
        case '\b':
            writer.write('b');
            break;
        case '\f':
            writer.write('f');
            break;
        case '\n':
            writer.write('n');
            break;
        case '\r':
            writer.write('r');
            break;
        case '\t':
            writer.write('t');
            break;
        default:
            // use the unicode escape mechanism
            writer.write('u');
            HexCodec.writeHex4(writer, ch);
    }
  }

  /**
   * Plain means above 0x1F and neither a quote nor a backslash; characters above 0x7F, surrogates
   * included, pass through as they are.
   */
  private static boolean isPlain(int ch) {
    return ch != '\\' && ch != '"' && ch > 0x1f;
  }
}
