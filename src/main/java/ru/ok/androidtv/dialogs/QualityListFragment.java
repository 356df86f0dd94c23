/*
 * Lets the user pick a video quality as a leanback guided step, from a list of plain numeric
 * heights such as "720" plus "Auto". onCreate copies the list and sorts it highest first with
 * qualityComparator. onCreateActions turns it into a disabled header row, one row per number with
 * a badge for the four named resolutions, and a final Auto row with id 0. selectedIndex is
 * recorded during that build and, once the view exists, is used to focus the current quality while
 * the list is hidden. A click passes the row id back as a string and pops the dialog, and onDetach
 * reports the dismissal.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.ok.androidtv.R;
import ru.ok.androidtv.util.RoundedBadgeSpan;

public class QualityListFragment extends GuidedStepFragment {

    /**
     * Unsorted list from the arguments; after onCreate only its size is used.
     */
    private ArrayList<String> qualities;
    /**
     * Highest first, the order in which the rows are built.
     */
    private ArrayList<String> sortedQualities;
    /**
     * Shares its callback type with QualityMapFragment, but here the reported value is a bare
     * number.
     */
    private QualityMapFragment.QualityListener listener;
    private String currentQuality;
    /**
     * Row position of the current quality, counted from the header at 0; stays 0 if no row
     * matches.
     */
    private int selectedIndex = 0;

    /**
     * Every entry other than "Auto" must parse as an int, because both the sort and onCreateActions call
     * Integer.parseInt on it.
     */
    public static QualityListFragment newInstance(ArrayList<String> qualities, String currentQuality) {
        QualityListFragment fragment = new QualityListFragment();

        Bundle args = new Bundle();
        args.putStringArrayList("qualities", qualities);
        args.putString("current", currentQuality);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Only 720, 1080, 1440 and 2160 get a badge text, which is why onCreateActions sends only these four here;
     * any other value would get an empty badge. Example: 1440 gives "1440p QHD".
     */
    private GuidedAction createQualityAction(int quality) {
        // Stays empty for any value not covered by the switch.
        String label = "";
        switch (quality) {
            case 720:
                label = "HD";
                break;
            case 1080:
                label = "FHD";
                break;
            case 1440:
                label = "QHD";
                break;
            case 2160:
                label = "4K";
                break;
        }
        // Example: 1080 gives "1080p", a space, then an "FHD" badge drawn in orange with white
        // text.
        CharSequence actionTitle = buildLabel(String.valueOf(quality) + "p", label, getResources().getColor(R.color.orange), Color.WHITE);
        // The id is the numeric quality, which onGuidedActionClicked turns back into the reported
        // string.
        return new GuidedAction.Builder(getActivity())
                .id(quality)
                .title(actionTitle)
                .build();
    }

    private SpannableStringBuilder buildLabel(CharSequence firstLabel, CharSequence secondLabel,
                                              int bgColor, int textColor) {
        // Only the second label is styled, with a rounded badge span built from bgColor and
        // textColor plus a black foreground span over the same range. The first label stays plain,
        // and a single space joins the two.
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
        // Sends the int form of action.getId() as a string with no "p" suffix, unlike
        // QualityMapFragment, which sends labels such as "720p".
        listener.onQualitySelected(String.valueOf((int)action.getId()));
        // Runs after the listener, so the report comes before the dialog is removed.
        getFragmentManager().popBackStack();
    }

    public void setListener(QualityMapFragment.QualityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These empty defaults remain only when there are no arguments.
        qualities = new ArrayList<>();
        sortedQualities = new ArrayList<>();
        if (getArguments() != null) {
            qualities = getArguments().getStringArrayList("qualities");
            sortedQualities = new ArrayList<>(qualities);
            // Sorts a copy, so qualities keeps the caller's order.
            Collections.sort(sortedQualities, qualityComparator);
            this.currentQuality = getArguments().getString("current", "");
        }
        // GuidedStepFragment builds its actions inside super.onCreate through onCreateActions, so
        // the lists and currentQuality are filled in before it.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Fires on every detach, whether or not a quality was chosen.
        if (listener != null) listener.onDismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets an initial position of at most 2, which the posted focus request below then
        // overrides; for example, a list of one quality gives position 1.
        setSelectedActionPosition(Math.min(qualities.size(), 2));

        // The list stays invisible until the current quality has taken focus
        final androidx.leanback.widget.BaseGridView widget = getGuidedActionsStylist().getActionsGridView();
        // Hidden and unscrollable so the jump to the current quality is not seen.
        widget.setAlpha(0f);
        widget.setScrollEnabled(false);
        // Posted so the rows are laid out before findViewByPosition looks one up.
        widget.post(new Runnable() {
            @Override
            public void run() {
                // Moves focus to the row at selectedIndex. Example: sorted ["1080", "720", "Auto"]
                // with current "720" gives rows header, 1080p, 720p, Auto, so selectedIndex is 2.
                widget.requestChildFocus(widget.getLayoutManager().findViewByPosition(selectedIndex), widget.getLayoutManager().getFocusedChild());
                // The list becomes visible 600 ms after the focus change; scrolling stays
                // disabled.
                widget.postDelayed(() -> widget.setAlpha(1f), 600);
            }
        });
        final VerticalGridView gridView = getGuidedActionsStylist().getActionsGridView();
        // Keeps the rows aligned to the top instead of centring the focused row.
        gridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_HIGH_EDGE);
        View rootLayout = view.findViewById(R.id.guidedactions_root);
        // This listener is never removed, so the header size and wrap are reapplied on every
        // layout change of the root.
        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                View view = getView();
                if (view != null) {
                    // Child 0 is the header row added first in onCreateActions, and its title view must be a
                    // GuidedActionEditText for this cast.
                    View actionView = gridView.getChildAt(0);
                    GuidedActionEditText et = actionView
                            .findViewById(R.id.guidedactions_item_title);
                    // The pixel dimension divided by density is applied as sp; 48 px at density
                    // 2.0 gives 24 sp.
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
        // Header row with no id set, disabled and not focusable, at position 0.
        actions.add(new GuidedAction.Builder(getActivity())
                .title(getString(R.string.choose_quality))
                .focusable(false)
                .enabled(false)
                .build());
        for (int i = 0; i < sortedQualities.size(); i++) {
            // Auto is skipped here wherever it sorted and is always added last, below the loop.
            if (sortedQualities.get(i).equalsIgnoreCase("Auto")) {
                continue;
            }
            GuidedAction action;
            final String qualityLabel = sortedQualities.get(i) + "p";
            // Any other non-numeric entry makes parseInt throw NumberFormatException.
            int quality = Integer.parseInt(sortedQualities.get(i));
            switch (quality) {
                case 720:
                case 1080:
                case 1440:
                case 2160:
                    action = createQualityAction(quality);
                    if (currentQuality.equalsIgnoreCase(sortedQualities.get(i))) {
                        // actions.size() before the add is the position the new row will take.
                        selectedIndex = actions.size();
                    }
                    actions.add(action);
                    break;
                default:
                    // Other heights, such as 480, get a plain "480p" title with no badge.
                    action = new GuidedAction.Builder(getActivity())
                            .id(quality)
                            .title(qualityLabel)
                            .build();
                    if (currentQuality.equalsIgnoreCase(sortedQualities.get(i))) {
                        selectedIndex = actions.size();
                    }
                    actions.add(action);
                    break;
            }
        }
        // Added even when "Auto" is not in the list.
        GuidedAction action = new GuidedAction.Builder(getActivity())
                .id(0)
                .title("Auto")
                .build();
        if (currentQuality.equalsIgnoreCase("Auto")) {
            selectedIndex = actions.size();
        }
        actions.add(action);
    }

    @Override
    public View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Draws a background layer behind the dialog from opacity_layout.
        return inflater.inflate(R.layout.opacity_layout, container, false);
    }

    @Override
    public int onProvideTheme() {
        return R.style.MyTheme_DialogGuidedStepFragment;
    }

    // Orders qualities from highest to lowest; "Auto" counts as 0
    public static final Comparator<String> qualityComparator = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            // Rejects nulls explicitly, with a message that shows both values.
            if (o1 == null || o2 == null) {
                throw new NullPointerException("o1 =" + o1 + ", o2 = " + o2);
            }
            // "Auto" becomes 0 on either side, so it sorts after every positive height.
            if (o1.equalsIgnoreCase("Auto")) {
                o1 = "0";
            }
            if (o2.equalsIgnoreCase("Auto")) {
                o2 = "0";
            }

            // The comparison is reversed: the smaller number returns 1 and goes later. For
            // example, "720" against "1080" gives 1, so 1080 comes first; equal numbers give 0.
            if(Integer.parseInt(o1) < Integer.parseInt(o2)) return 1;
            return Integer.parseInt(o1) == Integer.parseInt(o2) ? 0 : -1;
        }
    };


}
