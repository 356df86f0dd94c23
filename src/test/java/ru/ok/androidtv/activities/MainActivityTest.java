/*
 * Robolectric tests that launch MainActivity on a landscape TV configuration and drive it with
 * remote keys sent through the window's view root. The app talks to a local ApiServer that each
 * test starts. Before each test, start() publishes the server's URL through the api.base.url
 * system property and rebuilds WorkManager from its initializer provider; stop() shuts the server
 * down after each test. Helpers find the browse fragment and its current page by the shared
 * "OkBrowseFragment" tag, and read the rail's labels from the panel view. Started activities are
 * checked by popping Robolectric's record of them. Replies arrive from background threads, so
 * tests poll conditions while advancing the main looper.
 */
package ru.ok.androidtv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import app.animation.MainBrowseFragment;
import app.animation.TabView;
import ru.ok.android.sdk.c_2;
import ru.ok.androidtv.R;
import ru.ok.androidtv.api.ApiRequest;
import ru.ok.androidtv.dialogs.ErrorFragment;
import ru.ok.androidtv.dialogs.LoginCodeFragment;
import ru.ok.androidtv.fragments.LiveFragment;
import ru.ok.androidtv.fragments.SettingsFragment;
import ru.ok.androidtv.fragments.SportFragment;
import ru.ok.androidtv.fragments.TopFragment;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.model.VideoChannel;
import ru.ok.androidtv.onboarding.SettingsPreferences;
import ru.ok.androidtv.pages.ChannelFragment;
import ru.ok.androidtv.pages.LoadingFragment;
import ru.ok.androidtv.pages.SplashFragment;
import ru.ok.androidtv.playback.PlaybackActivity;
import server.api.ApiServer;

/** The app's start and its main screen, driven with the remote's keys against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class MainActivityTest {
    /**
     * Key codes named for the remote's buttons, so a press sequence reads as the path the focus
     * takes.
     */
    private static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT,
            UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN,
            ENTER = KeyEvent.KEYCODE_DPAD_CENTER, BACK = KeyEvent.KEYCODE_BACK;

    /**
     * A fresh server for every test, so data changed by one test, such as a confirmed code, does
     * not carry over.
     */
    private ApiServer server;
    private Context app;

    @Before
    public void start() throws Exception {
        server = ApiServer.start(0);
        // Set before any activity is built, so requests made during launch already go to this
        // test's server.
        System.setProperty("api.base.url", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // The platform starts the manifest's providers with the app; Robolectric leaves that to
        // the test, and keeps WorkManager's instance from the class's earlier tests.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManagerImpl.setDelegate(null);
        // Both static references are cleared first, so the initializer builds a new instance for
        // this test's application instead of finding the earlier one.
        Robolectric.setupContentProvider(WorkManagerInitializer.class, "ru.ok.androidtv.workmanager-init");
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void idle() {
        // Advances the main looper's clock by 20 ms and runs every message due in that span,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds of wall time and fails the test instead of looping forever.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            // Each round runs 20 ms of looper time, then sleeps 10 ms of real time so HTTP threads
            // can post their results to the main thread.
            Thread.sleep(10);
        }
    }

    /** Signs in on the server by a confirmed code and keeps the session as the app does. */
    private void signIn() throws Exception {
        String code = call("auth.getCode", "deviceId", "tv").getString("code");
        // The code is confirmed on the server before auth.checkCode is called, so the check finds
        // a confirmed code and returns the session keys.
        server.confirmCode(code);
        JSONObject session = call("auth.checkCode", "code", code);
        ru.ok.android.sdk.a.k().y(app, session.getString("session_key"), session.getString("session_secret_key"), "tv");
    }

    private static JSONObject call(String method, String... params) throws Exception {
        ApiRequest request = ApiRequest.create().setMethod(method).setAuthType(c_2.UNSIGNED);
        // Parameters come as name, value pairs: params[0] is a name and params[1] its value, and
        // so on. For example, call("auth.checkCode", "code", code) sets a single parameter; an odd
        // count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < params.length; i += 2) request.param(params[i], params[i + 1]);
        // execute's result is passed to JSONObject(String), so it is the raw response body.
        return new JSONObject(request.execute());
    }

    private MainActivity launch(Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so its views are
        // laid out before the focus is given.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The window manager gives the new window the focus, which keys need.
        ((ShadowViewRootImpl) Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        idle();
        return activity;
    }

    private MainActivity home() throws InterruptedException {
        // Accepting the policy first keeps the first-run privacy dialog off the main screen;
        // privacyDialogShowsOnTheFirstRunOnly leaves it unaccepted.
        SettingsPreferences.getInstance(app).acceptPrivacyPolicy();
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        // The browse fragment appears some time after launch, so both its presence and its
        // visibility are polled.
        waitFor(() -> browse(activity) != null && browse(activity).isVisible());
        return activity;
    }

    /** Presses remote keys, each through the window as the device's input does. */
    private static void press(Activity activity, int... keys) {
        for (int key : keys) {
            View decor = activity.getWindow().getDecorView();
            // A full down/up pair is sent for each key, because a center press acts as a click on
            // the up event.
            decor.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            decor.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            // Long enough for the rail's animations.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    private static View focus(Activity activity) {
        // Returns the focused leaf view, or null when nothing in the window holds the focus.
        return activity.getWindow().getDecorView().findFocus();
    }

    private static String focusedTab(Activity activity) {
        View focus = focus(activity);
        // Null whenever the focus is not on a rail tab, for example while a page's card holds it,
        // so asserting a label also asserts that the rail has the focus.
        return focus instanceof TabView ? ((TabView) focus).getLabel() : null;
    }

    private static MainBrowseFragment browse(MainActivity activity) {
        // Looked up in the activity's fragment manager; page() uses the same tag one level down.
        return (MainBrowseFragment) activity.getSupportFragmentManager().findFragmentByTag("OkBrowseFragment");
    }

    private static Fragment page(MainActivity activity) {
        // The current page sits under the same tag, but in the browse fragment's child manager.
        return browse(activity).getChildFragmentManager().findFragmentByTag("OkBrowseFragment");
    }

    private static List<String> tabs(MainActivity activity) {
        ViewGroup panel = activity.findViewById(R.id.panel);
        List<String> labels = new ArrayList<>();
        // Labels come in child order, which is the rail's top-to-bottom order; every child of the
        // panel is cast to TabView.
        for (int i = 0; i < panel.getChildCount(); i++) labels.add(((TabView) panel.getChildAt(i)).getLabel());
        return labels;
    }

    private Intent started(Class<?> type) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call checks
        // the next start, and checking one start twice fails at assertNotNull.
        Intent intent = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void homeShowsTheRailAndTopRowsAndKeysOpenAChannelAVideoAndAnotherTab() throws Exception {
        signIn();
        MainActivity activity = home();
        // Signed in, the rail has My videos and no Sign in tab.
        assertEquals(List.of("Top", "Live", "Channels", "Sport", "My videos", "Settings"), tabs(activity));
        TopFragment top = (TopFragment) page(activity);
        // The Top page fills its rows from the server, so the test waits until all five are in
        // before reading the third row's header.
        waitFor(() -> top.getAdapter().size() == 5);
        assertEquals("Top of the week", ((ListRow) top.getAdapter().get(2)).getHeaderItem().getName());
        // The banner row has the focus: its first banner is a channel.
        press(activity, ENTER);
        assertEquals("1003", ((VideoChannel) started(ChannelVideosActivity.class).getParcelableExtra("channel")).getId());
        // Down moves from the banner row to the next row, whose first card is video 2005; enter
        // starts playback with it in the "video" extra.
        press(activity, DOWN, ENTER);
        assertEquals(2005, ((Video) started(PlaybackActivity.class).getParcelableExtra("video")).id);
        // Left opens the rail on the current tab; down and enter pick the next one.
        press(activity, LEFT);
        assertEquals("Top", focusedTab(activity));
        press(activity, DOWN);
        assertEquals("Live", focusedTab(activity));
        press(activity, ENTER);
        assertTrue(page(activity) instanceof LiveFragment);
        // Picking a tab replaces the page and also hands the focus into the new page's view.
        assertTrue(((ViewGroup) page(activity).getView()).hasFocus());
    }

    @Test
    public void backOnTheTopTabAsksBeforeExitingAndOnlyYesExits() throws Exception {
        signIn();
        MainActivity activity = home();
        waitFor(() -> ((TopFragment) page(activity)).getAdapter().size() == 5);
        // The first back from a page only moves the focus to the rail, on the current tab; the
        // second back, from the rail, opens the exit question.
        press(activity, BACK);
        assertEquals("Top", focusedTab(activity));
        press(activity, BACK);
        assertEquals(getString(R.string.exit_text), GuidedStepFragment.getCurrentGuidedStepFragment(activity.getFragmentManager()).getActions().get(0).getTitle());
        // Down and enter pick the second action, which closes the question but leaves the activity
        // running; back and enter then pick the first action, which finishes it.
        press(activity, DOWN, ENTER);
        assertNull(GuidedStepFragment.getCurrentGuidedStepFragment(activity.getFragmentManager()));
        assertFalse(activity.isFinishing());
        press(activity, BACK, ENTER);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void overlayShownTwiceIsAddedOnceAndHides() throws Exception {
        MainActivity activity = home();
        // The second show must add nothing. A single hide must then leave android.R.id.content
        // without any fragment.
        activity.setOverlayVisible(true);
        idle();
        activity.setOverlayVisible(true);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LoadingFragment);
        activity.setOverlayVisible(false);
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void privacyDialogShowsOnTheFirstRunOnly() throws Exception {
        // The privacy policy is not accepted here, so the first launch shows the welcome dialog,
        // and its positive button accepts the policy.
        MainActivity first = launch(new Intent(app, MainActivity.class));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(getString(R.string.welcome_message_other), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The first activity is finished so only the second launch is on screen; it must show no
        // dialog, so the shown count stays at one.
        first.finish();
        launch(new Intent(app, MainActivity.class));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void offlineStartShowsTheErrorScreenWhoseRetrySignsInOnceOnline() throws Exception {
        SettingsPreferences.getInstance(app).acceptPrivacyPolicy();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The active network becomes a disconnected Wi-Fi info; the original info is kept so it
        // can be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ErrorFragment);
        // Retry while still offline keeps the error screen and asks the server nothing.
        press(activity, ENTER);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ErrorFragment);
        assertNull(ru.ok.android.sdk.a.k().l());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // A second of looper time lets work queued after the network is restored run before retry
        // is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        press(activity, ENTER);
        waitFor(() -> browse(activity) != null && browse(activity).isVisible());
        assertNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
        assertNotNull(ru.ok.android.sdk.a.k().l());
        // This test never signs in, so the rail starts with the Sign in tab.
        assertEquals("Sign in", tabs(activity).get(0));
    }

    @Test
    public void recommendedVideoExtraPlaysThatVideoAfterTheSplash() throws Exception {
        SettingsPreferences.getInstance(app).acceptPrivacyPolicy();
        // The extra holds video id 2001 as a long; with it, the splash is shown first and the
        // browse fragment stays hidden.
        MainActivity activity = launch(new Intent(app, MainActivity.class).putExtra(MainActivity.recommendedVideoExtra, 2001L));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("SplashFragment") != null);
        assertFalse(browse(activity).isVisible());
        // The video is fetched meanwhile, but waits for the splash clip to end.
        Thread.sleep(500);
        idle();
        // peekNextStartedActivity does not remove the intent, so started() can still read it
        // below.
        assertNull(shadowOf((android.app.Application) app).peekNextStartedActivity());
        ShadowVideoView clip = shadowOf((VideoView) activity.findViewById(R.id.splash_video));
        assertEquals(SplashFragment.SPLASH_VIDEO_URI.toString(), clip.getVideoURIString());
        // The clip's fixed number is the app's splash resource (public.xml pins it).
        int clipId = Integer.parseInt(SplashFragment.SPLASH_VIDEO_URI.getLastPathSegment());
        assertEquals("raw/splash", app.getResources().getResourceTypeName(clipId) + "/" + app.getResources().getResourceEntryName(clipId));
        // Robolectric's VideoView does not play media, so the clip's end is signalled by calling
        // its completion listener by hand with a null player.
        clip.getOnCompletionListener().onCompletion(null);
        waitFor(() -> shadowOf((android.app.Application) app).peekNextStartedActivity() != null);
        assertEquals(2001, ((Video) started(PlaybackActivity.class).getParcelableExtra("video")).id);
    }

    @Test
    public void settingsShowTheProfileAndTheSoundChoiceAndLogoutSignsOut() throws Exception {
        signIn();
        MainActivity activity = home();
        // From the rail on Top, five downs pass Live, Channels, Sport and My videos and land on
        // Settings, the sixth tab in the signed-in order.
        press(activity, LEFT, DOWN, DOWN, DOWN, DOWN, DOWN, ENTER);
        SettingsFragment settings = (SettingsFragment) page(activity);
        // The page is ready when its single row is bound and the focus sits on a card that has a
        // tvName view, which is the profile card.
        waitFor(() -> settings.getAdapter().size() == 1 && focus(activity).findViewById(R.id.tvName) != null);
        assertEquals("Anna Sokolova", ((TextView) focus(activity).findViewById(R.id.tvName)).getText().toString());
        // The next card chooses the previews' sound: on, as it starts, or off.
        press(activity, RIGHT, ENTER);
        assertNotNull(GuidedStepFragment.getCurrentGuidedStepFragment(activity.getFragmentManager()));
        press(activity, DOWN, ENTER);
        assertFalse(SettingsPreferences.getInstance(app).isSoundAutoplayEnabled(true));
        // The profile card signs out, on Yes.
        press(activity, LEFT, ENTER, ENTER);
        waitFor(() -> tabs(activity).get(0).equals("Sign in"));
        assertFalse(ru.ok.android.sdk.a.k().n(app));
        assertFalse(tabs(activity).contains("My videos"));
        VerticalGridView rows = settings.getVerticalGridView();
        // After signing out, the first row's content holds three cards.
        assertEquals(3, ((RecyclerView) rows.getChildAt(0).findViewById(R.id.row_content)).getAdapter().getItemCount());
    }

    @Test
    public void loginTabsCodeDialogSignsInAndTheMyVideosTabAppears() throws Exception {
        MainActivity activity = home();
        // Without a session, the rail starts with Sign in and has no My videos tab.
        assertEquals(List.of("Sign in", "Top", "Live", "Channels", "Sport", "Settings"), tabs(activity));
        press(activity, RIGHT, ENTER);
        LoginCodeFragment dialog = (LoginCodeFragment) activity.getSupportFragmentManager().findFragmentByTag("EnterOkFragment");
        TextView code = activity.findViewById(R.id.code_text);
        // The code is shown only after the server replies, so the text is polled until it is
        // non-empty, and then that exact code is confirmed on the server.
        waitFor(() -> code.getText().length() > 0);
        server.confirmCode(code.getText().toString());
        // Looper time is advanced so that delayed checks posted by the dialog come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> tabs(activity).contains("My videos"));
        assertEquals(List.of("Top", "Live", "Channels", "Sport", "My videos", "Settings"), tabs(activity));
        assertTrue(ru.ok.android.sdk.a.k().n(app));
        // On success the dialog is removed and the Top page is shown again.
        assertFalse(dialog.isAdded());
        assertTrue(page(activity) instanceof TopFragment);
    }

    @Test
    public void sportTabListsTheSportChannelsLessTheBlacklistAndShowsTheFocusedOnesVideos() throws Exception {
        signIn();
        MainActivity activity = home();
        // Three downs from Top land on Sport, the fourth tab.
        press(activity, LEFT, DOWN, DOWN, DOWN, ENTER);
        SportFragment sport = (SportFragment) page(activity);
        RecyclerView list = sport.getView().findViewById(R.id.channels_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // One more idle lets the list lay out its children before the test reads them.
        idle();
        // Morning News is tagged sport too, but the settings' blacklist keeps it out.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Stadium TV", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertTrue(list.getChildAt(0).hasFocus());
        ChannelFragment videos = (ChannelFragment) sport.getChildFragmentManager().findFragmentByTag("ChannelVideosFragment");
        // The videos of the focused channel load in a child fragment; its channel argument must be
        // that focused channel, 1005.
        waitFor(() -> videos.getAdapter() != null && videos.getAdapter().size() > 0);
        assertEquals("1005", ((VideoChannel) videos.getArguments().getParcelable("channel")).getId());
    }

    private String getString(int id) {
        return app.getString(id);
    }
}
