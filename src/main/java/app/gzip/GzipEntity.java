/*
 * Wraps an HTTP entity so that its body is gzip-compressed as it is written and labelled with a
 * gzip Content-Encoding header. When LogConfig.enabled is set, writeTo puts counting streams on
 * both sides of the compressor and logs the uncompressed and compressed byte counts.
 */
package app.gzip;

import android.util.Log;

import app.LogConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.HttpEntityWrapper;
import cz.msebera.android.httpclient.message.BasicHeader;

public class GzipEntity extends HttpEntityWrapper {

  public static final BasicHeader GZIP_HEADER = new BasicHeader("Content-Encoding", "gzip");

  public GzipEntity(HttpEntity wrapped) {
    super(wrapped);
  }

  @Override
  public Header getContentEncoding() {
    return GZIP_HEADER;
  }

  @Override
  public void writeTo(OutputStream outstream) throws IOException {
    if (LogConfig.enabled) {
      CountingOutputStream compressedCounter = new CountingOutputStream(outstream);
      GzipStream gstream = new GzipStream(compressedCounter);
      CountingOutputStream uncompressedCounter = new CountingOutputStream(gstream);
      super.writeTo(uncompressedCounter);
      // finish writes the remaining compressed data and the gzip trailer without closing
      // outstream, and it must come before endDeflater, which frees the deflater so it can no
      // longer compress.
      gstream.finish();
      gstream.endDeflater();
      Log.d(LogConfig.TAG, "gzipped " + uncompressedCounter.getCount() + " bytes to " + compressedCounter.getCount() + " bytes");
    } else {
      GzipStream gstream = new GzipStream(outstream);
      super.writeTo(gstream);
      gstream.finish();
      gstream.endDeflater();
    }
  }

  @Override
  public InputStream getContent() {
    throw new UnsupportedOperationException();
  }

  @Override
  public long getContentLength() {
    // -1 marks the length as unknown, since the compressed size is only known after writing.
    return -1;
  }

  /* Make possible to end the deflater. */
  private static class GzipStream extends GZIPOutputStream {
    public GzipStream(OutputStream stream) throws IOException {
      super(stream);
    }

    public void endDeflater() {
      def.end();
    }
  }
}
