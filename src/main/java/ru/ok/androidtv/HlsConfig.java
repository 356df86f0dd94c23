/*
 * Reads the hls.restrict.quality boolean from SettingsStore, passing false as the default.
 */
package ru.ok.androidtv;

import android.content.Context;

import ru.ok.androidtv.prefs.SettingsStore;

public class HlsConfig {
  public static boolean isHlsQualityRestricted(Context context) {
    return SettingsStore.getInstance(context).getBoolean("hls.restrict.quality", false);
  }
}
