/*
 * Sound choice attached to a settings option. On click, OptionsFragment logs its constant name.
 */
package ru.ok.androidtv.onboarding;

public enum SoundMode {
    sound_on,
    sound_off
}
