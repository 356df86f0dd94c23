/*
 * Collects a settings screen's texts, preference key, default index, log screen and ordered
 * options. It then writes them into a fragment's arguments under the keys OptionsFragment reads.
 * Options keep their add order, so the default index and every stored selection refer to positions
 * in that order. Setters return this for chaining.
 */
package ru.ok.androidtv.onboarding;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

import ru.ok.androidtv.analytics.Screen;

/**
 * Builder for settings fragment
 */
public class SettingsBuilder<V extends Serializable> {
    private final String title;
    private final String description;
    private final String breadcrumb;
    private final String pref;
    private final ArrayList<SettingsOption<V>> options = new ArrayList<>();
    /**
     * Written as the "icon" argument; -1 is the no-icon value.
     */
    private int icon = -1;
    private int defaultIndex = 0;
    private Screen logPlace;

    public SettingsBuilder(String title, String description, String breadcrumb, String pref) {
        this.title = title;
        this.description = description;
        this.breadcrumb = breadcrumb;
        this.pref = pref;
    }

    public SettingsBuilder<V> setLogPlace(Screen logPlace) {
        this.logPlace = logPlace;
        return this;
    }

    public SettingsBuilder<V> addOptionWithIcon(String title, String description, int icon, V option, SoundMode soundMode) {
        this.options.add(new SettingsOption<>(title, description, icon, option, soundMode));
        return this;
    }

    public SettingsBuilder<V> addOption(String title, String description, V option, SoundMode soundMode) {
        // Passing -1 as the icon tells addOptionAction to show none.
        addOptionWithIcon(title, description, -1, option, soundMode);
        return this;
    }

    public OptionsFragment<V> applyTo(OptionsFragment<V> fragment) {
        Bundle arguments = new Bundle();
        arguments.putString("title", this.title);
        arguments.putString("description", this.description);
        arguments.putString("breadcrumb", this.breadcrumb);
        arguments.putString("pref", this.pref);
        arguments.putInt("default", this.defaultIndex);
        arguments.putInt("icon", this.icon);
        // ArrayList is Serializable, which is what OptionsFragment.getOptions casts back.
        arguments.putSerializable("options", this.options);
        // logPlace may be null, in which case clicks are logged without a screen.
        arguments.putSerializable("log_place", this.logPlace);
        fragment.setArguments(arguments);
        return fragment;
    }

    public SettingsBuilder<V> setDefaultIndex(int index) {
        this.defaultIndex = index;
        return this;
    }
}
