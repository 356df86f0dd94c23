/*
 * Lets the user pick a video quality as a leanback guided step, from a map keyed by labels such as
 * "720p". onCreate reads the map and the current label from the arguments. onCreateActions adds a
 * disabled header and then one row per known key, always from 2160p down to 360p, gives each a
 * fixed negative id and records the current row's position in selectedIndex. A click maps the id
 * back to a label, logs it to StatsLogger and passes it to the QualityListener, then pops the
 * dialog; onDetach reports the dismissal. Only the map's keys are read here.
 */
package ru.ok.androidtv.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidedActionEditText;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.GuidedAction;

import java.util.HashMap;
import java.util.List;

import ru.ok.androidtv.R;
import ru.ok.androidtv.analytics.StatsLogger;
import ru.ok.androidtv.util.RoundedBadgeSpan;

/*
 * Choice quality dialog
 *
 */

public class QualityMapFragment extends GuidedStepFragment {
    /**
     * Checked only with containsKey; keys outside the six known labels get no row.
     */
    private HashMap<String, String> qualities;
    private QualityListener listener;
    private String currentQuality;
    /**
     * Position of the current quality's row, counting the header as 0; stays 0 when nothing
     * matches.
     */
    private int selectedIndex = 0;

    /**
     * Also used by QualityListFragment, which reports bare numbers where this dialog reports
     * labels such as "1080p".
     */
    public interface QualityListener {
        /**
         * Receives the label of the chosen row.
         */
        void onQualitySelected(String quality);
        /**
         * Called from onDetach, whether or not a row was chosen.
         */
        void onDismiss();
    }

    /**
     * The map goes in as a Serializable, which onCreate casts back to a HashMap.
     */
    public static QualityMapFragment newInstance(HashMap<String, String> qualities, String currentQuality) {
        QualityMapFragment fragment = new QualityMapFragment();

        Bundle args = new Bundle();
        args.putSerializable("qualities", qualities);
        args.putString("current", currentQuality);
        fragment.setArguments(args);

        return fragment;
    }

    private SpannableStringBuilder buildLabel(CharSequence firstLabel, CharSequence secondLabel,
                                              int bgColor, int textColor) {
        // Only the second label is styled, with a rounded badge span built from bgColor and
        // textColor plus a black foreground span over it. The first label stays plain, and a
        // single space joins the two.
        SpannableString firstCs = new SpannableString(firstLabel);
        SpannableString secondCs = new SpannableString(secondLabel);
        secondCs.setSpan(new RoundedBadgeSpan(bgColor, textColor), 0, secondCs.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondCs.setSpan(new ForegroundColorSpan(Color.BLACK), 0, secondCs.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(firstCs);
        ssb.append(" ");
        ssb.append(secondCs);
        return ssb;
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The row numbers are not in resolution order: -1 is 720p, -2 480p, -3 360p, -4 1080p, -5
        // 1440p and -6 2160p. They must match the values passed to id(...) in onCreateActions. Any other value
        // logs and reports nothing, but the back stack is still popped.
        switch ((int) action.getId()) {
            case -1:
                // Each case logs its own name to StatsLogger before the listener receives the
                // label.
                StatsLogger.logQuality("hd");
                listener.onQualitySelected("720p");
                break;
            case -2:
                StatsLogger.logQuality("medium");
                listener.onQualitySelected("480p");
                break;
            case -3:
                StatsLogger.logQuality("low");
                listener.onQualitySelected("360p");
                break;
            case -4:
                StatsLogger.logQuality("fullhd");
                listener.onQualitySelected("1080p");
                break;
            case -5:
                StatsLogger.logQuality("quadhd");
                listener.onQualitySelected("1440p");
                break;
            case -6:
                StatsLogger.logQuality("ultrahd");
                listener.onQualitySelected("2160p");
                break;
        }

        // Popped even when the id matched no case.
        getFragmentManager().popBackStack();
    }

    public void setListener(QualityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        qualities = new HashMap<>();
        if (getArguments() != null) {
            // Unchecked cast back to the HashMap that newInstance stored.
            qualities = (HashMap<String, String>)getArguments().getSerializable("qualities");
            this.currentQuality = getArguments().getString("current", "");
        }
        // GuidedStepFragment builds its actions inside super.onCreate through onCreateActions, so
        // the map and currentQuality are set first.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) listener.onDismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // selectedIndex was already set by onCreateActions during onCreate.
        setSelectedActionPosition(selectedIndex);
        final VerticalGridView gridView = getGuidedActionsStylist().getActionsGridView();
        // Keeps the rows aligned to the top instead of centring the focused row.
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
                    // Child 0 is the header row from onCreateActions.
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
                .title(getString(R.string.choose_quality))
                .focusable(false)
                .enabled(false)
                .build());

        // Rows follow this fixed order, not the map's iteration order.
        if (qualities.containsKey("2160p")) {
            GuidedAction action;
            // The badge text is fixed here, while the main label comes from the string resources.
            CharSequence actionTitle = buildLabel(getString(R.string.quality_2160), "4K", getResources().getColor(R.color.orange), Color.WHITE);
            action = new GuidedAction.Builder(getActivity())
                    .id(-6)
                    .title(actionTitle)
                    .build();
            if (currentQuality.equalsIgnoreCase("2160p")) {
                // actions.size() before the add is the new row's position. Example: keys 1080p and
                // 480p with current "480p" give header 0, 1080p at 1 and 480p at 2, so
                // selectedIndex is 2.
                selectedIndex = actions.size();
            }

            actions.add(action);
        }

        if (qualities.containsKey("1440p")) {
            GuidedAction action;

            CharSequence actionTitle = buildLabel(getString(R.string.quality_1440), "QHD", getResources().getColor(R.color.orange), Color.WHITE);
            action = new GuidedAction.Builder(getActivity())
                    .id(-5)
                    .title(actionTitle)
                    .build();
            if (currentQuality.equalsIgnoreCase("1440p")) {
                selectedIndex = actions.size();
            }

            actions.add(action);
        }

        if (qualities.containsKey("1080p")) {
            GuidedAction action;
            CharSequence actionTitle = buildLabel(getString(R.string.quality_1080), "FHD", getResources().getColor(R.color.orange), Color.WHITE);
            action = new GuidedAction.Builder(getActivity())
                    .id(-4)
                    .title(actionTitle)
                    .build();
            if (currentQuality.equalsIgnoreCase("1080p")) {
                selectedIndex = actions.size();
            }

            actions.add(action);
        }

        if (qualities.containsKey("720p")) {
            GuidedAction action;

            CharSequence actionTitle = buildLabel(getString(R.string.quality_720), "HD", getResources().getColor(R.color.orange), Color.WHITE);
            action = new GuidedAction.Builder(getActivity())
                    .id(-1)
                    .title(actionTitle)
                    .build();
            if (currentQuality.equalsIgnoreCase("720p")) {
                selectedIndex = actions.size();
            }

            actions.add(action);
        }

        // 480p and 360p get plain titles with no badge.
        if (qualities.containsKey("480p")) {
            GuidedAction action;

            action = new GuidedAction.Builder(getActivity())
                    .id(-2)
                    .title(getString(R.string.quality_480))
                    .build();
            if (currentQuality.equalsIgnoreCase("480p")) {
                selectedIndex = actions.size();
            }

            actions.add(action);
        }

        if (qualities.containsKey("360p")) {
            GuidedAction action;

            action = new GuidedAction.Builder(getActivity())
                    .id(-3)
                    .title(getString(R.string.quality_360))
                    .build();
            if (currentQuality.equalsIgnoreCase("360p")) {
                selectedIndex = actions.size();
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
