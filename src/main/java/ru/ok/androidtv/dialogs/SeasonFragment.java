/*
 * Lets the user pick one season or all seasons as a leanback guided step. onCreate reads the
 * season list and the current season from the arguments. onCreateActions builds a disabled header,
 * an all-seasons row and one row per season whose id is its list index. A click hands the matching
 * list entry, or null for all seasons, to the SeasonListener, then pops the dialog.
 */
package ru.ok.androidtv.dialogs;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidedActionEditText;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.List;

import ru.ok.androidtv.R;

/*
 * Choice season dialog
 *
 */

public class SeasonFragment extends GuidedStepFragment {
    /**
     * Row ids index into this list, so it must keep the order it had when the rows were built.
     */
    private ArrayList<String> seasons;
    private SeasonListener listener;
    /**
     * Compared case-insensitively with each entry.
     */
    private String currentSeason;
    /**
     * Row position of the current season; stays 0 when no entry matches.
     */
    private int selectedIndex = 0;

    public interface SeasonListener {
        /**
         * Receives null when all seasons is chosen.
         */
        void onSeasonSelected(String season);
    }

    public static SeasonFragment newInstance(ArrayList<String> seasons, String currentSeason) {
        SeasonFragment fragment = new SeasonFragment();

        Bundle args = new Bundle();
        args.putStringArrayList("seasons", seasons);
        args.putString("current", currentSeason);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        if (action.getId() == -1) {
            listener.onSeasonSelected(null);
        } else {
            // The id is the list index, so the reported value is the entry itself, not the
            // numbered title shown.
            listener.onSeasonSelected(seasons.get((int) action.getId()));
        }

        // Runs after the listener, so the report comes before the dialog is removed.
        getFragmentManager().popBackStack();
    }

    public void setListener(SeasonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        seasons = new ArrayList<>();
        if (getArguments() != null) {
            seasons = getArguments().getStringArrayList("seasons");
            this.currentSeason = getArguments().getString("current", "");
        }
        // The base class builds its actions inside super.onCreate through onCreateActions, so
        // seasons and currentSeason are set first.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // selectedIndex was filled by onCreateActions during onCreate.
        setSelectedActionPosition(selectedIndex);
        final VerticalGridView gridView = getGuidedActionsStylist().getActionsGridView();
        gridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_HIGH_EDGE);
        View rootLayout = view.findViewById(R.id.guidedactions_root);
        // Never removed, so each layout change of the root reapplies the header size and wrap.
        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                View view = getView();
                if (view != null) {
                    View actionView = gridView.getChildAt(0);
                    GuidedActionEditText et = actionView
                            .findViewById(R.id.guidedactions_item_title);
                    // Pixels divided by density, applied as sp; 48 px at density 2.0 gives 24 sp.
                    et.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
                            .getDimension(R.dimen.dialog_instructions_header_text_size) /
                            getResources().getDisplayMetrics().density);
                    et.setSingleLine(false);
                }
            }
        });

    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity())
                .title(getString(R.string.choose_season))
                .focusable(false)
                .enabled(false)
                .build());

        GuidedAction action;

        // Id -1 marks the all-seasons row, which onGuidedActionClicked turns into null.
        action = new GuidedAction.Builder(getActivity())
                .id(-1)
                .title(getString(R.string.all_seasons))
                .build();

        actions.add(action);

        for (int i = 0; i < seasons.size(); i++) {
            // Titles number the seasons from 1 by position, whatever the entry text is; index 0
            // gets "1" followed by the season string.
            action = new GuidedAction.Builder(getActivity())
                    .id(i)
                    .title((i+1) + " " + getString(R.string.season))
                    .build();

            if (seasons.get(i).equalsIgnoreCase(currentSeason)) {
                // The header is row 0 and all seasons is row 1, so entry i sits at i + 2. For
                // example, a match at index 1 gives 3; if several entries match, the last one
                // wins.
                selectedIndex = i + 2;
            }

            actions.add(action);
        }
    }

    @Override
    public View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Draws a background layer behind the dialog from opacity_layout.
        return inflater.inflate(R.layout.opacity_layout, container, false);
    }

    @Override
    public int onProvideTheme() {
        // Supplies the dialog theme for this guided step.
        return R.style.MyTheme_DialogGuidedStepFragment;
    }
}
