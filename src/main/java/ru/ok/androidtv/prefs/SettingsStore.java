/*
 * Keeps server-side settings in a private SharedPreferences file and syncs them through a
 * settings.get request. sync and refresh both send the stored marker. On success, every returned
 * key is written as a string, the new marker is saved, and each waiting listener gets
 * onSyncCompleted once and is removed. On error, each listener gets onSyncFailed and the list is
 * cleared. Readers such as ChannelCategories use getString and getBoolean.
 */
package ru.ok.androidtv.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

import ru.ok.android.sdk.b;
import ru.ok.androidtv.TVApplication;

import util.log.core.Logger;

public class SettingsStore {
    private final SharedPreferences prefs;
    /**
     * One-shot listeners: each is dropped after the next sync ends, whether it succeeds or fails.
     */
    private final List<SyncListener> listeners;

    public interface SyncListener {
        void onSyncFailed();
        void onSyncCompleted();
    }

    public SettingsStore(Context app) {
        prefs = app.getSharedPreferences("pref_pms", Context.MODE_PRIVATE);
        listeners = Collections.synchronizedList(new LinkedList<SyncListener>());
    }

    /**
     * Returns whatever the application's getSettings gives; an application that is not a
     * TVApplication throws ClassCastException.
     */
    public synchronized static SettingsStore getInstance(Context context) {
        return ((TVApplication) context.getApplicationContext()).getSettings();
    }

    private ru.ok.androidtv.api.ApiRequest createSyncRequest() {
        // The first sync, or one after resetSyncMarker, sends "0"; later syncs send the marker
        // saved by applySettings.
        String marker = prefs.getString("pref_sync_marker", "0");
        ru.ok.androidtv.api.ApiRequest req = ru.ok.androidtv.api.ApiRequest.create();
        req.setMethod("settings.get");
        req.param("marker", marker);
        req.param("version", String.valueOf(63));
        req.param("keys", "*");
        // The callback's a receives a JSONObject and applies it; its b receives an error string,
        // logs it and fails the listeners.
        req.setCallback(new b() {
            @Override
            public synchronized void a(JSONObject result) {
                applySettings(result);
            }

            @Override
            public synchronized void b(String error) {
                Logger.log("PMS E: " + error.toString());
                // Locks the store, the same monitor addListener and applySettings use, so no
                // listener is added while the list is walked and cleared.
                synchronized (SettingsStore.this) {
                    for (SyncListener listener : listeners) {
                        listener.onSyncFailed();
                    }
                    listeners.clear();
                }
            }
        });
        return req;
    }

    private void applySettings(JSONObject result) {
        synchronized (this) {
            // An empty result writes nothing but still completes the listeners below.
            if (result.length() != 0) {
                SharedPreferences.Editor e = prefs.edit();
                Iterator<String> keysItr = result.keys();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    String value = result.optString(key, null);
                    Logger.log("KEY " + key +  " value " + value);
                    // Every key is stored as a string, the marker key included.
                    if (value != null) {
                        e.putString(key, value);
                    }
                }
                // The marker is also copied to pref_sync_marker so the next request sends it.
                String newMarker = result.optString("settings.get.marker", null);
                if (newMarker != null) {
                    e.putString("pref_sync_marker", newMarker);
                }
                // apply updates the in-memory values at once and writes to disk in the background,
                // so listeners can read the new settings right away.
                e.apply();
            }
            synchronized (this) {
                Iterator<SyncListener> itr = listeners.iterator();
                while (itr.hasNext()) {
                    SyncListener listener = itr.next();
                    // Removing before the callback means each registration fires at most once.
                    itr.remove();
                    listener.onSyncCompleted();
                }
            }
        }
    }

    public synchronized void addListener(SyncListener listener) {
        listeners.add(listener);
    }

    public void sync() {
        createSyncRequest().executeAsync();
    }

    public void resetSyncMarker() {
        // The next sync then sends "0" as its marker.
        prefs.edit().putString("pref_sync_marker", "0").apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key, null);
        // Values are stored as strings: "true" in any letter case gives true, any other stored
        // text gives false, and only an absent key gives defaultValue.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void refresh() {
        // Sends the same request as sync.
        createSyncRequest().executeAsync();
    }
}
