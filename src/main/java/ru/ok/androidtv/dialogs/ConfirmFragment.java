/*
 * Shows a yes/no question as a leanback guided step. newInstance stores the title and description
 * in the arguments, and onCreateActions turns them into a disabled header row followed by two
 * choice rows. A click tells the listener which choice was made, then pops the back stack. Once
 * the layout is first measured, the header title is enlarged and allowed to wrap. The listener is
 * held only in a field, not in the arguments, so the caller sets it after newInstance.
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

import java.util.List;

import ru.ok.androidtv.R;

/*
 * Confirm dialog
 *
 */

public class ConfirmFragment extends GuidedStepFragment {
    /**
     * Receives the outcome of each click handled by onGuidedActionClicked.
     */
    private ConfirmListener listener;

    /**
     * Exactly one of the two methods is called per click, and the dialog is popped right after,
     * whatever the listener does.
     */
    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * The keys "title" and "description" must match the reads in onCreateActions.
     */
    public static ConfirmFragment newInstance(String title, String desc) {
        ConfirmFragment fragment = new ConfirmFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("description", desc);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Only id 2 confirms. Every other id counts as cancel, which in practice is the no row
        // with id 3, since the header is disabled.
        if (2 == action.getId()) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
        // Runs after the listener, so the callback sees the dialog still on the back stack before
        // this removes the top entry.
        getActivity().getFragmentManager().popBackStack();
    }

    /**
     * Must be set before any row is picked, since onGuidedActionClicked calls it directly.
     */
    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Adds nothing to the base behaviour.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final VerticalGridView gridView = getGuidedActionsStylist().getActionsGridView();
        // WINDOW_ALIGN_HIGH_EDGE keeps the rows pinned to the top of the list instead of centring
        // the focused row.
        gridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_HIGH_EDGE);
        View rootLayout = view.findViewById(R.id.guidedactions_root);
        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // getView is null once the view is gone; then nothing changes and the listener
                // stays registered.
                View view = getView();
                if (view != null) {
                    // Child 0 is the header row, which onCreateActions adds first.
                    View actionView = gridView.getChildAt(0);
                    GuidedActionEditText et = actionView
                            .findViewById(R.id.guidedactions_item_title);
                    // getDimension returns pixels, so dividing by density gives a dp value that is
                    // applied as sp; for example, 48 px at density 2.0 gives 24 sp.
                    et.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
                            .getDimension(R.dimen.dialog_instructions_header_text_size) /
                            getResources().getDisplayMetrics().density);
                    // Lets a long title wrap instead of being cut to one line.
                    et.setSingleLine(false);
                    // Removes itself, so the size and wrap are applied once and not on every later
                    // layout pass.
                    view.findViewById(R.id.guidedactions_root).removeOnLayoutChangeListener(this);
                }
            }
        });

    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        // The "" default also covers a description that was stored as null.
        String description = getArguments().getString("description", "");
        // Row 1 holds the title and description. Rows 2 and 3 are yes and no, matching the checks
        // in onGuidedActionClicked.
        GuidedAction action = new GuidedAction.Builder(getActivity())
                .id(1)
                .title(title)
                .description(description)
                .enabled(false)
                .focusable(false)
                .build();
        actions.add(action);

        action = new GuidedAction.Builder()
                .id(2)
                .title(getString(R.string.dialog_yes))
                .build();
        actions.add(action);

        action = new GuidedAction.Builder()
                .id(3)
                .title(getString(R.string.dialog_no))
                .build();
        actions.add(action);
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
