/*
 * Keeps one WebSocket chat connection alive and retries it until the client is destroyed.
 * setServerUrl passes the URL and login string to the executor, which opens the socket. On connect
 * a LoginMessage is sent, and each text frame is parsed and handed to the dispatcher. A connect
 * error or disconnect schedules a new setServerUrl call 3000 ms later through the handler. The
 * socket field is used by executor, socket-callback and caller threads and is assigned only under
 * lock; destroy drops pending retries and closes the socket on the executor.
 */
package app.chat.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.neovisionaries.ws.client.ThreadType;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import chat.message.ChatMessage;
import chat.message.LoginMessage;
import chat.message.MessageParser;
import chat.message.MessageSerializer;
import chat.message.NamesRequest;

final public class ChatClient {

  final boolean lite;
  final String appVersion;
  final long appId;

  /**
   * Stores the settings that go into each LoginMessage and builds a ConnectionDispatcher over the
   * listener, so parsed messages pass through that subclass.
   */
  public ChatClient(
      MessageListener listener,
      boolean sendNamesOnConnect,
      int historyCount,
      boolean lite,
      String appVersion,
      long appId,
      Executor executor) {

    this.sendNamesOnConnect = sendNamesOnConnect;
    this.historyCount = historyCount;
    this.dispatcher = new ConnectionDispatcher(listener);
    this.lite = lite;
    this.appVersion = appVersion;
    this.appId = appId;
    this.executor = executor;
  }

  private final Executor executor;


  /**
   * Global switch read here and by LoginResponse; when true, retries, sent requests, received
   * frames and parse problems are logged.
   */
  @SuppressWarnings("WeakerAccess") public static boolean DEBUG = false;


  /**
   * When true, ConnectionDispatcher sends a NamesRequest after each onLogin and each onOnlines.
   */
  private final boolean sendNamesOnConnect;

  /**
   * Copied into every LoginMessage, which only sends it when it is greater than zero.
   */
  private final int historyCount;
  private final MessageDispatcher dispatcher;
  /**
   * Null before the first connect, after DisconnectTask runs, and when socket creation failed.
   */
  private volatile WebSocket socket;
  /**
   * Set once by destroy; the handler and setServerUrl check it, so a retry that fires afterwards
   * is dropped.
   */
  private volatile boolean destroyed;
  private final Object lock = new Object();

  /**
   * Uses the no-argument constructor, so it is bound to the looper of the thread that builds the
   * client. It replays the saved URL and login string, clearing serverUrlCalled first so
   * setServerUrl accepts the repeat call.
   */
  @SuppressLint("HandlerLeak") private final Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      if (destroyed) {
        return;
      }
      @SuppressWarnings("unchecked") final Pair<String, String> pair
          = (Pair<String, String>) msg.obj;
      msg.setTarget(null);
      serverUrlCalled = false;
      setServerUrl(pair.first, pair.second);
    }
  };

  /**
   * Must run off the main thread; its callers are the socket callbacks and connect, which has the
   * same requirement. The retry is queued before the current socket is dropped, so a new attempt
   * comes even if nothing else happens.
   */
  private void scheduleRetry(Throwable e, String serverUrl, String loginString) {
    if (Looper.getMainLooper() == Looper.myLooper()) {
      throw new IllegalStateException("Looper.getMainLooper() == Looper.myLooper()");
    }
    if (DEBUG) {
      Log.e("streamer-chat", "retry", e);
    }
    final Message msg = handler.obtainMessage(0);
    msg.obj = new Pair<>(serverUrl, loginString);
    handler.sendMessageDelayed(msg, 3000);
    new DisconnectTask().run();
  }

  /**
   * Makes setServerUrl a one-time call; only the retry handler resets it.
   */
  private boolean serverUrlCalled = false;

  /**
   * Runs inline from connect and scheduleRetry, and on the executor from destroy.
   */
  private class DisconnectTask implements Runnable {
    @Override public void run() {
      // socket меняется только под lock, как в connect() и send()
      synchronized (lock) {
        if (socket != null) {
          socket.disconnect();
          socket = null;
        }
      }
    }
  }

  /**
   * Runs on the executor thread. The new socket is created and given its listener within one lock
   * block, so send cannot use it before the listener is attached. A creation failure goes straight
   * to scheduleRetry.
   */
  private void connect(final String serverUrl, final String loginString) {
    if (Looper.getMainLooper() == Looper.myLooper()) {
      throw new IllegalStateException("Looper.getMainLooper() == Looper.myLooper()");
    }
    // закрываем предыдущий сокет, если он был
    new DisconnectTask().run();
    synchronized (lock) {
      final WebSocketFactory factory = new WebSocketFactory();
      try {
        socket = factory.createSocket(serverUrl);
      } catch (IOException e) {
        scheduleRetry(e, serverUrl, loginString);
        return;
      }

      socket.addListener(new WebSocketAdapter() {
        @Override
        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
          Log.e("STAG","onConnected ");
          // Login is the first message on every new connection; its settings all come from the
          // constructor.
          send(new LoginMessage(loginString, historyCount, lite, appId, appVersion));
        }

        @Override
        public void onConnectError(WebSocket websocket, WebSocketException exception) {
          Log.e("STAG","onConnectError "+exception.getMessage());
          scheduleRetry(exception, serverUrl, loginString);
        }



        @Override
        public void onTextMessage(WebSocket websocket, String text) {
          if (ChatClient.DEBUG) {
            Log.d("streamer-chat", String.format("Message received: %s", text));
          }

          // Each text frame becomes one ChatMessage and is dispatched on the thread that delivers
          // this callback.
          final ChatMessage message = MessageParser.parse(text);

          dispatcher.dispatch(message);
        }



        @Override
        public void onThreadStarted(WebSocket websocket,
                      ThreadType threadType, Thread thread) {

          // This affects the thread that runs this callback, not the thread argument.
          android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }

        @Override
        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame,
                      WebSocketFrame clientCloseFrame,
                      boolean closedByServer) {

          // closedByServer is not checked, so every disconnect, from either side, schedules a
          // retry.
          scheduleRetry(new Exception("onDisconnected"), serverUrl, loginString);
        }
      });

      socket.connectAsynchronously();
    }
  }

  /**
   * Must run on the main thread, and a second call does nothing. The socket is closed on the
   * executor rather than inline.
   */
  public void destroy() {
    if (Looper.getMainLooper() != Looper.myLooper()) {
      throw new IllegalStateException("Looper.getMainLooper() != Looper.myLooper()");
    }
    if (destroyed) {
      return;
    }
    destroyed = true;
    handler.removeCallbacksAndMessages(null);
    executor.execute(new DisconnectTask());
  }

  /**
   * The sequence number is taken and the JSON built before the socket check, so the counter
   * advances even when false is returned. Holding lock keeps the socket from being swapped between
   * the null check and sendText.
   */
  public boolean send(ChatMessage message) {
    synchronized (lock) {
      message.seq = ChatMessage.nextSequence();
      final String json = MessageSerializer.serialize(message);
      if (DEBUG) {
        Log.d("streamer-chat", String.format("Send request: %s", json));
      }
      if (socket == null) {
        return false;
      }
      socket.sendText(json);
      return true;
    }
  }

  /**
   * Throws if called a second time or after destroy. A null or empty URL or login string still
   * sets the guard but starts no connection.
   */
  public void setServerUrl(final String serverUrl, final String loginString) {
    if (serverUrlCalled) {
      throw new RuntimeException("setServerUrlCalled");
    }
    serverUrlCalled = true;

    if (destroyed) {
      throw new RuntimeException("destroyed");
    }
    executor.execute(new Runnable() {
      @Override public void run() {
        if (serverUrl != null && !serverUrl.isEmpty()
            && loginString != null && !loginString.isEmpty()) {
          connect(serverUrl, loginString);
          Log.e("SOCKETTAG","CONNECT "+serverUrl);
        }
      }
    });
  }

  /**
   * Adds one step after the base onLogin and onOnlines: when sendNamesOnConnect is set, it asks
   * the server for the user list.
   */
  final class ConnectionDispatcher extends MessageDispatcher {

    public ConnectionDispatcher(MessageListener listener) {
      super(listener);
    }

    @Override protected void onLogin() {
      super.onLogin();
      if (sendNamesOnConnect) {
        ChatClient.this.send(new NamesRequest());
      }
    }

    @Override protected void onOnlines() {
      super.onOnlines();
      if (sendNamesOnConnect) {
        ChatClient.this.send(new NamesRequest());
      }
    }
  }
}
