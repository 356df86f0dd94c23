/*
 * Opens each leanback guided-step dialog on a TV-sized activity, clicks its rows by adapter
 * position, and checks the callbacks gathered in one shared list. show adds the dialog and drains
 * the fragment transaction and the main looper. It then measures and lays out the actions grid at
 * 960x540 so rows have view holders that click can find. click drains the transaction and the
 * looper again, so callbacks and any pop land before the asserts. The error test instead uses a
 * support FragmentActivity with the Leanback theme and switches the shadow network state between
 * two clicks.
 */
package ru.ok.androidtv.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.VerticalGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import ru.ok.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class DialogsTest {
    /**
     * Every listener appends here and each test compares the whole list, so the order of callbacks
     * is part of what is checked; JUnit builds a fresh instance, and so an empty list, for each
     * test.
     */
    private final List<String> calls = new ArrayList<>();
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * Shared by both quality tests; a pick records the quality and then "dismiss", so the expected
     * lists show the choice reported before the dismissal.
     */
    private final QualityMapFragment.QualityListener qualityListener = new QualityMapFragment.QualityListener() {
        @Override
        public void onQualitySelected(String quality) {
            calls.add(quality);
        }

        @Override
        public void onDismiss() {
            calls.add("dismiss");
        }
    };

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VerticalGridView show(GuidedStepFragment dialog) {
        GuidedStepFragment.add(activity.getFragmentManager(), dialog, android.R.id.content);
        activity.getFragmentManager().executePendingTransactions();
        idle();
        VerticalGridView grid = dialog.getGuidedActionsStylist().getActionsGridView();
        grid.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 960, 540);
        return grid;
    }

    private void click(VerticalGridView grid, int position) {
        // Positions count the header as row 0, as the row comments in the tests spell out.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        activity.getFragmentManager().executePendingTransactions();
        idle();
    }

    @Test
    public void confirmCallsConfirmOnYesAndCancelOnNo() {
        ConfirmFragment.ConfirmListener listener = new ConfirmFragment.ConfirmListener() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
        // Two fresh dialogs: row 1 must call onConfirm and row 2 onCancel. Finding no current
        // guided step afterwards shows the clicks closed them.
        for (int row : new int[]{1, 2}) {
            ConfirmFragment dialog = ConfirmFragment.newInstance("Leave?", null);
            dialog.setListener(listener);
            click(show(dialog), row);
        }
        assertEquals(Arrays.asList("confirm", "cancel"), calls);
        assertEquals(null, GuidedStepFragment.getCurrentGuidedStepFragment(activity.getFragmentManager()));
    }

    @Test
    public void seasonMarksTheCurrentSeasonAndReportsTheClickedOne() {
        // The current season is given as "S2" yet position 3 is the s2 row (header 0, all seasons
        // 1, s1 2), so the test expects the match to ignore case.
        SeasonFragment dialog = SeasonFragment.newInstance(new ArrayList<>(Arrays.asList("s1", "s2", "s3")), "S2");
        dialog.setListener(calls::add);
        VerticalGridView grid = show(dialog);
        // Rows: header, all seasons, s1, s2, s3.
        assertEquals(3, dialog.getSelectedActionPosition());
        click(grid, 4);
        assertEquals(Arrays.asList("s3"), calls);
    }

    @Test
    public void liveQualitiesAreListedAndTheChoiceReported() {
        // The input order is Auto, 360, 1080, 720, but the rows run 1080, 720, 360, Auto. That
        // gives 5 rows with the header, and row 2 is 720, whose title starts with "720p".
        QualityListFragment dialog = QualityListFragment.newInstance(
                new ArrayList<>(Arrays.asList("Auto", "360", "1080", "720")), "720");
        dialog.setListener(qualityListener);
        VerticalGridView grid = show(dialog);
        // Rows: header, 1080, 720, 360, Auto.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertTrue(dialog.getActions().get(2).getTitle().toString().startsWith("720p"));
        click(grid, 2);
        assertEquals(Arrays.asList("720", "dismiss"), calls);
    }

    @Test
    public void recordedQualitiesAreListedAndTheChoiceReported() {
        HashMap<String, String> qualities = new HashMap<>();
        qualities.put("360p", "url360");
        qualities.put("1080p", "url1080");
        // HashMap order is not fixed, yet 1080p must come before 360p, so the current 360p sits at
        // position 2 and position 1 reports 1080p.
        QualityMapFragment dialog = QualityMapFragment.newInstance(qualities, "360p");
        dialog.setListener(qualityListener);
        VerticalGridView grid = show(dialog);
        // Rows: header, 1080p, 360p.
        assertEquals(2, dialog.getSelectedActionPosition());
        click(grid, 1);
        assertEquals(Arrays.asList("1080p", "dismiss"), calls);

        // Without a listener the dialog still closes.
        QualityMapFragment bare = QualityMapFragment.newInstance(qualities, "360p");
        show(bare);
        activity.getFragmentManager().popBackStackImmediate();
        assertEquals(null, GuidedStepFragment.getCurrentGuidedStepFragment(activity.getFragmentManager()));
    }

    @Test
    public void errorRetryRunsTheActionOnceTheNetworkIsBack() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set on the not yet created activity so that setup builds its views with it.
        controller.get().setTheme(R.style.Theme_Leanback);
        FragmentActivity host = controller.setup().get();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null active network means offline: the first click on retry must run nothing, and the
        // dialog stays open.
        network.setActiveNetworkInfo(null);
        ErrorFragment.show(host.getSupportFragmentManager(), android.R.id.content, () -> calls.add("retry"));
        idle();
        View retry = host.findViewById(R.id.button);
        retry.performClick();
        idle();
        assertEquals(Arrays.asList(), calls);
        // Once a connected Wi-Fi network is reported, the same button runs the action once and the
        // fragment leaves android.R.id.content.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        retry.performClick();
        idle();
        assertEquals(Arrays.asList("retry"), calls);
        assertEquals(null, host.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }
}
