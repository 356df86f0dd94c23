/*
 * Sets up process-wide state when the application starts: a static context, an RxJava error
 * handler, SDK init, a log adapter, OneLog, Fresco and the two settings stores exposed by
 * getSettings and getOnboarding. It also owns a main-thread Handler and a runnable. After
 * startSessionTimer, the runnable sends a device login request one minute later, hands the
 * returned session keys on, then repeats every 400 seconds.
 */
package ru.ok.androidtv;

import android.app.Application;
import android.content.Context;
import android.onelog.g_2;
import android.os.Handler;
import android.util.Log;

import com.my.target.common.d_2;

import com.orhanobut.logger.Logger;

import io.reactivex.exceptions.UndeliverableException;

import org.json.JSONObject;

import ru.ok.androidtv.analytics.OneLogHelper;
import ru.ok.androidtv.analytics.StatsLogger;
import ru.ok.androidtv.api.ApiRequest;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.onboarding.SettingsPreferences;
import ru.ok.androidtv.prefs.SettingsStore;
import ru.ok.androidtv.util.AuthUtils;

public class TVApplication extends Application {

    /**
     * Assigned in onCreate and null before it; volatile so other threads see the write.
     */
    private static volatile Context appContext;
    private SettingsStore settings;
    private SettingsPreferences onboarding;

    private Handler handler;
    private Runnable sessionRunnable;

    public static Context getAppContext() {
        return appContext;
    }

    private void setupErrorHandler() {
        // Only UndeliverableException errors reach Logger.d; every other error is ignored here.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(error -> {
            if (error instanceof UndeliverableException) {
                Logger.d(error.toString());
            }
        });
    }

    public SettingsStore getSettings() {
        return settings;
    }

    public SettingsPreferences getOnboarding() {
        return onboarding;
    }

    public void startSessionTimer() {
        // Clearing all pending callbacks first restarts the wait instead of stacking timers: calls
        // at 0 s and 30 s give one run at 90 s.
        handler.removeCallbacksAndMessages(null);
        Log.d("AppTag", "startSessionHandler() called");
        handler.postDelayed(sessionRunnable, 60 * 1000);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        setupErrorHandler();

        ru.ok.android.sdk.a.g(this, "YOUR_APP_ID", "YOUR_APP_KEY");

        Logger.addLogAdapter(new com.orhanobut.logger.AndroidLogAdapter());

        OneLogHelper.initOneLog(getApplicationContext());

        handler = new Handler();
        sessionRunnable = new Runnable() {
            @Override
            public void run() {
                ApiRequest request = VideoApi.buildDeviceLoginRequest(
                        AuthUtils.getDeviceId(getApplicationContext()),
                        ru.ok.android.sdk.a.k().j(getApplicationContext()));
                request.setCallback(new ru.ok.android.sdk.b() {
                    @Override
                    public void a(JSONObject response) {
                        // Both keys go to a.k().x, then to OneLogHelper, then flush() is called on
                        // g_2.f for the COLLECTOR product id.
                        ru.ok.android.sdk.a.k().x(getApplicationContext(), response.optString("session_key"), response.optString("session_secret_key"));
                        OneLogHelper.logSdkEvent(response.optString("session_key"), response.optString("session_secret_key"));
                        g_2.f(StatsLogger.Product.COLLECTOR.getProductId()).flush();
                    }

                    // Failures are dropped; the rescheduled run below tries again.
                    @Override
                    public void b(String error) {
                    }
                });
                request.executeAsync();
                // Posted right after executeAsync, whatever the callback's outcome, so runs repeat
                // every 400 s until startSessionTimer clears and restarts the cycle.
                handler.postDelayed(this, 400 * 1000);
            }
        };

        com.facebook.drawee.backends.pipeline.Fresco.initialize(this);
        d_2.b(this);

        settings = new SettingsStore(this);
        onboarding = new SettingsPreferences(this);
    }
}
