/*
 * Checks request building and signing in the app.http client against an HttpServer on loopback
 * that gunzips and records every request body. The first test runs a log upload through
 * ApiClient.execute and compares the decoded form. It then sets the shared errorCode field so the
 * same handler answers with an error. The second test asks ApiRequester.buildUrl for URLs of one
 * request at several API versions and config states, recomputing each expected sig with the md5
 * helper. startServer must run first, since config carries the port the server was bound to.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.net.Uri;

import app.execute.VoidParser;
import app.logging.upload.ExternalLogUploadTask;
import app.model.ApiConfig;
import app.model.ApiError;
import app.model.JsonInput;
import app.model.RequestBody;
import app.model.RequestException;
import app.model.ResponseException;
import app.model.TypedRequest;

import com.sun.net.httpserver.HttpServer;

import cz.msebera.android.httpclient.impl.client.HttpClients;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.ok.androidtv.R;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private HttpServer server;
    /**
     * Request bodies in arrival order, filled by the server's handler thread and read by the test
     * after each execute returns.
     */
    private final List<String> bodies = new ArrayList<>();
    /**
     * Null makes the handler reply with an empty body; any other value makes it send a JSON error
     * body and put this value in the Invocation-Error header. Volatile because the handler thread
     * reads it.
     */
    private volatile String errorCode;
    private ApiConfig config;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, read back later through getAddress; backlog 0
        // uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The body is always gunzipped, so a request sent without gzip would fail in the
            // handler instead of being recorded.
            bodies.add(new String(new GZIPInputStream(exchange.getRequestBody()).readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = errorCode == null ? new byte[0]
                    : "{\"error_msg\":\"PARAM_SESSION_EXPIRED\",\"error_code\":102}".getBytes(StandardCharsets.UTF_8);
            if (errorCode != null) exchange.getResponseHeaders().add("Invocation-Error", errorCode);
            exchange.sendResponseHeaders(200, 0); // chunked: length unknown
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        config = ApiConfig.EMPTY.withAppKey("APPKEY", "appsecret")
                .withSession("1", "SESSION", "sessionsecret")
                .withEndpoint("api", Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Lowercase hex of the MD5 of the UTF-8 bytes; BigInteger(1, d) reads the digest as unsigned
     * and %032x keeps leading zeros, so the result is always 32 characters.
     */
    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void uploadsLogFileAsSignedGzipForm() throws Exception {
        assertEquals("TV Video", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        File log = File.createTempFile("log", ".json");
        Files.write(log.toPath(), "{\"e\":1},{\"e\":\"two\"}".getBytes(StandardCharsets.UTF_8));
        ApiClient client = new ApiClient(HttpClients.createDefault());
        client.setConfig(config);

        // The upload task yields no value, so execute returns null.
        assertNull(client.execute(new ExternalLogUploadTask("ok.app", "tv app", "android", log)));

        // The file's two comma-joined JSON values become the items array, next to application and
        // platform.
        String data = "{\"application\":\"tv app\",\"platform\":\"android\",\"items\":[{\"e\":1},{\"e\":\"two\"}]}";
        // Signing text: each name=value pair in name order with no separators, with the session
        // secret appended below.
        String signed = "application_key=APPKEY" + "collector=ok.app" + "data=" + data
                + "method=log.externalLog" + "session_key=SESSION";
        String form = bodies.get(0);
        // Parameters go out in the same name order, joined by &, with sig last.
        assertEquals("application_key=APPKEY&collector=ok.app&data=" + data + "&method=log.externalLog"
                + "&session_key=SESSION&sig=" + md5(signed + "sessionsecret"), URLDecoder.decode(form, "UTF-8"));
        // No raw space survives encoding, though data holds spaces; URLDecoder turns both + and
        // %20 back into a space, so the assertion above cannot tell which one is used.
        assertEquals(-1, form.indexOf(' '));

        // From here on the handler sends the error body for every request.
        errorCode = "100";
        try {
            client.execute(new ExternalLogUploadTask("ok.app", "tv app", "android", log));
            fail();
        } catch (Exception e) { // thrown sneakily
            // The code comes from error_code in the body, 102, not from the header value 100.
            assertEquals(102, ((ApiError) e).getCode());
            assertEquals("PARAM_SESSION_EXPIRED", e.getMessage());
        }
    }

    /** A GET request with top-level values of each kind, for the per-version key rules */
    private static TypedRequest<Void> request(int version) {
        return new TypedRequest<Void>() {
            @Override public int getApiVersion() { return version; }
            @Override public Uri getUri() { return Uri.parse("apiok://api/fb.do"); }
            @Override public boolean isStreaming() { return false; }
            @Override public Void parse(JsonInput json) throws ResponseException, IOException {
                return VoidParser.getParser().parse(json);
            }
            @Override public void writeTo(RequestBody out) throws IOException {
                // Names are written in order b, m, z and hold a string needing escapes, a nested
                // object and a long.
                out.writeName("b");
                out.writeString("x y/ü");
                out.writeName("m");
                out.beginObject();
                out.writeName("n");
                out.writeInt(1);
                out.endObject();
                out.writeName("z");
                out.writeLong(7);
            }
        };
    }

    @Test
    public void signedUrlFollowsVersionRules() throws Exception {
        ApiRequester requester = new ApiRequester();
        requester.setConfig(config);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/fb.do?";
        // Percent-encoded forms of b and m; the nested object is sent as the JSON text {"n":1}.
        String params = "b=x%20y%2F%C3%BC&m=%7B%22n%22%3A1%7D";
        // The same pairs unencoded, as they enter the signing text.
        String pairs = "b=x y/üm={\"n\":1}";

        // Version 3 adds application_key and session_key, sorted among the request's names
        // (application_key, b, m, session_key, z), and signs with the session secret.
        assertEquals(base + "application_key=APPKEY&" + params + "&session_key=SESSION&z=7&sig="
                + md5("application_key=APPKEY" + pairs + "session_key=SESSIONz=7sessionsecret"), requester.buildUrl(request(3)));
        // Version -1 adds only the application key and signs with the app secret.
        assertEquals(base + "application_key=APPKEY&" + params + "&z=7&sig="
                + md5("application_key=APPKEY" + pairs + "z=7appsecret"), requester.buildUrl(request(-1)));
        // Version -2 adds no keys and no sig.
        assertEquals(base + params + "&z=7", requester.buildUrl(request(-2)));

        // Without a session, version 3 must fail before any URL is made.
        requester.setConfig(config.withoutSession());
        try {
            requester.buildUrl(request(3));
            fail();
        } catch (RequestException expected) {
            // version 3 needs a session key
        }
        requester.setConfig(config.withoutAppKey().withoutSession());
        try {
            requester.buildUrl(request(1));
            fail();
        } catch (RequestException expected) {
            // version 1 needs an application key
        }
        // Version 2 still builds an unsigned URL with neither key set.
        assertEquals(base + params + "&z=7", requester.buildUrl(request(2)));
    }
}
