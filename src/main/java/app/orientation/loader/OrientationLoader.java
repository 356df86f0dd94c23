/*
 * Downloads a JSON array of orientation records over HTTP and turns it into OrientationMessage
 * objects on the thread that calls run(). The result goes back to the main thread through a static
 * main-looper Handler. download() fetches the body, parseOrientations() converts it, and run()
 * chains the two, stopping silently if either returns null. The listener is read only inside the
 * posted callback on the main thread, so setListener must be called before that callback runs or
 * the loaded list is not delivered.
 */
package app.orientation.loader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import chat.message.OrientationMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrientationLoader implements Runnable {

    /**
     * Bound to the main looper so that listener callbacks always run on the UI thread, whichever
     * thread runs the loader.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final String url;

    OrientationListener listener;
    /**
     * Holds the last parsed list so the posted callback can hand it to the listener after run()
     * has returned.
     */
    List<OrientationMessage> orientations;

    public OrientationLoader(String url) {
        this.url = url;
    }

    /**
     * Returns the body with line breaks removed, an empty string for any status other than 200 or
     * 206, or null when connecting or reading throws. An empty string then fails JSON parsing, so
     * nothing reaches the listener in that case either.
     */
    private String download() {
        HttpURLConnection connection = null;
        InputStream in = null;

        StringBuilder stringBuilder = new StringBuilder();

        try {
            URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds: 10 s to wait for data, 15 s to establish the
            // connection.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();

            int response = connection.getResponseCode();
            boolean ok = response == HttpURLConnection.HTTP_OK
                    || response == HttpURLConnection.HTTP_PARTIAL;
            if (!ok) {
                return stringBuilder.toString();
            }

            in = connection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
            String line;
            // readLine strips the line terminators, so the lines are joined directly; this does
            // not change the meaning of JSON, where newlines are only whitespace.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            return stringBuilder.toString();
        } catch (UnknownHostException e) {
            Log.e("OrientationLoader", "err", e);
        } catch (IOException e) {
            Log.e("OrientationLoader", "err", e);
        } finally {

            // Runs on success, on early return and on exception, so the connection is released on
            // every path.
            if (connection != null) {
                connection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("OrientationLoader", "error closing connection", e);
                }
            }
        }
        return null;
    }

    /**
     * Each element needs a numeric "sts" and "orientation"; a missing or non-numeric field throws,
     * and the whole list is then discarded as null instead of being returned partly filled.
     */
    private List<OrientationMessage> parseOrientations(String json) {
        List<OrientationMessage> res = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);

                long sts = jsonObject.getLong("sts");
                int rawOrientation = jsonObject.getInt("orientation");

                // Keeps only multiples of 90: 0, 90, 180, 270 and also negatives such as -90 pass,
                // because Java's % leaves no remainder for them; 45 is dropped.
                if (rawOrientation % 90 == 0) {
                    res.add(new OrientationMessage(rawOrientation, sts, false));
                }
            }
            return res;
        } catch (JSONException e) {
            Log.e("OrientationLoader", "err", e);
            return null;
        }
    }

    public void setListener(OrientationListener listener) {
        // Enforces that the listener is written on the same thread that reads it in the posted
        // callback.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("expected main thread");
        }
        this.listener = listener;
    }

    @Override
    public void run() {
        String text = download();
        if (text == null) {
            return;
        }

        orientations = parseOrientations(text);
        if (orientations == null) {
            return;
        }

        HANDLER.post(new Runnable() {
            @Override
            public void run() {

                // The listener may still be unset or may have been cleared by the time the
                // callback runs; the result is then dropped.
                if (listener == null) {
                    return;
                }

                listener.onOrientationsLoaded(orientations);
            }

        });
    }

    public interface OrientationListener {
        void onOrientationsLoaded(List<OrientationMessage> orientationMessages);
    }
}
