/*
 * Turns chat messages into main-thread listener calls and keeps the room's counters and flags. A
 * ChatClient and a CommentLoader are both created with this controller as their MessageListener,
 * so live and replayed messages reach the same callbacks. Each callback updates shared state on
 * the calling thread and then posts to the main looper, where the listener sets are walked. The
 * shared state is the atomic viewer and follower counts, the volatile block flags and nicks, and
 * the copy-on-write roomUsers list. connect must run to set peerNick and the server URL; destroy
 * stops the client and the loader and drops any notification still queued.
 */
package app.chat.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import app.chat.res.ChatStringIds;
import chat.message.AlikeMessage;
import chat.message.CallMessage;
import chat.message.ChatMessage;
import chat.message.ConnectMessage;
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
import chat.message.TextMessage;
import chat.message.TypingMessage;
import chat.message.UserBlockMessage;
import chat.message.UserInfo;
import chat.message.state.ChatInputState;

/**
 * The main chat controller. Contains a {@link ChatClient} and proxies the data between the
 * client and the UI listeners.
 */
public final class ChatController implements MessageListener
{
    /**
     * Created in the constructor with this controller as its listener; connect and destroy pass
     * through to it.
     */
    private ChatClient connection;
    private final CommentLoader commentLoader;
    /**
     * Every listener call is posted through this handler, so listeners run only on the main thread
     * and destroy can cancel whatever is still queued.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Plain HashSets that are read only inside main-thread runnables; adding the same listener
     * twice keeps one entry.
     */
    private final Set<ChatEventListener> listeners = new HashSet<>();
    private final Set<OrientationListener> orientationListeners = new HashSet<>();
    /**
     * Null until the first onConnect that carries a user or the first onNames; onNames replaces
     * the whole list.
     */
    private volatile List<UserInfo> roomUsers;
    /**
     * Can go below zero when disconnects outnumber connects; notifyCounts clamps what listeners
     * see to 0.
     */
    private final AtomicInteger viewerCount = new AtomicInteger();
    private final AtomicInteger followerCount = new AtomicInteger();
    /**
     * Both block flags are read inside the runnable that notifyBlockState posts, so listeners get
     * the values current when it runs.
     */
    private volatile boolean userBlocked;
    private volatile boolean messagingBlocked;
    /**
     * Set by connect and compared with UserInfo.userId to spot the peer's own entries.
     */
    private volatile String peerNick;
    /**
     * Checked before peerNick for connect messages, and used by onTyping to drop the user's own
     * typing state; while it is null, neither check matches on it.
     */
    private volatile String ownNick = null;

    /**
     * Input state chosen in notifyBlockState. A user block wins over a messaging block, and the
     * state is ALLOWED only when both flags are false.
     */
    public enum ChatBlockState {
        ALLOWED(true, ChatStringIds.hint_send_comment),
        USER_BLOCKED(false, ChatStringIds.hint_comments_blocked),
        MESSAGING_BLOCKED(false, ChatStringIds.hint_comments_blocked);

        ChatBlockState(boolean enabled, int hintResId)
        {
        }
    }

    /**
     * Listener of chat events, called on the main thread.
     */
    public interface ChatEventListener extends OrientationListener
    {
        void onComment(ChatMessage message);

        void onUserStatus(UserInfo user, boolean connected);

        void onUserList(NamesResponse names);

        void onTypingState(ChatInputState state);

        void onRoomState(boolean muted, LoginResponse loginResponse);

        void onStatus(CallMessage callMessage);

        void onKaraokeSong(KaraokeMessage message);

        /**
         * Both values are clamped to at least 0 before this is called.
         */
        void onCountsChanged(int viewers, int followers);

        void onStreamPaused();

        void onStreamResumed();

        void onStreamEnded();

        void onLikeCount(int count);

        void onRotation(int degrees);

        void onScreenshot();

        /**
         * Called after each onMessageBlock, onUserBlock or onLogin, even when the resulting state
         * has not changed.
         */
        void onBlockStateChanged(ChatBlockState chatBlockState);
    }

    /**
     * Creates a new chat controller with the given settings. Doesn't connect to the server
     * immediately, unless {@link #connect(String, String, String)} is called explicitly.
     */
    public ChatController(boolean sendNamesOnConnect, int historyCount, boolean lite, String appVersion, long appId,
                          Executor executor)
    {
        connection = new ChatClient(this, sendNamesOnConnect, historyCount, lite, appVersion, appId, executor);
        commentLoader = new CommentLoader(this, executor);
    }

    // removes the peer's own entry from the user list
    private void removeOwnUser(NamesResponse response)
    {
        // Works on the response in place, so listeners that later get it through onUserList see
        // the list without the peer.
        Iterator<UserInfo> userInfoIterator = response.users.iterator();

        while (userInfoIterator.hasNext())
        {
            UserInfo info = userInfoIterator.next();
            // With isConnection false, only peerNick is compared, not ownNick.
            if (isOwnUser(info, false))
            {
                userInfoIterator.remove();
                // Only the first match is removed; a second entry with the same userId stays in
                // the list.
                break;
            }
        }
    }

    private void notifyBlockState()
    {
        mainHandler.post(() ->
        {
            // Example: userBlocked false and messagingBlocked true give MESSAGING_BLOCKED; once
            // onLogin sets both flags, listeners get USER_BLOCKED.
            ChatBlockState state = userBlocked ? ChatBlockState.USER_BLOCKED
                    : messagingBlocked ? ChatBlockState.MESSAGING_BLOCKED
                    : ChatBlockState.ALLOWED;

            for (ChatEventListener listener : listeners)
            {
                listener.onBlockStateChanged(state);
            }
        });
    }

    private void postCounts()
    {
        // For callers off the main thread, since notifyCounts itself may only run on the main
        // thread.
        mainHandler.post(this::notifyCounts);
    }

    private void notifyCounts()
    {
        // The runnables in onConnect and onNames already run on the main looper and call this
        // directly. Any other thread gets an IllegalStateException, so it must go through
        // postCounts.
        if (Looper.getMainLooper() != Looper.myLooper())
        {
            throw new IllegalStateException("Looper.getMainLooper() != Looper.myLooper()");
        }

        // Example: a disconnect that arrives before onNames takes viewerCount from 0 to -1, and
        // listeners are shown 0.
        int viewers = Math.max(0, viewerCount.get());
        int followers = Math.max(0, followerCount.get());

        for (ChatEventListener listener : listeners)
        {
            listener.onCountsChanged(viewers, followers);
        }
    }

    private void notifyComment(ChatMessage message)
    {
        mainHandler.post(() ->
        {
            for (ChatEventListener listener : listeners)
            {
                listener.onComment(message);
            }
        });
    }

    /**
     * Example: with ownNick "a" and peerNick "b", a user "a" counts as own only when isConnection
     * is true, a user "b" counts in both cases, and a null user never counts.
     */
    private boolean isOwnUser(UserInfo user, boolean isConnection)
    {
        if (user == null)
        {
            return false;
        }

        if (isConnection)
        {
            if (TextUtils.equals(user.userId, ownNick))
                return true;
        }

        if (TextUtils.equals(user.userId, peerNick))
            return true;

        return false;
    }

    private boolean isQuarterTurn(int orientation)
    {
        // Java's % keeps the sign, so 0, 90, 270 and -90 are quarter turns while 45 and 135 are
        // not.
        return orientation % 90 == 0;
    }

    @Override
    public void onOrientation(OrientationMessage message)
    {
        mainHandler.post(() ->
        {
            // Quarter turns go to onOrientationChanged on both listener sets. Any other angle goes only
            // to onRotation on event listeners, so orientationListeners never see it.
            if (isQuarterTurn(message.orientation))
            {
                for (ChatEventListener listener : listeners)
                {
                    listener.onOrientationChanged(message);
                }

                for (OrientationListener listener : orientationListeners)
                {
                    listener.onOrientationChanged(message);
                }
            } else
            {
                for (ChatEventListener listener : listeners)
                {
                    listener.onRotation(message.orientation);
                }
            }
        });
    }

    @Override
    public void onCall(CallMessage message)
    {
        mainHandler.post(() ->
        {
            // Only these call types reach listeners. Any other callType value is dropped.
            switch (message.callType)
            {
                case Call:
                case ONLINE:
                case OFFLINE:
                case Hangup:
                case alive:

                    for (ChatEventListener receiver : listeners)
                        receiver.onStatus(message);

                    break;
            }
        });
    }

    /**
     * ALIVE messages end here and change nothing.
     */
    @Override
    public void onAlike(AlikeMessage message)
    {
    }

    @Override
    public void onTyping(TypingMessage message)
    {
        mainHandler.post(() ->
        {
            // ignore typing snapshots from this user
            if (ownNick == null || !ownNick.equals(message.userId))
            {
                for (ChatEventListener listener : listeners)
                {
                    listener.onTypingState(ChatInputState.fromCode(message.code));
                }
            }
        });
    }

    @Override
    public void onStreamContinue(StreamContinue message)
    {
        mainHandler.post(() ->
        {
            for (ChatEventListener listener : listeners)
            {
                listener.onStreamResumed();
            }
        });
    }

    @Override
    public void onStreamEnd(StreamEnd message)
    {
        mainHandler.post(() ->
        {
            for (ChatEventListener listener : listeners)
            {
                listener.onStreamEnded();
            }
        });
    }

    @Override
    public void onLike(LikeMessage message)
    {
        mainHandler.post(() ->
        {
            for (ChatEventListener listener : listeners)
            {
                // Replayed likes arrive as the pieces CommentLoader splits them into, so each call
                // carries one piece's count rather than the original total.
                listener.onLikeCount(message.count);
            }
        });
    }

    @Override
    public void onMessageBlock(MessageBlock message)
    {
        // The flag is written before the post, so the posted runnable reads the new value.
        messagingBlocked = message.block;
        notifyBlockState();
    }

    @Override
    public void onOnlines(OnlinesMessage message)
    {
        // Replaces the viewer count outright, unlike the one-step changes in onConnect.
        viewerCount.set(message.onlines);
        postCounts();
    }

    @Override
    public void onScreenShare(ScreenShareMessage message)
    {
        mainHandler.post(() ->
        {
            for (ChatEventListener listener : listeners)
            {
                listener.onScreenshot();
            }
        });
    }

    @Override
    public void onConnect(ConnectMessage message)
    {
        // Only connect, disconnect and closed messages act here; any other ConnectMessage is
        // dropped.
        if (message.isConnectOrDisconnect())
        {
            // Owner events change no counts and no user list, but they can still appear as a
            // comment below.
            if (!message.owner)
            {
                final UserInfo user = message.user;
                // Without user info, the follower count moves together with the viewer count.
                // Example: after onNames with uniqueCount 5 and anonCount 2 (7 viewers, 2
                // followers), a connect without a user gives 8 and 3, while a connect with a user
                // gives 8 and 2.
                if (user == null)
                {
                    if (message.isConnect())
                    {
                        followerCount.incrementAndGet();
                    } else
                    {
                        followerCount.decrementAndGet();
                    }
                }

                if (message.isConnect())
                    viewerCount.incrementAndGet();
                else
                    viewerCount.decrementAndGet();

                if (user != null)
                {
                    if (message.isConnect())
                    {
                        if (roomUsers == null)
                        {
                            roomUsers = new CopyOnWriteArrayList<>();
                        }

                        // contains uses UserInfo.equals, so a repeated connect for the same user
                        // adds no duplicate.
                        if (!roomUsers.contains(user))
                        {
                            roomUsers.add(user);
                        }
                    } else
                    {
                        if (roomUsers != null)
                        {
                            roomUsers.remove(user);
                        }
                    }
                }

                // Counts are sent for every non-owner event; onUserStatus is sent only when a user
                // is attached.
                mainHandler.post(() ->
                {
                    if (user != null)
                        for (ChatEventListener receiver : listeners)
                        {
                            receiver.onUserStatus(user, message.isConnect());
                        }

                    notifyCounts();
                });
            }

            // This also runs for owner events. Every connect or disconnect becomes a comment
            // unless its user matches ownNick or peerNick; a null user never matches, so events
            // without a user always show.
            if (!isOwnUser(message.user, true))
            {
                notifyComment(message);
            }

        } else if (message.isClosed())
        {
            // A closed connection reaches listeners as onStreamEnded, the same as a StreamEnd
            // message does.
            mainHandler.post(() ->
            {
                for (ChatEventListener listener : listeners)
                {
                    listener.onStreamEnded();
                }
            });
        }
    }

    @Override
    public void onNames(NamesResponse message)
    {
        // The peer is removed first, so neither roomUsers nor listeners see the peer's own
        // entry.
        removeOwnUser(message);

        // A fresh copy, so later changes made in onConnect do not touch the response that
        // onUserList listeners hold.
        roomUsers = new CopyOnWriteArrayList<>(message.users);
        // Example: uniqueCount 5 and anonCount 2 give 7 viewers and 2 followers.
        viewerCount.set(message.uniqueCount + message.anonCount);
        followerCount.set(message.anonCount);

        mainHandler.post(() ->
        {
            for (ChatEventListener listener : listeners)
            {
                listener.onUserList(message);
            }
            // Called directly because this runnable already runs on the main looper.
            notifyCounts();
        });
    }

    @Override
    public void onUserBlock(UserBlockMessage message)
    {
        userBlocked = message.blocked;
        notifyBlockState();
    }

    @Override
    public void onKaraoke(KaraokeMessage message)
    {
        mainHandler.post(() ->
        {
            for (ChatEventListener listener : listeners)
            {
                listener.onKaraokeSong(message);
            }
        });
    }

    @Override
    public void onHistory(TextMessage message)
    {
        // TEXT messages and login history both end up as onComment calls.
        notifyComment(message);
    }

    @Override
    public void onStreamPause(StreamPause message)
    {
        mainHandler.post(() ->
        {
            for (ChatEventListener listener : listeners)
            {
                listener.onStreamPaused();
            }
        });
    }

    @Override
    public void onLogin(LoginResponse loginResponse)
    {
        // Both block flags are taken from the login response: messagesBlocked sets the messaging
        // block and userBlocked sets the user block.
        messagingBlocked = loginResponse.messagesBlocked;
        userBlocked = loginResponse.userBlocked;

        viewerCount.set(loginResponse.onlines);
        // Counts, block state, history comments and the room-state runnable are posted to the main
        // looper in this order, so listeners receive them in that order.
        postCounts();
        notifyBlockState();

        // A null history is skipped; each entry goes through onHistory as a comment.
        List<TextMessage> history = loginResponse.history;
        if (history != null)
        {
            for (TextMessage historyMessage : history)
            {
                onHistory(historyMessage);
            }
        }

        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (ChatEventListener receiver : listeners)
                {
                    // loginResponse.anonymous is passed as the muted argument.
                    receiver.onRoomState(loginResponse.anonymous, loginResponse);
                    // Only the last orientation in the list is applied. The list is used without a
                    // null check, so a login response must carry one, possibly empty.
                    if (loginResponse.orientations.size() > 0)
                    {
                        List<OrientationMessage> orientations = loginResponse.orientations;
                        OrientationMessage message = orientations.get(orientations.size() - 1);

                        if (isQuarterTurn(message.orientation))
                        {
                            receiver.onOrientationChanged(message);
                            // continue skips onRotation, so a quarter turn is delivered only
                            // through onOrientationChanged.
                            continue;
                        }
                        receiver.onRotation(message.orientation);
                    }
                }

                // Orientation listeners get that same last entry only when it is a quarter turn;
                // they never get onRotation.
                if (loginResponse.orientations.size() > 0)
                {
                    OrientationMessage message = loginResponse.orientations.get(loginResponse.orientations.size() - 1);
                    if (isQuarterTurn(message.orientation))
                    {
                        for (OrientationListener listener : orientationListeners)
                        {
                            listener.onOrientationChanged(message);
                        }
                    }
                }
            }
        });
    }

    public void addListener(ChatEventListener eventListener)
    {
        // Call this on the main thread, because the set is iterated there without locking.
        listeners.add(eventListener);
    }

    public void destroy()
    {
        connection.destroy();
        commentLoader.stop();
        // Drops every runnable still queued, so notifications posted before destroy never reach a
        // listener.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void connect(String peerNick, String chatServer, String loginString)
    {
        this.peerNick = peerNick;
        // The scheme is added here, so chatServer is given without one.
        connection.setServerUrl("wss://" + chatServer, loginString);
    }
}
