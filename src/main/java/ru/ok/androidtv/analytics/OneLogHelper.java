/*
 * Wires the logging library to session values: initOneLog calls g_2.c with the context, then
 * passes two strings from a.k() to logSdkEvent, which chains them with an app key and an "api"
 * endpoint parsed from a.k().h() into an ApiConfig for g_2.l.
 */
package ru.ok.androidtv.analytics;

import android.content.Context;
import android.net.Uri;
import android.onelog.g_2;

import app.model.ApiConfig;

import ru.ok.android.sdk.a;

public class OneLogHelper {

    public static void initOneLog(Context context) {
        g_2.c(context);
        logSdkEvent(a.k().l(), a.k().m());
    }

    public static void logSdkEvent(String sessionKey, String sessionSecretKey) {
        String oneLogUrl = a.k().h();
        g_2.l(ApiConfig.EMPTY.withAppKey("YOUR_APP_KEY", "")
                .withSessionKey(sessionKey, sessionSecretKey)
                .withEndpoint("api", Uri.parse(oneLogUrl)));
    }

}
