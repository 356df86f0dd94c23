// Stand-in for the maker's SDK entry point: plain sign-in (the session keys are kept in
// SharedPreferences) and API calls made over HTTP through the project's own
// ru.ok.android.sdk.util.HttpHelper to the API base URL named by the Java system property
// "api.base.url". Callbacks run on the main looper unless a call names another one.
package ru.ok.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.util.HttpHelper;
import ru.ok.android.sdk.util.LooperUtils;

public class a {
    private static final String KEY = "session_key", SECRET = "session_secret_key", USER = "user_session",
            TOKEN = "device_token";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "sdk-request");
        t.setDaemon(true);
        return t;
    });
    private static volatile a instance;
    private volatile SharedPreferences prefs;
    private volatile String appKey = "";

    /** Sets the SDK up for the application; the keys are the ones the app is registered with. */
    public static a g(Context context, String appId, String appKey) {
        a sdk = k();
        sdk.bind(context);
        sdk.appKey = appKey;
        return sdk;
    }

    public static a k() {
        if (instance == null) {
            synchronized (a.class) {
                if (instance == null) instance = new a();
            }
        }
        return instance;
    }

    /** The API base URL ending in "/", or "" when the setting is missing (every call then fails). */
    public String h() {
        String url = System.getProperty("api.base.url", "");
        return url.isEmpty() || url.endsWith("/") ? url : url + "/";
    }

    public String l() {
        return prefs == null ? null : prefs.getString(KEY, null);
    }

    public String m() {
        return prefs == null ? null : prefs.getString(SECRET, null);
    }

    /** True when a person's account (not an anonymous guest) holds the session. */
    public boolean n(Context context) {
        bind(context);
        String key = l();
        return key != null && !key.isEmpty() && prefs.getBoolean(USER, false);
    }

    /** Starts an anonymous session: the keys that follow through z/A belong to a guest. */
    public void r(Context context) {
        bind(context);
        prefs.edit().putBoolean(USER, false).apply();
    }

    public void z(String sessionKey) {
        prefs.edit().putString(KEY, sessionKey).apply();
    }

    public void A(String sessionSecret) {
        prefs.edit().putString(SECRET, sessionSecret).apply();
    }

    /** Stores a renewed session of the same account. */
    public void x(Context context, String sessionKey, String sessionSecret) {
        bind(context);
        prefs.edit().putString(KEY, sessionKey).putString(SECRET, sessionSecret).apply();
    }

    /** Stores the session of an account that signed in on this device. */
    public void y(Context context, String sessionKey, String sessionSecret, String deviceId) {
        bind(context);
        prefs.edit().putString(KEY, sessionKey).putString(SECRET, sessionSecret).putBoolean(USER, true).apply();
    }

    /** Forgets the session. */
    public void f() {
        if (prefs != null) prefs.edit().remove(KEY).remove(SECRET).putBoolean(USER, false).apply();
    }

    /** This installation's device token, made once and kept. */
    public String j(Context context) {
        bind(context);
        String token = prefs.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(TOKEN, token).apply();
        }
        return token;
    }

    /** Checks the stored session with the server; an expired one reports PARAM_SESSION_EXPIRED. */
    public void b(b callback) {
        v("auth.touchSession", new HashMap<>(), null, callback);
    }

    public void c(b callback) {
        b(callback);
    }

    /** Blocking call: the reply text; an API error or a failed transfer throws IOException. */
    public String s(String method, Map<String, String> params, EnumSet<c_2> authTypes) throws IOException {
        String body = HttpHelper.executeRequest(form(method, params, authTypes));
        try {
            String error = errorOf(new JSONObject(body));
            if (error != null) throw new IOException(error);
        } catch (JSONException e) {
            // Not JSON: handed to the caller as it is.
        }
        return body;
    }

    public void v(String method, Map<String, String> params, EnumSet<c_2> authTypes, b callback) {
        call(method, params, authTypes, callback, Looper.getMainLooper());
    }

    /** Runs in the background; the callback comes on the main looper or, if not, on that thread. */
    public void w(String method, Map<String, String> params, EnumSet<c_2> authTypes, b callback, boolean onMainLooper) {
        call(method, params, authTypes, callback, onMainLooper ? Looper.getMainLooper() : null);
    }

    /** Runs in the background; the callback comes on the given looper (null: that thread). */
    public void t(String method, Map<String, String> params, EnumSet<c_2> authTypes, b callback, Looper looper) {
        call(method, params, authTypes, callback, looper);
    }

    private void call(String method, Map<String, String> params, EnumSet<c_2> authTypes, b callback, Looper looper) {
        Map<String, String> form = form(method, params, authTypes);
        EXECUTOR.execute(() -> {
            JSONObject reply = null;
            String error;
            try {
                String body = HttpHelper.executeRequest(form);
                reply = new JSONObject(body == null ? "" : body);
                error = errorOf(reply);
            } catch (IOException | JSONException e) {
                error = e.toString();
            }
            if (callback != null) {
                JSONObject ok = error == null ? reply : null;
                String failure = error;
                LooperUtils.runOnLooper(looper, () -> {
                    if (ok != null) callback.a(ok);
                    else callback.b(failure);
                });
            }
        });
    }

    /** An error reply carries error_code; error_msg alone is data (a step of social sign-in). */
    private static String errorOf(JSONObject reply) {
        return reply.has("error_code") ? reply.optString("error_msg", reply.toString()) : null;
    }

    private Map<String, String> form(String method, Map<String, String> params, EnumSet<c_2> authTypes) {
        TreeMap<String, String> form = new TreeMap<>(params);
        form.put("method", method);
        form.put("application_key", appKey);
        String key = l();
        if ((authTypes == null || !authTypes.contains(c_2.UNSIGNED)) && key != null && !key.isEmpty()) {
            form.put("session_key", key);
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, String> e : form.entrySet()) signed.append(e.getKey()).append('=').append(e.getValue());
            form.put("sig", md5(signed.append(m()).toString()));
        }
        return form;
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void bind(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ok_sdk_session", Context.MODE_PRIVATE);
    }
}
