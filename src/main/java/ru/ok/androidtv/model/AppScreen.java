package ru.ok.androidtv.model;

/**
 * Two screens, fullscreen and preview, each declared with a name string.
 */
public enum AppScreen {
    TV_FULL("app_tv_fullscreen"),
    TV_PREVIEW("app_tv_preview");

    private final String name;

    AppScreen(String name) {
        this.name = name;
    }

    /**
     * The name string, as the stats events log it.
     */
    @Override
    public String toString() {
        return name;
    }
}
