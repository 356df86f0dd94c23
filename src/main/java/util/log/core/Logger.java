package util.log.core;

import android.util.Log;

/**
 * Debug log of the settings code.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String message) {
        Log.d("Logger", message);
    }
}
