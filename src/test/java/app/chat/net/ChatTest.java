/*
 * Tests the chat classes against local servers started for each test: ChatServer over TLS for live
 * chat, and ApiServer or a bare HttpServer for archives and orientation tracks. Robolectric
 * supplies the main looper and views. A dynamic proxy records each listener call as a string such
 * as "onCountsChanged:2:0", and await idles the main looper until the expected string appears.
 * Everything a test starts is registered in cleanup, which tearDown runs newest first before
 * stopping the shared executor.
 */
package app.chat.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import chat.message.ChatMessage;
import chat.message.LikeMessage;
import chat.message.LoginResponse;
import chat.message.MessageParser;
import chat.message.NamesResponse;
import chat.message.OrientationMessage;
import chat.message.TextMessage;
import chat.message.UserBlockSystemMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import app.orientation.loader.OrientationLoader;
import ru.ok.androidtv.R;
import ru.ok.androidtv.chat.Comment;
import ru.ok.androidtv.chat.CommentsAdapter;
import ru.ok.androidtv.chat.ReplayMessageListener;
import server.api.ApiServer;
import server.chat.ChatServer;

/** Live chat against the chat server stand-in, chat replay and orientation tracks from the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@ConscryptMode(ConscryptMode.Mode.OFF) // the chat server and the client speak TLS through the JDK
public class ChatTest {
    /**
     * Cached pool shared by the clients, controllers and loaders of a test; shutdownNow in
     * tearDown interrupts whatever is still running.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Undo actions added in start order; each start helper appends its own stop.
     */
    private final List<Runnable> cleanup = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // Runs in reverse, so clients and controllers made after a server are destroyed before
        // that server stops.
        for (int i = cleanup.size() - 1; i >= 0; i--) cleanup.get(i).run();
        executor.shutdownNow();
    }

    private ChatServer startChat(int port) throws Exception {
        // Port 0 lets the system pick a free port; the retry test passes a chosen port to start a
        // server late.
        ChatServer server = ChatServer.start(port);
        // Points the JDK's default trust store at the server's, so the client's TLS handshake
        // accepts that server's certificate.
        System.setProperty("javax.net.ssl.trustStore", server.trustStorePath());
        System.setProperty("javax.net.ssl.trustStorePassword", server.trustStorePassword());
        // An interrupted stop is ignored so the remaining cleanup steps still run.
        cleanup.add(() -> { try { server.stop(); } catch (InterruptedException ignored) { } });
        return server;
    }

    /** A controller (made as the players make it) whose listener events land in the returned list. */
    private List<String> connect(String peerNick, String hostPort, String login) {
        // Synchronized because the recorder may be called on a thread other than the test thread
        // that reads the list.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        ChatController controller = new ChatController(true, 3, false, "63", 0, executor);
        controller.addListener(recorder(events));
        controller.connect(peerNick, hostPort, login);
        cleanup.add(controller::destroy);
        return events;
    }

    private static ChatController.ChatEventListener recorder(List<String> events) {
        return (ChatController.ChatEventListener) Proxy.newProxyInstance(ChatTest.class.getClassLoader(),
                new Class<?>[]{ChatController.ChatEventListener.class}, (proxy, method, args) -> {
                    // Object methods get identity answers, so the controller can store, compare
                    // and remove the proxy like any other listener.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "recorder";
                    }
                    // Example: onCountsChanged(2, 0) is recorded as "onCountsChanged:2:0"; a
                    // TextMessage argument becomes its text and a LoginResponse the word login.
                    StringBuilder e = new StringBuilder(method.getName());
                    // Methods without arguments get null args and are recorded by name alone.
                    for (Object a : args == null ? new Object[0] : args) {
                        e.append(':').append(a instanceof TextMessage ? ((TextMessage) a).text
                                : a instanceof LoginResponse ? "login" : String.valueOf(a));
                    }
                    events.add(e.toString());
                    return null;
                });
    }

    /** Idles the main looper until the condition holds; a time-out shows what was got. */
    private static void await(BooleanSupplier condition, Object got) throws InterruptedException {
        // At most 1000 rounds with a 20 ms sleep each, about 20 seconds of waiting, before the
        // test fails.
        for (int i = 0; i < 1000; i++) {
            // Runs everything posted to the main looper, where the listener calls are delivered,
            // and only then checks the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out; got " + got);
    }

    private static ChatMessage outgoing(String type, String key, Object value) {
        // An anonymous ChatMessage whose JSON gets one extra key, so a test can send any frame;
        // for example "TEXT" with "text" set to a string.
        return new ChatMessage(type, 0) {
            @Override public JSONObject toJson() throws JSONException {
                return super.toJson().put(key, value);
            }
        };
    }

    @Test
    public void liveChatGetsHistoryOnlinesTextsAndLikes() throws Exception {
        ChatServer server = startChat(0);
        // Another viewer logs in with the API server's login string form and speaks first.
        List<String> other = Collections.synchronizedList(new ArrayList<>());
        // Waiting for its own text in onHistory makes sure the server holds the message before the
        // controller joins.
        ChatClient otherClient = new ChatClient(new ReplayMessageListener() {
            @Override public void onLogin(LoginResponse message) { other.add("login"); }
            @Override public void onHistory(TextMessage message) { other.add(message.text); }
        }, false, 0, false, "63", 0, executor);
        cleanup.add(otherClient::destroy);
        otherClient.setServerUrl("wss://" + server.hostPort(), "3001:9");
        await(() -> other.contains("login"), other);
        otherClient.send(outgoing("TEXT", "text", "before you came"));
        await(() -> other.contains("before you came"), other);

        List<String> events = connect("123", server.hostPort(), "3001:5");
        // The login's counts, block state and history are posted one by one from the socket's thread.
        await(() -> events.contains("onCountsChanged:2:0") && events.contains("onComment:before you came")
                && events.contains("onBlockStateChanged:ALLOWED"), events);

        // A frame that is not JSON is dropped; the connection carries on.
        server.sendRaw("3001", "{not json");
        // The invalid frame goes first, so the text and the like show that the connection still
        // works after it.
        otherClient.send(outgoing("TEXT", "text", "hello live"));
        otherClient.send(outgoing("LIKE", "count", 3));
        await(() -> events.contains("onLikeCount:3"), events);
        // Events arrive in send order, so the comment is recorded before the like count.
        assertTrue(events.toString(), events.indexOf("onComment:hello live") < events.indexOf("onLikeCount:3"));
    }

    @Test
    public void blockStateFollowsTheServerFlags() throws Exception {
        ChatServer server = startChat(0);
        // Flags in the login string select the block state: userBlocked=1 gives USER_BLOCKED,
        // while owner=1 with msgBlocked=1 gives MESSAGING_BLOCKED.
        List<String> blocked = connect("123", server.hostPort(), "room=b;uid=6;userBlocked=1");
        List<String> owner = connect("123", server.hostPort(), "room=b;uid=7;owner=1;msgBlocked=1");
        await(() -> blocked.contains("onBlockStateChanged:USER_BLOCKED")
                && owner.contains("onBlockStateChanged:MESSAGING_BLOCKED"), List.of(blocked, owner));
    }

    @Test
    public void refusedConnectionIsRetriedAfterThreeSeconds() throws Exception {
        startChat(0); // sets the trust store before the client's first TLS use
        int port;
        // Binds and closes a socket only to learn a free port with nothing listening, so the first
        // connection attempt is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        List<String> events = connect("123", "127.0.0.1:" + port, "room=r;uid=5");
        // The refusal schedules the retry on the main looper.
        await(() -> !Duration.ZERO.equals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()), events);
        // Nothing is reported while no server exists.
        assertTrue(events.isEmpty());
        startChat(port);
        // Advances the looper clock by 3000 ms so the scheduled retry runs against the server just
        // started on that port.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        await(() -> events.contains("onBlockStateChanged:ALLOWED"), events);
    }

    @Test
    public void userListReportsCountsOncePerListener() {
        ChatController controller = new ChatController(true, 3, false, "63", 0, executor);
        List<String> a = new ArrayList<>(), b = new ArrayList<>();
        controller.addListener(recorder(a));
        controller.addListener(recorder(b));
        // Fed directly, with no server; each listener must get exactly one count event.
        controller.onNames(new NamesResponse(0, 3, 1, new ArrayList<>(), 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(a, "onCountsChanged:3:1"));
        assertEquals(1, Collections.frequency(b, "onCountsChanged:3:1"));
    }

    @Test
    public void archiveReplaysInTimeOrderFromTheSeekPosition() throws Exception {
        ApiServer api = ApiServer.start(0);
        cleanup.add(api::stop);
        List<String> replayed = new ArrayList<>();
        CommentLoader loader = new CommentLoader(new ReplayMessageListener() {
            @Override public void onLike(LikeMessage message) { replayed.add("like" + message.count); }
            @Override public void onHistory(TextMessage message) { replayed.add(message.text); }
        }, executor);
        // Held in an array so the clock lambda reads the value the test changes later.
        long[] position = {1000};
        loader.setClock(() -> position[0]);
        loader.loadUrl(api.baseUrl() + "chat/2002.json.gz");
        List<ChatMessage> shown = new ArrayList<>();
        // addAll returns true once a poll returns anything, which ends the wait; the first poll at
        // 1000 gives one text.
        await(() -> shown.addAll(loader.pollComments(1000)), replayed);
        assertEquals(1, shown.size());
        assertEquals("Hello from the harbour", ((TextMessage) shown.get(0)).text);
        // Polled messages are returned to the caller, not passed to the listener.
        assertTrue(replayed.isEmpty());

        position[0] = 2000;
        // After the clock moves to 2000, 500 ms of looper time lets the loader's own ticks hand
        // the later messages to the listener, three likes and then the text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("like1", "like1", "like1", "Look at the boats!"), replayed);
        loader.stop();
    }

    @Test
    public void archiveThatFailsToParseDropsTheTickQueuedForTheOldOne() throws Exception {
        ApiServer api = ApiServer.start(0);
        cleanup.add(api::stop);
        // The next archive is gzip but not a JSON list.
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Sends valid gzip whose content is not a JSON list, so only the parsing step fails.
        bad.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(body)) {
                gz.write("not a list".getBytes(StandardCharsets.UTF_8));
            }
            ex.sendResponseHeaders(200, body.size());
            ex.getResponseBody().write(body.toByteArray());
            ex.close();
        });
        bad.start();
        cleanup.add(() -> bad.stop(0));
        // The loads run at once, so each result is posted before the next poll.
        CommentLoader loader = new CommentLoader(new ReplayMessageListener(), Runnable::run);
        loader.loadUrl(api.baseUrl() + "chat/2002.json.gz");
        await(() -> !loader.pollComments(1000).isEmpty(), "no comments");

        // A poll while the next archive's result waits queues a tick on the old list.
        loader.loadUrl("http://127.0.0.1:" + bad.getAddress().getPort() + "/chat/next.json.gz");
        loader.pollComments(1000);
        // Waits until polls come back empty, then idles 500 ms so any queued tick runs before
        // stop.
        await(() -> loader.pollComments(1000).isEmpty(), "the old comments");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        loader.stop();
    }

    @Test
    public void groupTextAndBlockReplyKeepTheirGroupAndResult() {
        // Parsing keeps the group info on the text message, and a USER_BLOCK system message keeps
        // its success flag.
        TextMessage text = (TextMessage) MessageParser.parse("{\"type\":\"TEXT\",\"seq\":4,\"text\":\"from the club\","
                + "\"groupInfo\":{\"id\":\"g1\",\"name\":\"Harbour Club\",\"photoUrl\":\"\"}}");
        assertEquals("Harbour Club", text.group.name);
        UserBlockSystemMessage block = (UserBlockSystemMessage) MessageParser.parse(
                "{\"type\":\"SYSTEM\",\"systemType\":\"USER_BLOCK\",\"seq\":5,\"success\":true}");
        assertTrue(block.success);
    }

    @Test
    public void orientationTrackLoadsIntoMarkers() throws Exception {
        ApiServer api = ApiServer.start(0);
        cleanup.add(api::stop);
        List<String> markers = new ArrayList<>();
        // The loader is a Runnable; running it on the executor fetches the track and passes the
        // whole list to the listener.
        OrientationLoader loader = new OrientationLoader(api.baseUrl() + "orientations/2002.json");
        loader.setListener(list -> {
            for (OrientationMessage o : list) markers.add(o.timestamp + "=" + o.orientation);
        });
        executor.execute(loader);
        await(() -> !markers.isEmpty(), markers);
        // Timestamp=orientation pairs, in the order the track lists them.
        assertEquals(List.of("0=0", "1000=90", "1800=0"), markers);
    }

    @Test
    public void chatOverlayShowsNewestCommentFirstForFiveSeconds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Fresco.initialize(activity, null, null, false);
        FrameLayout chat = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.layout_live_chat, null, false);
        RecyclerView list = chat.findViewById(R.id.rvChat);
        // Passing true as the last argument reverses the layout, so adapter position 0 is drawn at
        // the bottom.
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, true));
        CommentsAdapter adapter = new CommentsAdapter(activity, new ArrayList<>());
        list.setAdapter(adapter);
        activity.setContentView(chat);
        adapter.addComment(new Comment("first", "Ann Lee", ""));
        adapter.addComment(new Comment("second", "Ivan Orlov", ""));
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 holds the comment added last.
        TextView newest = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvMessage);
        assertEquals("second", newest.getText().toString());
        // After 5000 ms of looper time, every comment has been removed from the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(0, adapter.getItemCount());
    }
}
