/*
 * Turns chars into UTF-8 bytes on an OutputStream, filling a byte buffer through Utf8Encoder and
 * writing it out when it nears full and at the end of each write call.
 */
package app.encode;

import java.io.IOException;
import java.io.OutputStream;

public final class Utf8Writer extends BaseWriter {

  private final OutputStream out;
  private final Utf8Encoder encoder = new Utf8Encoder();
  private final byte[] buffer;

  public Utf8Writer(OutputStream out) {
    this(out, 128);
  }

  public Utf8Writer(OutputStream out, int bufferSize) {
    super(bufferSize);
    this.out = out;
    buffer = new byte[Math.max(bufferSize, 4)];
  }

  @Override
  public void close() throws IOException {
    out.close();
    encoder.close();
  }

  @Override
  public void flush() throws IOException {
    out.flush();
  }

  @Override
  public void write(char[] chars, int offset, int len) throws IOException {
    final OutputStream out = this.out;
    final Utf8Encoder encoder = this.encoder;
    final byte[] buffer = this.buffer;
    // Writing out once j passes length - 4 keeps at least 4 free bytes, the most one encode call
    // writes, which is why the buffer is never smaller than 4.
    final int max = buffer.length - 4;
    int j = 0;
    for (int i = offset, end = offset + len; i < end; i++) {
      j = encoder.encode(chars[i], buffer, j);
      if (j > max) {
        out.write(buffer, 0, j);
        j = 0;
      }
    }
    if (j > 0) {
      out.write(buffer, 0, j);
    }
  }
}
