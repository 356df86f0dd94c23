/*
 * A settings screen whose options hold Boolean values. It selects the option equal to the stored
 * preference and writes the chosen option's value back under the same key. If nothing is stored or
 * no option matches, it falls back to the "default" argument index.
 */
package ru.ok.androidtv.onboarding;

import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;

public class BooleanSettingsFragment extends OptionsFragment<Boolean> {

    @Override
    int getSelectedIndex() {
        // A null result means the key was never written, as distinct from a stored false.
        Boolean value = SettingsPreferences.getInstance(getActivity()).getBooleanOrNull(getPreference());
        if (value == null) {
            return getArguments().getInt("default");
        }
        ArrayList<SettingsOption<Boolean>> options = getOptions();
        for (int i = 0; i < options.size(); ++i) {
            Boolean option = options.get(i).value;
            // Calling equals on the stored value means an option whose value is null never
            // matches.
            if (value.equals(option)) {
                return i;
            }
        }
        return getArguments().getInt("default");
    }

    @Override
    void applySelection(GuidedAction action, int selected) {
        ArrayList<SettingsOption<Boolean>> options = getOptions();
        // selected is already an option index, with the header row removed by OptionsFragment.
        Boolean value = options.get(selected).value;
        SettingsPreferences.getInstance(getActivity()).putBoolean(getPreference(), value);
    }
}
