/*
 * Signs the app into a server session through API requests, either anonymously with device data or
 * with a social provider's auth code. When the server answers a social login with a
 * registration_token error, the code finishes registration and continues as a normal login. The
 * social and registration paths both end in onSessionEstablished, which stores the session, starts
 * the session timer and refreshes settings. On those paths onSuccess runs only after SettingsStore
 * reports that the sync completed or failed. The class also builds the combined device id and the
 * Google sign-in client.
 */
package ru.ok.androidtv.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

import ru.ok.android.sdk.b;
import ru.ok.android.sdk.c_2;
import ru.ok.androidtv.R;
import ru.ok.androidtv.TVApplication;
import ru.ok.androidtv.analytics.OneLogHelper;
import ru.ok.androidtv.analytics.StatsLogger;
import ru.ok.androidtv.api.ApiRequest;
import ru.ok.androidtv.auth.GoogleSignInHelper;
import ru.ok.androidtv.prefs.SettingsStore;

public class AuthUtils {

    public static final String TAG = "k";

    /**
     * This finishes sign-up with the token returned by a failed social login, then continues as a
     * normal login. Errors here are logged, shown as a toast and reported to onFailure.
     */
    private static ApiRequest createRegistrationRequest(final TVApplication application,
                                                        String regToken, final Runnable onSuccess, final Runnable onFailure) {

        final ApiRequest request = ApiRequest.create();
        request.setAuthType(c_2.UNSIGNED);
        request.setMethod("registerV2.finishRegistration");
        // The token is the error_data of a social login answer whose error_field is
        // registration_token.
        request.param("registration_token", regToken);
        request.param("deviceId", getDeviceId(application));
        request.param("redirect_uri", "https://oauth-redirect.googleusercontent.com/r/YOUR_PROJECT_ID");
        request.setCallback(new b() {

            @Override
            public void a(JSONObject jsonObject) {
                // Takes the same path as a successful social login, so a newly registered user
                // gets the same session setup and settings refresh.
                onSessionEstablished(application, jsonObject.optString("session_key"),
                        jsonObject.optString("session_secret_key"), getDeviceId(application), onSuccess, onFailure);
            }

            @Override
            public void b(String error) {

                Log.e(TAG, "onError: " + error);
                Toast.makeText(application, R.string.error_registr_with_social, Toast.LENGTH_LONG).show();
                onFailure.run();
            }

        });

        return request;
    }

    /**
     * Builds the same request and callbacks as loginAnonymouslyAsync and differs only in running
     * it with executeOnLooper instead of executeAsync.
     */
    public static void loginAnonymously(Context context, Runnable onSuccess) {
        createAnonymousLoginRequest(context, onSuccess).executeOnLooper();
    }

    public static void loginAnonymouslyAsync(Context context, Runnable onSuccess) {
        createAnonymousLoginRequest(context, onSuccess).executeAsync();
    }

    /**
     * On a response, the session keys are saved and onSuccess runs with no settings refresh; an
     * error is only logged, and onSuccess never runs.
     */
    private static ApiRequest createAnonymousLoginRequest(final Context context, final Runnable onSuccess) {

        ApiRequest request = ApiRequest.create();
        request.setMethod("auth.anonymLogin");
        request.param("session_data", buildSessionData(context));
        request.setAuthType(c_2.UNSIGNED);
        request.setCallback(new b() {

            @Override
            public void a(JSONObject jsonObject) {

                com.orhanobut.logger.Logger.d("S: anonymous session received");
                saveSession(jsonObject.optString("session_key"),
                        jsonObject.optString("session_secret_key"), context, onSuccess);

            }



            @Override
            public void b(String error) {
                com.orhanobut.logger.Logger.d("error " + error);
            }
        });
        return request;
    }

    /**
     * Puts the keys into the shared SDK session object and records them for logging, then runs
     * onSuccess if one was given. Unlike onSessionEstablished, it does not reset the sync marker,
     * start the timer or refresh settings.
     */
    private static void saveSession(String sessionKey, String sessionSecretKey, Context context, Runnable onSuccess) {

        ru.ok.android.sdk.a session = ru.ok.android.sdk.a.k();
        session.r(context);
        session.A(sessionSecretKey);
        session.z(sessionKey);
        OneLogHelper.logSdkEvent(sessionKey, sessionSecretKey);

        if (onSuccess != null) {
            onSuccess.run();
        }
    }

    /**
     * Builds the session_data JSON by hand; for example, a device id of 123_abc gives
     * {"version":"1", "device_id":"123_abc"}.
     */
    public static String buildSessionData(Context context) {

        StringBuilder sessionData = new StringBuilder();
        sessionData.append("{");
        sessionData.append("\"version\":\"1\",");
        sessionData.append(" \"device_id\":\"");
        sessionData.append(getDeviceId(context));
        sessionData.append("\"}");

        return sessionData.toString();
    }

    /**
     * Adds a new listener to the shared store on every call and returns that store so the caller
     * can start a sync or a refresh. onSuccess runs whether the sync completes or fails.
     */
    private static SettingsStore addSyncListener(Context context, final Runnable onSuccess) {

        SettingsStore.getInstance(context).addListener(new SettingsStore.SyncListener() {
            @Override
            public void onSyncCompleted() {
                if (onSuccess != null) {

                    onSuccess.run();
                }
            }

            @Override
            public void onSyncFailed() {

                if (onSuccess != null) {

                    onSuccess.run();
                }
            }
        });
        return SettingsStore.getInstance(context);
    }

    /**
     * Joins the telephony device id and the secure ANDROID_ID with an underscore. If there is no
     * telephony service or the permission check throws, the first part stays empty, giving for
     * example _abc123; a null device id yields the text null before the underscore.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            Log.d("ok_android_sdk", e.getMessage(), e);
        }
        return deviceId + "_" + Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns null when Play services are unavailable, so callers must check the result. The
     * client is auto-managed by the activity, and connection failures are only logged.
     */
    public static GoogleApiClient createGoogleSignInClient(FragmentActivity activity) {
        if(isGoogleServicesAvailable(activity)) {
            GoogleSignInOptions gso = GoogleSignInHelper.createSignInOptions();
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
            builder.enableAutoManage(activity, connectionResult -> {
                Log.e("Google login error", "showGoogleLoginFragment: " + connectionResult);
            });
            builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
            return builder.build();
        }
        return null;
    }

    /**
     * Any status other than SUCCESS logs the service's error text and reports false.
     */
    public static boolean isGoogleServicesAvailable(Context context) {
        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        int statusCode = instance.isGooglePlayServicesAvailable(context);
        // 0 means Google Play services are available
        if (statusCode == ConnectionResult.SUCCESS) {
            return true;
        }
        Log.e("Google services", "showGoogleLoginFragment: " + instance.getErrorString(statusCode));
        return false;
    }

    private static ApiRequest createSocialLoginRequest(final TVApplication application, String socialProviderName,
                                                       String authCode, final Runnable onSuccess, final Runnable onFailure) {

        ApiRequest request = ApiRequest.create();
        request.setAuthType(c_2.UNSIGNED);
        request.setMethod("auth.loginBySocialConnection");
        request.param("social_provider", socialProviderName);
        request.param("code", authCode);
        request.param("deviceId", getDeviceId(application));
        request.setCallback(new b() {
            @Override
            public void a(JSONObject jsonObject) {

                // The server can report an error inside a normal JSON answer. A registration_token
                // error starts registration with error_data as the token, any other error goes to
                // the error override below, and an answer without error_msg establishes the
                // session.
                if (jsonObject.has("error_msg")) {

                    if (jsonObject.optString("error_field", "").equalsIgnoreCase("registration_token")) {

                        createRegistrationRequest(application,jsonObject.optString("error_data"),
                                onSuccess, onFailure).executeAsync();
                    } else {
                        // Routes the embedded error through this callback's own error override, so
                        // the logging, toast and onFailure stay in one place.
                        b(jsonObject.optString("error_msg"));
                    }
                } else {
                    onSessionEstablished(application, jsonObject.optString("session_key"),
                            jsonObject.optString("session_secret_key"), getDeviceId(application),
                            onSuccess, onFailure);
                }
            }

            @Override
            public void b(String error) {

                Log.e(TAG, "onError: " + error);
                StatsLogger.logAppError(StatsLogger.Product.COLLECTOR, error);

                // SOCIAL_LOGIN_DISABLED anywhere in the error text selects a dedicated message;
                // every other error shows the generic registration message.
                int messageResId = error.contains("SOCIAL_LOGIN_DISABLED") ?
                    R.string.error_social_login_disabled : R.string.error_registr_with_social;
                Toast.makeText(application, messageResId, Toast.LENGTH_LONG).show();
                onFailure.run();
            }
        });
        return request;
    }

    /**
     * Steps run in this order: reset the settings sync marker, store the session together with the
     * device id, start the session timer, then refresh settings. onSuccess is passed only to the
     * refresh, so it waits for the sync listener.
     */
    public static void onSessionEstablished(final TVApplication application, String sessionKey,
                                            String sessionSecretKey, String deviceId,
                                            final Runnable onSuccess, final Runnable onFailure) {

        SettingsStore.getInstance(application).resetSyncMarker();
        ru.ok.android.sdk.a.k().y(application, sessionKey, sessionSecretKey, deviceId);
        application.startSessionTimer();
        refreshSettings(application, onSuccess);
    }

    /**
     * Runs the request with executeInBackground; the outcome arrives through the callbacks built
     * in createSocialLoginRequest.
     */
    public static void loginWithSocialConnection(final TVApplication application, String socialProviderName,
                                                 String authCode, final Runnable onSuccess, final Runnable onFailure) {

        createSocialLoginRequest(application, socialProviderName, authCode,
                onSuccess, onFailure).executeInBackground();
    }

    /**
     * This uses sync(), while refreshSettings uses refresh(). Both run the callback on success
     * or error.
     */
    public static void syncSettings(Context context, Runnable callback) {

        addSyncListener(context, callback).sync();
    }

    public static void refreshSettings(Context context, Runnable callback) {
        addSyncListener(context, callback).refresh();
    }

    /**
     * Stores and logs the session keys read from the JSON. Unlike saveSession, it runs no
     * callback, and it ends with a flush for the collector product id.
     */
    public static void storeSession(Context context, JSONObject jsonObject) {
        ru.ok.android.sdk.a.k().x(context,
                jsonObject.optString("session_key"), jsonObject.optString("session_secret_key"));
        OneLogHelper.logSdkEvent(jsonObject.optString("session_key"),
                jsonObject.optString("session_secret_key"));
        android.onelog.g_2.f(StatsLogger.Product.COLLECTOR.getProductId()).flush();
    }
}
