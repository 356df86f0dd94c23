/*
 * Turns a millisecond duration into mm:ss below one hour and hh:mm:ss from one hour on, formatted
 * in the default locale.
 */
package ru.ok.androidtv.util;

import java.util.Locale;

public class DurationFormatter {

    public static String formatDuration(long duration) {

        try {
            long seconds = (duration / 1000) % 60;
            long minutes = (duration / (60 * 1000)) % 60;
            long hours = (duration / (3600 * 1000)) % 24;

            // For example, 125000 ms gives 02:05 and 3725000 ms gives 01:02:05.
            return duration < 3600 * 1000 ?
                String.format(Locale.getDefault(),"%02d:%02d", minutes, seconds) :
                String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        } catch (Exception e) {

            return "";
        }
    }
}
