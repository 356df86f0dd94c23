/*
 * Holds two mutable static settings: an enabled flag and a tag string that defaults to "api-log".
 */
package app;

public final class LogConfig {
    public static boolean enabled;

    public static String TAG = "api-log";
}
