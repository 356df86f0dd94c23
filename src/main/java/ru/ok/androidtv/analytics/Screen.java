/*
 * Names UI screens; logUiClickOnScreen sends a constant's name() as the ui_click place.
 */
package ru.ok.androidtv.analytics;

public enum Screen {
    login_screen,
    profile,
    tab_live,
    search,
    tab_my_vids,
    lives_by_category,
    my_videos,
    tab_main,
    channel_vids,
    live_player,
    replay_player,
    autoplay_sound_settings
}
