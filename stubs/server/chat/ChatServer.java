// Stand-in for the live chat server: a loopback WebSocket room over TLS (wss://) that the app's
// ChatClient logs in to. It keeps rooms, members, text history and like counts in memory.
package server.chat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat rooms on 127.0.0.1. A client opens wss://host:port[/path] and sends SYSTEM/LOGIN with a
 * login string of ";"-separated key=value pairs (values URL-encoded, unknown keys ignored):
 * <pre>
 *   room=live1;uid=5;first=Ann;last=Lee;avatar=http://...;gender=1;owner=0;msgBlocked=0;userBlocked=1
 * </pre>
 * or the API server's live_stream.login_string "&lt;vid&gt;:&lt;uid&gt;" (room = the video id).
 * room: the room key (default: the request path as sent, e.g. "/" or "/live1"; endStream and
 * orientation take the same key); uid: the user id (missing or empty = anonymous);
 * first/last/avatar/gender: the user info sent with the user's texts and in NAMES (first defaults
 * to "user" + uid); owner, msgBlocked, userBlocked: "1" or "true" set the flag. Texts are refused
 * (SYSTEM ERROR) from anonymous or blocked users and, unless the user is the owner, when
 * msgBlocked is set.
 */
public final class ChatServer {

    private static final int HISTORY_KEPT = 100;
    private static final String[] OWNER_PERMISSIONS =
            {"DELETE_MESSAGES", "BLOCK_CHAT", "TEXT_BLOCKED_CHAT", "BLOCK_USERS", "SET_SLOW_MODE"};

    /** One key per JVM, so a trust store set once (javax.net.ssl.trustStore) fits every server. */
    private static Tls tls;

    private final Map<String, Room> rooms = new HashMap<>();
    private final AtomicInteger seq = new AtomicInteger();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;
    private final Socket socket;
    /**
     * The library's selector thread, once it has written a connection's queued frames, sets the
     * connection back to read interest only. A frame that a worker queues in that moment (the
     * reply to the HTTP upgrade, which can be read together with the end of the TLS handshake, or
     * one of this server's) is then not written until some later frame asks for a write. So every
     * 50 ms each connection with frames waiting asks again.
     */
    private final Timer flusher = new Timer("chat-flusher", true);

    private static final class Tls {
        Path trustStore;
        String password;
        SSLContext context;
    }

    private static final class Room {
        final List<WebSocket> members = new ArrayList<>();
        final LinkedList<JSONObject> history = new LinkedList<>();
        final JSONArray orientations = new JSONArray();
        final long created = System.currentTimeMillis();
        long likes;
    }

    private static final class Session {
        String room;
        String userId;
        boolean owner, msgBlocked, userBlocked;
        JSONObject userInfo;

        boolean anonymous() {
            return userId.isEmpty();
        }
    }

    private final class Socket extends WebSocketServer {
        Socket(InetSocketAddress address) {
            super(address);
        }

        @Override public void onStart() {
            flusher.schedule(new TimerTask() {
                @Override public void run() {
                    for (WebSocket conn : getConnections()) {
                        if (!((WebSocketImpl) conn).outQueue.isEmpty()) {
                            onWriteDemand(conn);
                        }
                    }
                }
            }, 50, 50);
            started.countDown();
        }

        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (ChatServer.this) {
                leave(conn);
            }
        }

        @Override public void onMessage(WebSocket conn, String text) {
            handle(conn, text);
        }

        @Override public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                startError = ex;
                started.countDown();
            }
        }
    }

    private ChatServer(int port) throws Exception {
        socket = new Socket(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port));
        socket.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls().context));
        socket.setReuseAddr(true);
        socket.setDaemon(true);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) and waits until it listens. */
    public static ChatServer start(int port) throws Exception {
        ChatServer server = new ChatServer(port);
        server.socket.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            throw new IOException("chat server did not start");
        }
        if (server.startError != null) {
            throw server.startError;
        }
        return server;
    }

    /** The value for live_stream.chat_server: "127.0.0.1:port" (the client puts wss:// in front). */
    public String hostPort() {
        return "127.0.0.1:" + socket.getPort();
    }

    /** A PKCS12 trust store holding the server's self-signed certificate. */
    public String trustStorePath() {
        return tls.trustStore.toString();
    }

    public String trustStorePassword() {
        return tls.password;
    }

    /** Sends {type:STREAM_END} to everyone in the room. */
    public synchronized void endStream(String room) throws JSONException {
        broadcast(room, new JSONObject().put("type", "STREAM_END"));
    }

    /** Records a rotation of the stream (sent in later LOGIN replies) and sends it to the room. */
    public synchronized void orientation(String room, int degrees) throws JSONException {
        Room r = room(room);
        JSONObject o = new JSONObject().put("orientation", degrees)
                .put("sts", System.currentTimeMillis() - r.created);
        r.orientations.put(o);
        broadcast(room, new JSONObject(o.toString()).put("type", "ORIENTATION"));
    }

    /** Sends one text frame as it is (it need not be JSON) to everyone in the room. */
    public synchronized void sendRaw(String room, String frame) {
        for (WebSocket member : room(room).members) {
            if (member.isOpen()) {
                member.send(frame);
            }
        }
    }

    public void stop() throws InterruptedException {
        flusher.cancel();
        socket.stop(1000);
    }

    private void handle(WebSocket conn, String text) {
        JSONObject m;
        try {
            m = new JSONObject(text);
        } catch (JSONException e) {
            m = null;
        }
        if (m == null) {
            synchronized (this) {
                error(conn, 0, "BAD_FRAME", "not a JSON object");
            }
            return;
        }
        int seq = m.optInt("seq");
        String type = m.optString("type");
        String kind = "SYSTEM".equals(type) ? "SYSTEM/" + m.optString("systemType") : type;
        Session s = conn.getAttachment();
        synchronized (this) {
            try {
                if (s == null && !"SYSTEM/LOGIN".equals(kind)) {
                    error(conn, seq, "NOT_LOGGED_IN", kind);
                    return;
                }
                switch (kind) {
                    case "SYSTEM/LOGIN":
                        login(conn, m, seq);
                        break;
                    case "SYSTEM/NAMES":
                        names(conn, s, seq);
                        break;
                    case "TEXT":
                        text(conn, s, m, seq);
                        break;
                    case "LIKE":
                        like(conn, s, m, seq);
                        break;
                    default:
                        error(conn, seq, "UNKNOWN_TYPE", kind);
                }
            } catch (Exception e) {
                error(conn, seq, "BAD_REQUEST", String.valueOf(e.getMessage()));
            }
        }
    }

    private void login(WebSocket conn, JSONObject m, int seq) throws JSONException {
        Map<String, String> p = parseLogin(m.optString("loginString"));
        leave(conn);
        Session s = new Session();
        String path = conn.getResourceDescriptor();
        s.room = p.getOrDefault("room", path == null ? "/" : path);
        s.userId = p.getOrDefault("uid", "");
        s.owner = flag(p, "owner");
        s.msgBlocked = flag(p, "msgBlocked");
        s.userBlocked = flag(p, "userBlocked");
        s.userInfo = new JSONObject()
                .put("firstName", p.getOrDefault("first", s.anonymous() ? "" : "user" + s.userId))
                .put("lastName", p.getOrDefault("last", ""))
                .put("avatarUrl", p.getOrDefault("avatar", ""))
                .put("gender", Integer.parseInt(p.getOrDefault("gender", "0")));
        Room r = room(s.room);
        conn.setAttachment(s);
        r.members.add(conn);

        int n = Math.max(0, Math.min(m.optInt("historyCount"), r.history.size()));
        JSONArray history = new JSONArray();
        for (JSONObject t : r.history.subList(r.history.size() - n, r.history.size())) {
            history.put(t);
        }
        JSONArray permissions = new JSONArray();
        for (String permission : s.owner ? OWNER_PERMISSIONS : new String[0]) {
            permissions.put(permission);
        }
        send(conn, system("LOGIN").put("seq", seq).put("userId", s.userId)
                .put("anonymous", s.anonymous()).put("owner", s.owner)
                .put("messagesBlocked", s.msgBlocked).put("userBlocked", s.userBlocked)
                .put("onlines", r.members.size()).put("history", history)
                .put("orientations", r.orientations).put("permissions", permissions));
        onlines(s.room);
    }

    private void names(WebSocket conn, Session s, int seq) throws JSONException {
        Map<String, JSONObject> users = new LinkedHashMap<>();
        int anon = 0;
        List<WebSocket> members = room(s.room).members;
        for (WebSocket member : members) {
            Session ms = member.getAttachment();
            if (ms.anonymous()) {
                anon++;
            } else {
                users.putIfAbsent(ms.userId, new JSONObject(ms.userInfo.toString()).put("id", ms.userId));
            }
        }
        send(conn, system("NAMES").put("seq", seq).put("totalCount", members.size())
                .put("anonCount", anon).put("uniqueCount", users.size())
                .put("userInfos", new JSONArray(users.values())));
    }

    private void text(WebSocket conn, Session s, JSONObject m, int seq) throws JSONException {
        if (s.anonymous() || s.userBlocked) {
            error(conn, seq, s.anonymous() ? "ANONYMOUS" : "USER_BLOCKED", "text refused");
            return;
        }
        if (s.msgBlocked && !s.owner) {
            error(conn, seq, "MESSAGES_BLOCKED", "text refused");
            return;
        }
        JSONObject t = new JSONObject().put("type", "TEXT").put("seq", this.seq.incrementAndGet())
                .put("text", m.optString("text")).put("userId", s.userId).put("userInfo", s.userInfo);
        Room r = room(s.room);
        r.history.add(t);
        if (r.history.size() > HISTORY_KEPT) {
            r.history.removeFirst();
        }
        broadcast(s.room, t);
    }

    /**
     * Adds the likes to the room's total. The client animates "count" new likes per message, so
     * count carries the likes just added and total the room's running sum.
     */
    private void like(WebSocket conn, Session s, JSONObject m, int seq) throws JSONException {
        int count = m.optInt("count", 1);
        if (count < 1) {
            error(conn, seq, "BAD_COUNT", "count must be positive");
            return;
        }
        Room r = room(s.room);
        r.likes += count;
        broadcast(s.room, new JSONObject().put("type", "LIKE").put("seq", this.seq.incrementAndGet())
                .put("count", count).put("total", r.likes));
    }

    private void leave(WebSocket conn) {
        Session s = conn.getAttachment();
        if (s != null && room(s.room).members.remove(conn)) {
            onlines(s.room);
        }
    }

    private void onlines(String room) {
        try {
            broadcast(room, system("ONLINES").put("onlines", room(room).members.size()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void error(WebSocket conn, int seq, String error, String message) {
        try {
            send(conn, system("ERROR").put("seq", seq).put("error", error).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Room room(String name) {
        return rooms.computeIfAbsent(name, k -> new Room());
    }

    private void broadcast(String room, JSONObject message) {
        for (WebSocket member : room(room).members) {
            send(member, message);
        }
    }

    private static void send(WebSocket conn, JSONObject message) {
        if (conn.isOpen()) {
            conn.send(message.toString());
        }
    }

    private static JSONObject system(String systemType) throws JSONException {
        return new JSONObject().put("type", "SYSTEM").put("systemType", systemType);
    }

    private static boolean flag(Map<String, String> p, String key) {
        String v = p.get(key);
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    private static Map<String, String> parseLogin(String login) {
        Map<String, String> p = new HashMap<>();
        int colon = login.indexOf(':');
        if (colon >= 0 && login.indexOf('=') < 0) { // the API server's "<vid>:<uid>"
            p.put("room", login.substring(0, colon));
            p.put("uid", login.substring(colon + 1));
            return p;
        }
        for (String pair : login.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq).trim(),
                        URLDecoder.decode(pair.substring(eq + 1).trim(), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    /**
     * Makes the RSA key and self-signed certificate (SAN ip 127.0.0.1, dns localhost) with the
     * JDK's keytool: the JDK's own certificate classes are not exported to class-path code.
     */
    private static synchronized Tls tls() throws Exception {
        if (tls != null) {
            return tls;
        }
        Tls t = new Tls();
        // The key file outlives this class: a class loader of its own (a test sandbox) finds it
        // through the system properties and serves the same key, which the JVM already trusts.
        String shared = System.getProperty("chat.server.keystore");
        Path keyStoreFile = shared != null ? Paths.get(shared) : null;
        if (keyStoreFile != null) {
            t.password = System.getProperty("chat.server.keystore.password");
        } else {
            byte[] random = new byte[12];
            new SecureRandom().nextBytes(random);
            StringBuilder pw = new StringBuilder();
            for (byte b : random) {
                pw.append(String.format("%02x", b));
            }
            t.password = pw.toString();
            keyStoreFile = Files.createTempDirectory("chat-tls").resolve("server.p12");
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "chat",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                    "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                    "-keystore", keyStoreFile.toString(), "-storepass", t.password, "-keypass", t.password)
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            keyStoreFile.getParent().toFile().deleteOnExit(); // files marked later are deleted first
            keyStoreFile.toFile().deleteOnExit();
            System.setProperty("chat.server.keystore", keyStoreFile.toString());
            System.setProperty("chat.server.keystore.password", t.password);
        }
        Path dir = keyStoreFile.getParent();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile)) {
            keyStore.load(in, t.password.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("chat", keyStore.getCertificate("chat"));
        t.trustStore = dir.resolve("trust.p12");
        try (OutputStream out = new FileOutputStream(t.trustStore.toFile())) {
            trust.store(out, t.password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, t.password.toCharArray());
        t.context = SSLContext.getInstance("TLS", "SunJSSE");
        t.context.init(kmf.getKeyManagers(), null, null);
        t.trustStore.toFile().deleteOnExit();
        tls = t;
        return t;
    }

    /** Runs a server: args[0] = port (default 0). Prints where it listens and how to trust it. */
    public static void main(String[] args) throws Exception {
        ChatServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("chat_server " + server.hostPort());
        System.out.println("-Djavax.net.ssl.trustStore=" + server.trustStorePath()
                + " -Djavax.net.ssl.trustStorePassword=" + server.trustStorePassword());
        Thread.currentThread().join();
    }
}
