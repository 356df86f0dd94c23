package ru.ok.androidtv.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.VerticalGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.ok.androidtv.R;
import ru.ok.androidtv.analytics.Screen;
import ru.ok.androidtv.onboarding.BooleanSettingsFragment;
import ru.ok.androidtv.onboarding.SettingsBuilder;
import ru.ok.androidtv.onboarding.SettingsPreferences;
import ru.ok.androidtv.onboarding.SoundMode;

/** Card presenters, their autoplay previews and the autoplay-sound choice they read. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class CardsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The settings tab's autoplay-sound screen, as SettingsFragment builds it. */
    private static VerticalGridView showSoundSettings(Activity activity) {
        BooleanSettingsFragment screen = new BooleanSettingsFragment();
        new SettingsBuilder<Boolean>(activity.getString(R.string.settings_autoplay_sound), "", "", "sound_autoplay")
                .setLogPlace(Screen.autoplay_sound_settings)
                .addOption(activity.getString(R.string.settings_autoplay_sound_enable), "", true, SoundMode.sound_on)
                .addOption(activity.getString(R.string.settings_autoplay_sound_disable), "", false, SoundMode.sound_off)
                .setDefaultIndex(0)
                .applyTo(screen);
        GuidedStepFragment.add(activity.getFragmentManager(), screen, android.R.id.content);
        activity.getFragmentManager().executePendingTransactions();
        idle();
        VerticalGridView grid = screen.getGuidedActionsStylist().getActionsGridView();
        grid.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 960, 540);
        return grid;
    }

    /** Picks "Off" on the screen the way a remote does: move to the row, then press it. */
    private static void chooseSoundOff(Activity activity) {
        VerticalGridView grid = showSoundSettings(activity);
        // Rows: header, On, Off. Nothing stored yet, so the default (On) is selected.
        assertEquals(1, grid.getSelectedPosition());
        grid.setSelectedPosition(2);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        activity.getFragmentManager().executePendingTransactions();
        idle();
    }

    @Test
    public void autoplaySoundChoiceIsStoredWhereTheCardsReadIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SettingsPreferences prefs = SettingsPreferences.getInstance(activity);
        assertTrue(prefs.isSoundAutoplayEnabled(true));
        chooseSoundOff(activity);
        assertFalse(prefs.isSoundAutoplayEnabled(true));
        assertEquals(null, GuidedStepFragment.getCurrentGuidedStepFragment(activity.getFragmentManager()));
        // Opened again, the screen marks the stored choice.
        assertEquals(2, showSoundSettings(activity).getSelectedPosition());
    }
}
