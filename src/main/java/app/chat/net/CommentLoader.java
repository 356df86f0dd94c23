/*
 * Replays stored chat messages in step with video playback. loadUrl downloads a gzip JSON array on
 * the executor, and parseComments turns it into SequencedMessage entries, splitting likes that
 * have a duration. The result is posted back to deliveryHandler's thread, where deliverComments
 * keeps it only if the loader is not stopped and the URL is still current. A TICK message then
 * dispatches every entry up to the Clock's position through a MessageDispatcher and advances
 * nextIndex. pollComments moves nextIndex to a given position, and stop cancels everything.
 */
package app.chat.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.zip.GZIPInputStream;

import chat.message.ChatMessage;
import chat.message.KaraokeMessage;
import chat.message.LikeMessage;
import chat.message.MessageParser;
import chat.message.SystemMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads list of comments and dispatches them if timestamp is in time of views playback position.
 */
public final class CommentLoader
{
    public interface KaraokeSongListener
    {
        void onKaraokeSongIds(List<Long> ids);
    }

    /**
     * Sorted; null or empty until a list is delivered.
     */
    private List<SequencedMessage> comments;
    /**
     * Index of the first entry not yet dispatched, shared by the tick handler and pollComments.
     */
    int nextIndex;
    /**
     * The only URL whose result deliverComments accepts; results for any other URL are dropped.
     */
    String currentUrl;
    /**
     * Set by stop and cleared by loadUrl; while it is true, finished downloads are discarded.
     */
    private boolean stopped;
    /**
     * Fallback that pollComments dispatches when no karaoke entry lies at or before the position.
     */
    private KaraokeMessage currentSong = KaraokeMessage.createStop();
    /**
     * The delivery tick's message code. Posted results are messages with code 0, so the ticks use
     * another one and removing them leaves a waiting result in place.
     */
    private static final int TICK = 1;

    private final Executor executor;
    private final MessageDispatcher dispatcher;
    /**
     * Bound to the looper of the thread that constructs the loader; deliverComments and every tick
     * run on that thread.
     */
    private final Handler deliveryHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Without a clock the position is 0, so only entries stamped at or before 0 are
            // dispatched.
            long position = clock == null ? 0 : clock.getTimeMillis();
            while (nextIndex < comments.size())
            {
                SequencedMessage sequencedMessage = comments.get(nextIndex);
                if (sequencedMessage.timestamp > position)
                {
                    break;
                }

                dispatcher.dispatch(sequencedMessage.message);
                nextIndex++;
            }

            if (nextIndex < comments.size())
            {
                // The loop stopped at an entry later than position, so the delay is positive and
                // at most 100 ms. Example: a next entry at 5030 with position 5000 waits 30 ms;
                // one at 5400 waits 100 ms and then checks again, which follows a clock that
                // pauses or jumps.
                sendEmptyMessageDelayed(TICK, Math.min(comments.get(nextIndex).timestamp - position, 100));
            }
        }
    };
    private Clock clock;
    private KaraokeSongListener listener;

    public CommentLoader(MessageListener listener, Executor executor)
    {
        dispatcher = new MessageDispatcher(listener);
        this.executor = executor;
    }

    private void notifySongIds(List<SequencedMessage> comments)
    {
        if (comments == null)
        {
            return;
        }
        ArrayList<Long> ids = new ArrayList<>();
        for (int i = 0; i < comments.size(); i++)
        {
            if (isKaraokeSong(comments.get(i).message))
            {
                ids.add(((KaraokeMessage) (comments.get(i).message)).songInfo.songId);
            }
        }
        // Nothing is reported for a list without songs or when no listener is set.
        if (ids.size() > 0 && listener != null)
        {
            listener.onKaraokeSongIds(ids);
        }
    }

    private boolean isKaraokeSong(ChatMessage message)
    {
        // Every SYSTEM message with systemType KARAOKE_SONG is expected to be a KaraokeMessage;
        // otherwise the casts throw.
        return message.type.equals("SYSTEM") && (((SystemMessage) message).systemType.equals("KARAOKE_SONG"))
                && !((KaraokeMessage) message).karaokeType.equals("STOP");
    }

    /**
     * Runs on the executor. A download failure delivers an empty list, which replaces the previous
     * list and stops ticking.
     */
    private void loadComments(final String url)
    {
        String response;
        try
        {
            response = downloadComments(url);
        } catch (IOException e)
        {
            if (ChatClient.DEBUG) Log.e("streamer-chat", "err", e);
            deliveryHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    deliverComments(url, new ArrayList<>());
                }
            });
            return;
        }

        // Parse failures are handled inside parseComments, which delivers null instead.
        parseComments(url, response);
    }

    private void parseComments(final String url, String response)
    {
        try
        {
            JSONArray json = new JSONArray(response);
            final List<SequencedMessage> comments = new ArrayList<>(json.length());
            for (int i = 0; i < json.length(); i++)
            {
                JSONObject entry = json.optJSONObject(i);
                if (entry == null)
                {
                    if (ChatClient.DEBUG) Log.e("streamer-chat", "Null array entry");
                    continue;
                }

                // An entry with no timestamp, or a timestamp of 0, is skipped because it cannot be
                // placed on the timeline.
                long timestamp = entry.optLong("timestamp");
                if (timestamp == 0)
                {
                    if (ChatClient.DEBUG) Log.e("streamer-chat", String.format("Timestamp is absent: %s", entry));
                    continue;
                }

                ChatMessage message = MessageParser.parseObject(entry);
                // Entries that MessageParser cannot turn into a message are skipped as well.
                if (message == null)
                {
                    continue;
                }

                boolean addMessage = true;
                if ("LIKE".equals(message.type))
                {
                    long duration = entry.optLong("duration");
                    if (duration > 0)
                    {
                        addMessage = false;
                        LikeMessage likeMessage = (LikeMessage) message;
                        // Split one like message with N likes over its duration into K smaller messages so that they
                        // can be interleaved with messages coming in next seconds.
                        int likeCount = likeMessage.count;
                        // One piece per 50 ms of duration, at least one piece and at most one per
                        // like. Example: 10 likes over 200 ms give n = 4 pieces at timestamp +150,
                        // +100, +50 and +0, with counts 2, 2, 3 and 3; these add up to 10 because
                        // the last piece takes whatever is left.
                        int n = (int) Math.max(1, 2 * duration / 100);
                        // A like with count 0 and a positive duration gives n = 0, so nothing is
                        // added for it.
                        n = Math.min(n, likeMessage.count);
                        for (int m = n; m > 0; m--)
                        {
                            long time = timestamp + ((m - 1) * duration) / n;
                            int count = likeCount / m;
                            likeCount -= count;
                            LikeMessage piece = new LikeMessage(0, count);
                            comments.add(new SequencedMessage(time, piece));
                        }
                    }
                }
                if (addMessage)
                {
                    comments.add(new SequencedMessage(timestamp, message));
                }
            }

            // The tick loop and pollComments both stop at the first entry past the position, so
            // they depend on this sort.
            Collections.sort(comments);
            deliveryHandler.post(() -> deliverComments(url, comments));
        } catch (Exception e)
        {
            if (ChatClient.DEBUG) Log.e("streamer-chat", "err", e);
            // Any parsing failure, including a malformed array, delivers null, which also clears
            // the current list.
            deliveryHandler.post(() -> deliverComments(url, null));
        }
    }

    private String downloadComments(String url) throws IOException
    {
        URL location = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) location.openConnection();
        connection.setRequestMethod("GET");
        // The body is always read through GZIPInputStream, whose constructor throws an IOException
        // when the bytes are not gzip; loadComments then delivers an empty list.
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.connect();

        InputStream stream = connection.getInputStream();
        try
        {
            stream = new GZIPInputStream(stream);
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = reader.readLine()) != null)
            {
                // readLine drops the line breaks, which JSON parsing does not need.
                sb.append(line);
            }
            return sb.toString();
        } finally
        {
            stream.close();
        }
    }

    /**
     * Stops comment dispatcher. Should be called from the UI thread.
     */
    public void stop()
    {
        stopped = true;
        currentUrl = null;
        // Removes posted results as well as ticks; a download still running will find stopped set
        // and be ignored.
        deliveryHandler.removeCallbacksAndMessages(null);
    }

    void deliverComments(String url, List<SequencedMessage> comments)
    {
        if (stopped)
        {
            return;
        }

        if (!TextUtils.equals(url, currentUrl))
        {
            if (ChatClient.DEBUG)
                Log.e("streamer-chat", String.format("Comments url has changed from %s to %s", url, currentUrl));

            return;
        }

        // A null or empty list leaves nothing to dispatch. nextIndex restarts from the beginning
        // of the new list.
        // A tick that pollComments queued for the old list is dropped, so no tick reads a null list.
        deliveryHandler.removeMessages(TICK);
        this.comments = comments;
        notifySongIds(this.comments);
        nextIndex = 0;
        if (this.comments != null && !this.comments.isEmpty())
        {
            // The first tick comes 100 ms after delivery.
            deliveryHandler.sendEmptyMessageDelayed(TICK, 100);
        }
    }

    /**
     * Loads comments from the given URL and schedules the messages inside matching the playback position
     * of video player to be dispatched to listeners.
     */
    public void loadUrl(final String url)
    {
        // After stop, currentUrl is null, so the same URL can be loaded again.
        if (TextUtils.equals(currentUrl, url))
        {
            // Do not reload the same URL
            return;
        }

        stopped = false;
        currentUrl = url;
        // Clears the ticks and results of an older URL; a result still on its way is rejected by
        // the URL check in deliverComments.
        deliveryHandler.removeCallbacksAndMessages(null);
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                loadComments(url);
            }
        });
    }

    /**
     * Finds comments matching the current playback postion and return them as a list.
     */
    public List<ChatMessage> pollComments(int position)
    {
        KaraokeMessage song = currentSong;

        if (comments == null || comments.isEmpty())
        {
            return Collections.emptyList();
        }

        // Starts past the end, so when every entry is at or before position, ticks have nothing
        // left to dispatch.
        nextIndex = comments.size();

        List<ChatMessage> matchedComments = new ArrayList<>(nextIndex);

        for (int i = 0; i < comments.size(); i++)
        {
            SequencedMessage sequencedComment = comments.get(i);
            if (sequencedComment.timestamp > position)
            {
                nextIndex = i;
                break;
            }

            // The last karaoke entry at or before position wins and is dispatched below, so the
            // song matches the new position.
            if (sequencedComment.message instanceof KaraokeMessage)
            {
                song = (KaraokeMessage) sequencedComment.message;
            }

            // Likes and karaoke songs are left out of the returned list; every other entry up to
            // position is returned for the caller to show at once.
            if (!(sequencedComment.message instanceof LikeMessage) && !(sequencedComment.message instanceof KaraokeMessage))
            {
                matchedComments.add(sequencedComment.message);
            }
        }

        // Dispatched even when no entry matched, in which case it is currentSong.
        dispatcher.dispatch(song); // push last known song
        deliveryHandler.removeMessages(TICK);
        // Restarts ticking from the new nextIndex even if ticking had stopped.
        deliveryHandler.sendEmptyMessageDelayed(TICK, 100);

        return matchedComments;
    }

    /**
     * Sets playback timer clock to this comment loader.
     */
    public void setClock(Clock clock)
    {
        // May be null, in which case the tick handler uses position 0.
        this.clock = clock;
    }
}
