/*
 * Base guided-step screen that lists settings options read from its arguments Bundle, which
 * SettingsBuilder.applyTo fills. onCreateActions adds a disabled header row, then one action per
 * option with the current one checked. onViewCreated moves the selection to that option and
 * restyles the header text after layout. A click turns the row position into an option index, lets
 * the subclass store the value, logs the option's sound mode and pops the screen. Subclasses
 * supply getSelectedIndex and applySelection.
 */
package ru.ok.androidtv.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidedActionEditText;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.GuidedAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.ok.androidtv.R;
import ru.ok.androidtv.analytics.Screen;
import ru.ok.androidtv.analytics.StatsLogger;

public abstract class OptionsFragment<T extends Serializable> extends GuidedStepFragment {

    private static void addOptionAction(List<GuidedAction> actions, SettingsOption option, Context context, boolean isCurrent) {
        GuidedAction.Builder builder = new GuidedAction.Builder(context);
        builder.title(option.title);
        builder.description(option.description);
        builder.checkSetId(GuidedAction.NO_CHECK_SET);
        // An icon value of -1 means no icon, matching the default that SettingsBuilder.addOption
        // passes.
        if (option.icon != -1) {
            builder.icon(option.icon);
        }
        GuidedAction guidedAction = builder.build();
        guidedAction.setChecked(isCurrent);

        actions.add(guidedAction);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The header occupies position 0, so position 3 maps to option 2.
        int selected = getSelectedActionPosition() - 1;
        // The subclass stores the choice before logging and closing the screen.
        applySelection(action, selected);
        Screen screen = (Screen) getArguments().getSerializable("log_place");
        SoundMode soundMode = getOptions().get(selected).soundMode;
        // Options without a sound mode are not logged. With a log place, the click is logged
        // against that screen; otherwise it is logged alone.
        if (screen != null && soundMode != null) {
            StatsLogger.logUiClickOnScreen(screen, soundMode.name());
        } else if (soundMode != null) {
            StatsLogger.logUiClick(soundMode.name());
        }

        // Every click closes this screen through the activity's fragment back stack.
        getActivity().getFragmentManager().popBackStack();
    }

    abstract int getSelectedIndex();

    protected ArrayList<SettingsOption<T>> getOptions() {
        // An unchecked cast back to the list SettingsBuilder stored under "options".
        return (ArrayList<SettingsOption<T>>) getArguments().getSerializable("options");
    }

    protected String getPreference() {
        return getArguments().getString("pref");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        VerticalGridView verticalGridView = getGuidedActionsStylist().getActionsGridView();
        // Aligns the selected row with the grid's high edge.
        verticalGridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_HIGH_EDGE);
        // Shifts by one past the header, mirroring the index math in onGuidedActionClicked.
        setSelectedActionPosition(getSelectedIndex() + 1);
        // The listener runs on every layout change, not once. The getView check skips callbacks
        // that arrive after the fragment's view is gone.
        view.findViewById(R.id.guidedactions_root).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (getView() != null) {
                    // Child 0 is the header row added first in onCreateActions.
                    GuidedActionEditText editText = verticalGridView.getChildAt(0).findViewById(R.id.guidedactions_item_title);
                    // getDimension returns pixels, so dividing by density gives a dp value that is
                    // then applied as sp. For example, 48 px at density 2 becomes 24 sp.
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.dialog_instructions_header_text_size) / getResources().getDisplayMetrics().density);
                    // Lets a long header wrap instead of being cut to one line.
                    editText.setSingleLine(false);
                }
            }
        });
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String description = getArguments().getString("description", "");
        GuidedAction.Builder builder = new GuidedAction.Builder(getActivity());
        builder.title(title);
        builder.description(description);
        // The header cannot be clicked or focused, so only option rows at positions 1 to n react.
        builder.enabled(false);
        builder.focusable(false);
        actions.add(builder.build());
        int current = getSelectedIndex();
        ArrayList<SettingsOption<T>> options = getOptions();
        for (int j = 0; j < options.size(); ++j) {
            SettingsOption option = options.get(j);
            // Only index j equal to current is checked, so a current index outside 0..n-1 checks
            // none.
            boolean isCurrent = j == current;
            addOptionAction(actions, option, getActivity(), isCurrent);
        }
    }

    @Override
    public View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_layout, container, false);
    }

    @Override
    public int onProvideTheme() {
        return R.style.MyTheme_DialogGuidedStepFragment;
    }

    abstract void applySelection(GuidedAction action, int selected);
}
