/*
 * Maps LIVE_TV_APP, in any case, to that type with no value; any other source maps to LIVE_TV
 * carrying the source, and a null source throws.
 */
package ru.ok.androidtv.util;

import android.util.Pair;

public class LiveTvSource {

    public static Pair<String, String> resolveSource(String source){

        if (source.equalsIgnoreCase("LIVE_TV_APP")){
            return new Pair<>("LIVE_TV_APP", null);
        } else {
            return new Pair<>("LIVE_TV", source);
        }

    }
}
