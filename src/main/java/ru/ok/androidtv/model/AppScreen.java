package ru.ok.androidtv.model;

/**
 * Two screens, fullscreen and preview, each declared with a name string.
 */
public enum AppScreen {
    TV_FULL("app_tv_fullscreen"),
    TV_PREVIEW("app_tv_preview");

    AppScreen(String name) {

    }
}
