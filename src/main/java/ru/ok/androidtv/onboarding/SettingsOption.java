package ru.ok.androidtv.onboarding;

import java.io.Serializable;

/**
 * One choice of a settings screen: its label, its value and the sound mode logged when it is
 * picked. Travels in the screen's arguments, so it is Serializable.
 */
public class SettingsOption<V extends Serializable> implements Serializable {
    public final String title;
    public final String description;
    /**
     * -1 means no icon.
     */
    public final int icon;
    public final V value;
    public final SoundMode soundMode;

    public SettingsOption(String title, String description, int icon, V value, SoundMode soundMode) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.value = value;
        this.soundMode = soundMode;
    }
}
