/*
 * Tests the code-login dialog against a local ApiServer, whose base URL goes into the api.base.url
 * property before the activity and dialog are created. Each test first waits for a code to show,
 * then drives the server (confirm, expire) and moves the main looper's clock so the dialog's
 * polling fires. await and poll mix looper idling with real sleeps because the requests are
 * answered off the main thread. The last test drives LoginPresenterImpl directly, with no dialog,
 * through the Google sign-in result.
 */
package ru.ok.androidtv.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ru.ok.androidtv.R;
import ru.ok.androidtv.login.GoogleSignInAnswer;
import ru.ok.androidtv.login.LoginPresenterImpl;
import ru.ok.androidtv.login.LoginView;
import server.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class LoginCodeFragmentTest {
    private ApiServer server;
    private ActivityController<FragmentActivity> controller;
    private boolean exited;

    @Before
    public void open() throws Exception {
        // Port 0 lets the server take any free port; its real URL is read back through baseUrl().
        server = ApiServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
        ru.ok.android.sdk.a.k().f();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        LoginCodeFragment dialog = new LoginCodeFragment();
        dialog.setOnExitListener(() -> exited = true);
        // The first test looks this tag up to check that the dialog removed itself after sign-in.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, dialog, "EnterOkFragment").commitNow();
    }

    @After
    public void close() {
        server.stop();
    }

    /**
     * Waits up to 10 s of real time; each turn idles the main looper so responses posted from
     * other threads run, then sleeps 10 ms. It fails with "timed out" past the deadline.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets the polling interval pass and the requests it starts come back. */
    private static void poll() throws InterruptedException {
        // 4 s of looper time passes at once, then 500 ms of real time with idling lets the started
        // requests answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Scans every broadcast the application has sent in this test for the login-state action.
     */
    private static boolean announced() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> LoginPresenterImpl.ACTION_LOGIN_STATE_CHANGED.equals(i.getAction()));
    }

    private String shownCode() {
        return ((TextView) controller.get().findViewById(R.id.code_text)).getText().toString();
    }

    @Test
    public void signsInOnceTheCodeIsConfirmedAndPausesPollingWhileStopped() throws Exception {
        await(() -> !shownCode().isEmpty());
        String code = shownCode();
        // One poll before the code is confirmed must not close the dialog.
        poll();
        assertFalse(exited);

        // The code is confirmed while the activity is stopped; a poll in that state must not sign
        // in, which shows polling pauses on stop.
        controller.pause().stop();
        server.confirmCode(code);
        poll();
        assertFalse(ru.ok.android.sdk.a.k().n(RuntimeEnvironment.getApplication()));

        // After resume the next poll sees the confirmation: the dialog exits, the session exists,
        // the state change is broadcast and the fragment is gone.
        controller.start().resume();
        poll();
        await(() -> exited);
        assertTrue(ru.ok.android.sdk.a.k().n(RuntimeEnvironment.getApplication()));
        assertTrue(announced());
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("EnterOkFragment"));
    }

    @Test
    public void anExpiredCodeShowsTheErrorAndANewCode() throws Exception {
        await(() -> !shownCode().isEmpty());
        String code = shownCode();
        // After the codes expire, a poll must bring a different code and the expired-code toast,
        // without closing the dialog.
        server.expireCodes();
        poll();
        await(() -> !shownCode().equals(code));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.enter_code_expired),
                ShadowToast.getTextOfLatestToast());
        assertFalse(exited);
    }

    @Test
    public void googleSignInTradesTheAccountCodeForASession() throws Exception {
        LoginPresenterImpl presenter = new LoginPresenterImpl();
        // An empty LoginView suffices because the test checks the session and the broadcast, not
        // the view.
        presenter.attachView(new LoginView() { });
        presenter.onActivityResult(LoginPresenterImpl.RC_GOOGLE_SIGN_IN, Activity.RESULT_OK,
                GoogleSignInAnswer.withServerAuthCode("google-code"));
        await(() -> ru.ok.android.sdk.a.k().n(RuntimeEnvironment.getApplication()) && announced());
    }
}
