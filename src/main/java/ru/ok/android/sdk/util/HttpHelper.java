/*
 * Sends a form-encoded POST built from a parameter map and returns the response body as a string.
 * executeRequest goes ahead only when the map holds both "method" and "application_key".
 * FormPostRequest then copies the map into pairs and posts them UTF-8 URL-encoded to the string
 * from ru.ok.android.sdk.a.k().h() with "fb.do" appended. It passes the response stream to
 * readFully, which gathers UTF-8 text in 4096-char chunks.
 */
package ru.ok.android.sdk.util;

import android.text.TextUtils;
import android.util.Pair;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpHelper {

  private static class FormPostRequest {
    /**
     * Read timeout; the connect timeout is 5000 more, so 6000 ms to read and 11000 ms to connect.
     */
    private int timeoutMs = 6000;
    private List<Pair<String, String>> params = null;

    FormPostRequest(Map<String, String> params) {
      this.params = new ArrayList<>();
      for (Map.Entry<String, String> entry : params.entrySet()) {
        this.params.add(new Pair<>(entry.getKey(), entry.getValue()));
      }
    }

    String execute() throws IOException {
      String url = ru.ok.android.sdk.a.k().h() + "fb.do";

      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setReadTimeout(timeoutMs);
      connection.setConnectTimeout(timeoutMs + 5000);
      connection.setRequestMethod("POST");
      connection.setUseCaches(false);
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setRequestProperty("Connection", "Keep-Alive");
      List<String> paramsStrings = new ArrayList<>(params.size());
      for (Pair<String, String> param : params) {
        // Pairs with a null key or value are dropped; e.g. {method=get, other=null} sends just
        // method=get.
        if (param.first != null && param.second != null) {
          paramsStrings.add(
              String.format(
                  "%s=%s",
                  URLEncoder.encode(param.first, "UTF-8"),
                  URLEncoder.encode(param.second, "UTF-8")
              )
          );
        }
      }
      String paramsString = TextUtils.join("&", paramsStrings);
      // With no pairs left, no body is written.
      if (paramsString.length() > 0) {
        OutputStream os = connection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(paramsString);
        writer.flush();
        writer.close();
        os.close();
      }
      InputStream is = connection.getInputStream();
      // getContentLength is -1 when the length is unknown; readFully uses it only as a size hint.
      return readFully(is, connection.getContentLength());
    }
  }

  /**
   * Executes HTTP request and returns an result as String.
   *
   * @param params request's params, MUST contain "method" and "application_key"
   * @return buffer as string if succeeded else null.
   * @throws IOException on I/O errors
   */
  public static final String executeRequest(Map<String, String> params)
      throws IOException {
    // A null map, or one missing either key, returns null with no network call.
    if (params != null && params.containsKey("method") && params.containsKey("application_key")) {
      return new FormPostRequest(params).execute();
    }
    return null;
  }

  private static String readFully(InputStream is, int defaultLen) throws IOException {
    StringBuilder sb = new StringBuilder(Math.max(defaultLen, 128));
    char[] buf = new char[4096];
    final Reader reader = new InputStreamReader(is, "UTF-8");
    try {
      int readBytes;
      // Loops until read returns -1; a read timeout ends the loop early through the catch below.
      do {
        readBytes = reader.read(buf, 0, buf.length);
        if (readBytes > 0) {
          sb.append(buf, 0, readBytes);
        }
      } while (readBytes >= 0);
    } catch (InterruptedIOException e) {
      // Read timed out: return what has been read so far.
    } finally {
      // Closing the reader also closes the connection's input stream, and close errors are
      // swallowed.
      closeQuietly(reader);
    }
    return sb.toString();
  }

  private static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (Exception ignored) {}
    }
  }
}
