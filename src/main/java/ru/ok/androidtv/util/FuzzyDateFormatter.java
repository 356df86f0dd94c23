/*
 * Turns a timestamp into a localized plural phrase counting how long ago it was. It has a general
 * variant and a second variant that uses the _live plural resources. Both pass the argument to
 * setTimeInMillis, take whole seconds elapsed up to now, and pick one unit by fixed thresholds:
 * seconds, minutes, hours, days, weeks, 4-week months and 12-month years.
 */
package ru.ok.androidtv.util;

import android.content.Context;
import android.content.res.Resources;

import java.util.Calendar;

import ru.ok.androidtv.R;

public class FuzzyDateFormatter {

    public static String formatRelativeTime(Context ctx, long gmtSeconds) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(gmtSeconds);

        int localTimeInSeconds = (int) (Calendar.getInstance().getTime().getTime()/1000);
        int postTimeSeconds = (int) (c.getTime().getTime()/1000);

        // A timestamp in the future gives a negative difference, which falls into the seconds
        // branch.
        int difference = localTimeInSeconds - postTimeSeconds;

        Resources resources = ctx.getResources();

        if (difference < 60) {
            // The same count selects the plural form and fills the format argument.
            return resources.getQuantityString(R.plurals.fuzzydatetime__seconds_ago_full, difference, Integer.valueOf(difference));
        } else if (difference < 60*60) {
            difference /= 60;
            return resources.getQuantityString(R.plurals.fuzzydatetime__minutes_ago_full, difference,Integer.valueOf(difference));
        } else if (difference < 60*60*24) {
            difference /= 60*60;
            return resources.getQuantityString(R.plurals.fuzzydatetime__hours_ago_full, difference, Integer.valueOf(difference));
        } else if (difference < 60*60*24*7){
            difference /= 60*60*24;
            return resources.getQuantityString(R.plurals.fuzzydatetime__days_ago_full, difference, Integer.valueOf(difference));
        } else if (difference < 60*60*24*7*4){
            difference /= 60*60*24*7;
            return resources.getQuantityString(R.plurals.fuzzydatetime__weeks_ago_full, difference, Integer.valueOf(difference));
        } else if (difference < 60*60*24*7*4*12){
            difference /= 60*60*24*7*4;
            return resources.getQuantityString(R.plurals.fuzzydatetime__month_ago_full, difference, Integer.valueOf(difference));
        } else {
            // For example, 400 days is 34,560,000 s, which gives 14 months and then 14 / 12 = 1
            // year.
            difference /= 60*60*24*7*4;
            difference /= 12;
            return resources.getQuantityString(R.plurals.fuzzydatetime__years_ago, difference, Integer.valueOf(difference));
        }
    }

    /**
     * Uses the same thresholds and arithmetic as formatRelativeTime with only the resources
     * changed, so any change to a branch there must be repeated here.
     */
    public static String formatRelativeLiveTime(Context ctx, long gmtSeconds) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(gmtSeconds);

        int localTimeInSeconds = (int) (Calendar.getInstance().getTime().getTime()/1000);
        int postTimeSeconds = (int) (c.getTime().getTime()/1000);

        int difference = localTimeInSeconds - postTimeSeconds;

        Resources resources = ctx.getResources();

        if (difference < 60) {
            return resources.getQuantityString(R.plurals.fuzzydatetime__seconds_ago_live_full, difference, Integer.valueOf(difference));
        } else if (difference < 60*60) {
            difference /= 60;
            return resources.getQuantityString(R.plurals.fuzzydatetime__minutes_ago_live_full, difference,Integer.valueOf(difference));
        } else if (difference < 60*60*24) {
            difference /= 60*60;
            return resources.getQuantityString(R.plurals.fuzzydatetime__hours_ago_live_full, difference, Integer.valueOf(difference));
        } else if (difference < 60*60*24*7){
            difference /= 60*60*24;
            return resources.getQuantityString(R.plurals.fuzzydatetime__days_ago_live_full, difference, Integer.valueOf(difference));
        } else if (difference < 60*60*24*7*4){
            difference /= 60*60*24*7;
            return resources.getQuantityString(R.plurals.fuzzydatetime__weeks_ago_live_full, difference, Integer.valueOf(difference));
        } else if (difference < 60*60*24*7*4*12){
            difference /= 60*60*24*7*4;
            return resources.getQuantityString(R.plurals.fuzzydatetime__month_ago_live_full, difference, Integer.valueOf(difference));
        } else {
            difference /= 60*60*24*7*4;
            difference /= 12;
            return resources.getQuantityString(R.plurals.fuzzydatetime__years_ago_live, difference, Integer.valueOf(difference));
        }
    }
}
