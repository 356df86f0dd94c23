/*
 * Passes each write through to the wrapped stream unchanged; GzipEntity stacks two of these around
 * its compressor to measure sizes before and after compression.
 */
package app.gzip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts number of bytes written to this stream.
 */
public final class CountingOutputStream extends OutputStream {

  /**
   * Also receives a copy of every byte written through this stream.
   */
  private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

  private final OutputStream out;

  private int count;

  public CountingOutputStream(OutputStream out) {
    this.out = out;
  }

  @Override
  public void close() throws IOException {
    out.close();
  }

  public int getCount() {
    return count;
  }

  @Override
  public void flush() throws IOException {
    out.flush();
  }

  @Override
  public void write(byte[] buffer, int offset, int len) throws IOException {
    out.write(buffer, offset, len);
    this.buffer.write(buffer, offset, len);
    count += len;
  }

  @Override
  public void write(int oneByte) throws IOException {
    out.write(oneByte);
    buffer.write(oneByte);
    count++;
  }
}
