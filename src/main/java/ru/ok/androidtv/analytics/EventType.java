/*
 * Enumerates names of app lifecycle and user action events.
 */
package ru.ok.androidtv.analytics;

public enum EventType {
    ok,
    login_click,
    google_login_click,
    not_now_click,
    action_play,
    app_start,
    app_exit,
    thumb_up,
    thumb_down,
    watch_later
}
