/*
 * Routes a parsed ChatMessage to the MessageListener method for its type and casts it to the
 * matching class. The top-level type is checked first, and SYSTEM messages are then routed by
 * systemType. STREAM_PAUSE, STREAM_CONT and SCR are accepted both as top-level types and as system
 * types, and both forms reach the same listener methods. A type or systemType not listed falls
 * through its switch and is dropped without notice.
 */
package app.chat.net;

import android.util.Log;

import chat.message.AlikeMessage;
import chat.message.CallMessage;
import chat.message.ChatMessage;
import chat.message.ConnectMessage;
import chat.message.ErrorMessage;
import chat.message.KaraokeMessage;
import chat.message.LikeMessage;
import chat.message.LoginResponse;
import chat.message.MessageBlock;
import chat.message.NamesResponse;
import chat.message.OnlinesMessage;
import chat.message.OrientationMessage;
import chat.message.ScreenShareMessage;
import chat.message.StreamContinue;
import chat.message.StreamEnd;
import chat.message.StreamPause;
import chat.message.SystemMessage;
import chat.message.TextMessage;
import chat.message.TypingMessage;
import chat.message.UserBlockMessage;

/**
 * A dispatcher of chat messages. It performs basic parsing of incoming messages and redirects them to the appropriate
 * listener's method.
 */
class MessageDispatcher
{
    /**
     * Message listener of this dispatcher.
     */
    private final MessageListener listener;

    /**
     * Creates a new dispatcher for the given listener.
     */
    public MessageDispatcher(MessageListener listener)
    {
        this.listener = listener;
    }

    /**
     * Dispatches the given message in an appropriate manner.
     */
    public void
    dispatch(ChatMessage message)
    {
        // A null message is ignored, so callers may pass a value that might be null.
        if (message == null) return;

        // A switch on a String throws NullPointerException for a null type; each cast throws
        // ClassCastException when the object does not match its type string.
        switch (message.type)
        {
            case "SYSTEM":
                SystemMessage sm = (SystemMessage)message;
                switch (sm.systemType)
                {
                    case "LOGIN":
                        listener.onLogin((LoginResponse)message);
                        // The hooks run after the listener returns, so a subclass sees the
                        // listener's state already updated.
                        onLogin();
                        break;
                    case "ONLINES":
                        listener.onOnlines((OnlinesMessage) sm);
                        onOnlines();
                        break;
                    case "CONNECT":
                        listener.onConnect((ConnectMessage)message);
                        break;
                    case "CALL":
                        listener.onCall((CallMessage)message);
                        break;
                    case "KARAOKE_SONG":
                        listener.onKaraoke((KaraokeMessage)message);
                        break;
                    case "ALIVE":
                        // ALIVE is routed to onAlike.
                        listener.onAlike((AlikeMessage) message);
                        break;
                    case "NAMES":
                        listener.onNames((NamesResponse)message);
                        break;
                    case "STREAM_PAUSE":
                        listener.onStreamPause((StreamPause)message);
                        break;
                    case "STREAM_CONT":
                        listener.onStreamContinue((StreamContinue)message);
                        break;
                    case "SCR":
                        listener.onScreenShare((ScreenShareMessage)sm);
                        break;
                    case "ERROR":
                        // Error messages reach no listener; they are only logged, and only when
                        // debugging is on.
                        ErrorMessage err = (ErrorMessage) sm;
                        if (ChatClient.DEBUG) Log.e("streamer-chat", String.format("err received %s", err));
                        break;
                }
                break;
            case "LIKE":
                listener.onLike((LikeMessage)message);
                break;
            case "MSG_BLOCK":
                listener.onMessageBlock((MessageBlock)message);
                break;
            case "USER_BLOCK":
                listener.onUserBlock((UserBlockMessage)message);
                break;
            case "STREAM_END":
                listener.onStreamEnd((StreamEnd)message);
                break;
            case "STREAM_PAUSE":
                listener.onStreamPause((StreamPause)message);
                break;
            case "STREAM_CONT":
                listener.onStreamContinue((StreamContinue)message);
                break;
            case "SCR":
                listener.onScreenShare((ScreenShareMessage)message);
                break;
            case "TYPING":
                listener.onTyping((TypingMessage)message);
                break;
            case "ORIENTATION":
                if (ChatClient.DEBUG) Log.d("streamer-chat", "orientation received: " + ((OrientationMessage)message).orientation);
                listener.onOrientation((OrientationMessage) message);
                break;
            case "TEXT":
                // TEXT is the only type routed to onHistory.
                listener.onHistory((TextMessage)message);
                break;
        }
    }

    /**
     * Hook called after a login response has been dispatched.
     */
    protected void onLogin()
    {
    }

    /**
     * Hook called after an onlines message has been dispatched.
     */
    protected void onOnlines()
    {
    }
}
