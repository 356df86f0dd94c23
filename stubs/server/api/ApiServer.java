// Stand-in for the app's REST API server, for runs and tests on this machine. It binds the
// loopback address only and builds every URL it hands out from its own base URL.
package server.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The API server over stubs/server/api/data.json (channels, videos, the user, settings).
 *
 * <p>Requests: the SDK's form POST to {@code <base>fb.do} with a {@code method} parameter, or
 * app.http.ApiClient's GET with a query or gzip form POST. The method is the {@code method}
 * parameter; without one it is the last path segment when that contains a dot
 * ({@code /api/log.externalLog}), else the last two segments joined by a dot
 * ({@code /api/log/externalLog}). Signatures are not checked.
 *
 * <p>Methods: video.get, video.getCatalog (TOP, NEW, LIVE_TV, LIVE_TV_APP; category optional),
 * video.getVideos (vt = liked, watch_later, history, uploaded), video.getPurchases,
 * video.getSimilar, video.getChannels (filter_tags), video.getUserSubscriptions, video.getChannel,
 * video.getChannelMovies (filter_system_tags), search.global (types VIDEO, VIDEO_CHANNEL),
 * video.subscribe/unsubscribe, video.watchLater/removeWatchLater, like.like/unlike,
 * video.clearHistory, users.getCurrentUser, settings.get (marker, keys), log.externalLog,
 * auth.anonymLogin, auth.loginDevice (a device gets back the account it last signed in with),
 * auth.loginBySocialConnection (until registerV2.finishRegistration links the provider it answers
 * a success body {error_msg, error_field:"registration_token", error_data:token}, as AuthUtils
 * reads it), registerV2.finishRegistration, and:
 * <ul>
 * <li>auth.getCode(deviceId?) → {code, expires_in}: a code for the code login screen;</li>
 * <li>auth.checkCode(code) → {status:"WAITING"} until {@link #confirmCode} is called "as a person
 * would on another device", then {status:"CONFIRMED", session_key, session_secret_key, uid} once;
 * an unknown or expired code is error 100;</li>
 * <li>auth.touchSession → {uid} ("" for a guest): a session check.</li>
 * </ul>
 * Paging: {@code anchor} is the offset of the next item, {@code count} the page size (default 20,
 * at most 100); pages carry anchor, hasMore and totalCount. Lists, subscriptions, watch later,
 * likes, history and purchases belong to the session's account (the data's user after a code or
 * social login, else a guest per device); purchases come only from {@link #addPurchase}, and a paid
 * video that the account has not bought is payment_info.status NOT_PAID without url_* fields. Items
 * carry only the fields named in {@code fields} (prefix.name, e.g. video.title, like_summary.self);
 * live_stream.login_string is "&lt;vid&gt;:&lt;uid or empty&gt;" and chat_server is the value of
 * {@link #setChatServer}.
 *
 * <p>Errors: HTTP 200, header {@code Invocation-Error: <code>} and body
 * {@code {"error_code":n,"error_msg":"NAME : text"}}: 3 METHOD, 100 PARAM, 101 PARAM_SESSION_KEY
 * (no session where one is needed), 102 PARAM_SESSION_EXPIRED (unknown session_key), 10
 * PERMISSION_DENIED, 300 NOT_FOUND, 401 AUTH_LOGIN.
 *
 * <p>Files: media/… (mp4, HLS VOD, a rolling live playlist media/hls/live.m3u8), img/… (a solid
 * colour PNG per name), chat/&lt;vid&gt;.json.gz (gzip chat archive), orientations/&lt;vid&gt;.json.
 */
public final class ApiServer {
    private final HttpServer http;
    private final ExecutorService executor;
    private final ApiState state;
    private final String baseUrl;
    private final Map<String, byte[]> images = new HashMap<>();

    private ApiServer(HttpServer http, ExecutorService executor) throws IOException {
        this.http = http;
        this.executor = executor;
        String host = http.getAddress().getAddress().getHostAddress();
        baseUrl = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + http.getAddress().getPort() + "/";
        try (InputStream in = ApiServer.class.getResourceAsStream("/server/api/data.json")) {
            if (in == null) throw new IOException("/server/api/data.json is not on the class path");
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            state = new ApiState(data, baseUrl);
        }
    }

    public static ApiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        ApiServer server = new ApiServer(http, executor);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    /** Ends with "/". */
    public String baseUrl() {
        return baseUrl;
    }

    /** host:port of the chat server, given to clients as live_stream.chat_server. */
    public void setChatServer(String hostPort) {
        state.setChatServer(hostPort);
    }

    /** Confirms a code shown by the code login screen. */
    public void confirmCode(String code) {
        state.confirmCode(code);
    }

    /**
     * Records that the data file's user has bought a paid video, as a purchase made elsewhere
     * would; the data file owns none. Until then the video is NOT_PAID and has no stream URLs.
     */
    public void addPurchase(String vid) {
        state.addPurchase(vid);
    }

    /** Lets every code handed out expire, so checking one answers PARAM as for an expired code. */
    public void expireCodes() {
        state.expireCodes();
    }

    /** Each log.externalLog upload as {"collector":…,"data":…}, oldest first. */
    public List<String> externalLogs() {
        return state.externalLogs();
    }

    /** Changes a server setting (null removes it) and moves the settings.get marker on. */
    public void setSetting(String key, String value) {
        state.setSetting(key, value);
    }

    /** Gives at most this many items per page of a list, whatever count asks for (100 at start). */
    public void setPageLimit(int limit) {
        state.setPageLimit(limit);
    }

    /** Forgets every session, so the next call with one gets PARAM_SESSION_EXPIRED. */
    public void expireSessions() {
        state.expireSessions();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) server.setChatServer(args[1]);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/") || path.startsWith("/img/") || path.startsWith("/chat/") || path.startsWith("/orientations/")) {
                serveFile(ex, path);
            } else {
                serveApi(ex, path);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    private void serveApi(HttpExchange ex, String path) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        InputStream body = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) body = new GZIPInputStream(body);
        parseForm(new String(body.readAllBytes(), StandardCharsets.UTF_8), params);
        String method = params.get("method");
        if (method == null) {
            String[] parts = path.replaceAll("^/+|/+$", "").split("/");
            String last = parts[parts.length - 1];
            method = last.contains(".") || parts.length < 2 ? last : parts[parts.length - 2] + "." + last;
        }
        Object result;
        try {
            result = state.call(method, params);
        } catch (ApiState.ApiException e) {
            Map<String, Object> error = new java.util.LinkedHashMap<>();
            error.put("error_code", e.code);
            error.put("error_msg", e.getMessage());
            send(ex, 200, "application/json", Json.write(error).getBytes(StandardCharsets.UTF_8), String.valueOf(e.code));
            return;
        }
        send(ex, 200, "application/json", Json.write(result).getBytes(StandardCharsets.UTF_8), null);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/img/") && name.endsWith(".png")) {
            send(ex, 200, "image/png", image(name), null);
        } else if (path.startsWith("/chat/") && name.endsWith(".json.gz") && state.chatArchive(name.replace(".json.gz", "")) != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                gz.write(state.chatArchive(name.replace(".json.gz", "")).getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
            send(ex, 200, "application/json", out.toByteArray(), null);
        } else if (path.startsWith("/orientations/") && name.endsWith(".json") && state.orientations(name.replace(".json", "")) != null) {
            send(ex, 200, "application/json", state.orientations(name.replace(".json", "")).getBytes(StandardCharsets.UTF_8), null);
        } else if (path.equals("/media/hls/live.m3u8")) {
            send(ex, 200, "application/vnd.apple.mpegurl", livePlaylist(), null);
        } else {
            InputStream in = path.contains("..") ? null : ApiServer.class.getResourceAsStream("/server/api" + path);
            if (in == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            try (in) {
                String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".ts") ? "video/mp2t"
                        : name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "application/octet-stream";
                send(ex, 200, type, in.readAllBytes(), null);
            }
        }
    }

    /** A live window of three 2 s segments that moves with the clock; each repeat of seg.ts is a discontinuity. */
    private static byte[] livePlaylist() {
        long seq = System.currentTimeMillis() / 2000;
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n")
                .append("#EXT-X-MEDIA-SEQUENCE:").append(seq).append("\n#EXT-X-DISCONTINUITY-SEQUENCE:").append(seq).append('\n');
        for (int k = 0; k < 3; k++) {
            if (k > 0) sb.append("#EXT-X-DISCONTINUITY\n");
            sb.append("#EXTINF:2.0,\nseg.ts?n=").append(seq + k).append('\n');
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A 64x36 PNG of one colour picked from the name. */
    private synchronized byte[] image(String name) throws IOException {
        byte[] png = images.get(name);
        if (png == null) {
            int w = 64, h = 36, hash = name.hashCode();
            byte[] rows = new byte[h * (1 + 3 * w)];
            for (int k = 0; k < rows.length; k++) {
                int x = k % (1 + 3 * w);
                rows[k] = x == 0 ? 0 : (byte) (0x40 | hash >>> 8 * ((x - 1) % 3) & 0xbf);
            }
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                z.write(rows);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            png = out.toByteArray();
            images.put(name, png);
        }
        return png;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String invocationError) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (invocationError != null) ex.getResponseHeaders().set("Invocation-Error", invocationError);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
