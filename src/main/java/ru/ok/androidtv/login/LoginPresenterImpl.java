/*
 * Runs the code sign-in loop on the main thread. requestCode fetches a code and hands it to the
 * view, and resumeCodeCheck then posts checkCode through one Handler. Each checkCode answer does
 * one of three things: it schedules the next check, replaces an expired code with a new one, or
 * stores the session and calls onSignedIn. The fields code, checking and destroyed are read by
 * every late reply to decide whether it still acts. application is set only in attachView, so a
 * view must be attached before the first request. Google sign-in starts from the attached fragment
 * and comes back through onActivityResult.
 */
package ru.ok.androidtv.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

import ru.ok.android.sdk.b;
import ru.ok.android.sdk.c_2;
import ru.ok.androidtv.R;
import ru.ok.androidtv.TVApplication;
import ru.ok.androidtv.api.ApiRequest;
import ru.ok.androidtv.util.AuthUtils;

/**
 * Sign-in by code: auth.getCode gives a code that the person confirms on another device, and
 * auth.checkCode, asked every few seconds, answers with the session once that has happened. The
 * session is stored, the app is told that the login state changed (a broadcast of
 * ACTION_LOGIN_STATE_CHANGED within the app) and the view is closed.
 */
public class LoginPresenterImpl implements LoginPresenter {

    public static final String ACTION_LOGIN_STATE_CHANGED = "ru.ok.androidtv.LOGIN_STATE_CHANGED";

    /**
     * Request code matched in onActivityResult; results arriving with any other request code are
     * ignored there.
     */
    public static final int RC_GOOGLE_SIGN_IN = 9001;
    /**
     * Delay from scheduling to the next auth.checkCode; a reply schedules the following check, so
     * checks go on about every 3000 ms plus the request time.
     */
    private static final long CHECK_INTERVAL_MS = 3000;
    private static final String GOOGLE_PROVIDER = "GOOGLE";

    /**
     * Handler on the main looper, so checks are posted and cancelled on the UI thread and the
     * callbacks below touch the fields from that thread's posts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One stored instance, because removeCallbacks matches by identity and a new method reference
     * built at each call would not cancel the pending post.
     */
    private final Runnable checkRunnable = this::checkCode;

    private LoginView view;
    private TVApplication application;
    /**
     * Code being checked. It is null before getCode answers and after confirmation, and while it
     * is null resumeCodeCheck does nothing.
     */
    private String code;
    /**
     * Cleared by stopCodeCheck; replies to checks sent before that neither schedule another check
     * nor report their errors.
     */
    private boolean checking;
    /**
     * Set by destroy and never cleared; a late getCode reply then neither shows its code nor
     * starts checking.
     */
    private boolean destroyed;

    @Override
    public void attachView(LoginView view) {
        this.view = view;
        this.application = view.getTvApplication();
    }

    @Override
    public void detachView() {
        // Checks keep running while detached; errors are not shown, but a confirmed session is
        // still stored and broadcast.
        view = null;
    }

    @Override
    public void destroy() {
        // Cancels only the pending post; a request already in flight can still answer, and a
        // CONFIRMED answer still stores the session.
        stopCodeCheck();
        destroyed = true;
        view = null;
    }

    @Override
    public void requestCode() {
        // Clearing the old code first makes replies for it fail the checked.equals(code) test, so
        // they cannot schedule checks for a code that is no longer shown.
        stopCodeCheck();
        code = null;
        ApiRequest request = ApiRequest.create();
        request.setMethod("auth.getCode");
        request.setAuthType(c_2.UNSIGNED);
        request.param("deviceId", AuthUtils.getDeviceId(application));
        request.setCallback(new b() {
            @Override
            public void a(JSONObject response) {
                if (destroyed) {
                    return;
                }
                code = response.optString("code");
                if (view != null) {
                    view.showCode(code);
                }
                // Checking starts only once the code is known; before this point resumeCodeCheck
                // returns early because code is null.
                resumeCodeCheck();
            }

            @Override
            public void b(String error) {
                // code stays null after a failed request, so no check runs until requestCode is
                // called again.
                showError(R.string.enter_code_error);
            }
        });
        request.executeAsync();
    }

    @Override
    public void resumeCodeCheck() {
        // Example: called before getCode answers, or after destroy, this returns without
        // scheduling anything.
        if (code == null || destroyed) {
            return;
        }
        checking = true;
        scheduleCheck();
    }

    @Override
    public void stopCodeCheck() {
        checking = false;
        handler.removeCallbacks(checkRunnable);
    }

    private void scheduleCheck() {
        // Removing before posting keeps a single pending check even when resumeCodeCheck and a
        // reply both schedule.
        handler.removeCallbacks(checkRunnable);
        handler.postDelayed(checkRunnable, CHECK_INTERVAL_MS);
    }

    private void checkCode() {
        // The code this request is for, kept so the reply can tell if it is stale. Example: a
        // reply for code A that arrives after requestCode has set code B is dropped.
        final String checked = code;
        ApiRequest request = ApiRequest.create();
        request.setMethod("auth.checkCode");
        request.setAuthType(c_2.UNSIGNED);
        request.param("code", checked);
        request.setCallback(new b() {
            @Override
            public void a(JSONObject response) {
                if ("CONFIRMED".equals(response.optString("status"))) {
                    // The server hands the session out once, so it is kept even if checking was
                    // stopped meanwhile.
                    code = null;
                    stopCodeCheck();
                    AuthUtils.onSessionEstablished(application, response.optString("session_key"),
                            response.optString("session_secret_key"), AuthUtils.getDeviceId(application),
                            LoginPresenterImpl.this::onSignedIn, null);
                } else if (checking && checked.equals(code)) {
                    // Any status other than CONFIRMED means not confirmed yet; polling continues
                    // only while checking is on and the code is unchanged.
                    scheduleCheck();
                }
            }

            @Override
            public void b(String error) {
                if (!checking || !checked.equals(code)) {
                    return;
                }
                // Errors starting with PARAM get a new code. Any other error, including a null
                // one, retries the same code after another 3000 ms.
                if (error != null && error.startsWith("PARAM")) {
                    // The code expired or is unknown: a new one replaces it.
                    showError(R.string.enter_code_expired);
                    requestCode();
                } else {
                    scheduleCheck();
                }
            }
        });
        request.executeAsync();
    }

    private void onSignedIn() {
        // setPackage limits delivery to receivers in this app's own package.
        application.sendBroadcast(new Intent(ACTION_LOGIN_STATE_CHANGED).setPackage(application.getPackageName()));
        if (view != null) {
            view.exit();
        }
    }

    private void showError(int messageId) {
        // The message is dropped when no view is attached or after destroy.
        if (view != null && !destroyed) {
            view.showToast(application.getString(messageId));
        }
    }

    @Override
    public boolean isGoogleSignInAvailable(Context context) {
        return AuthUtils.isGoogleServicesAvailable(context);
    }

    @Override
    public void signInWithGoogle() {
        // The result comes back to the fragment's onActivityResult, which hands it on here.
        if (!(view instanceof Fragment) || ((Fragment) view).getActivity() == null) {
            return;
        }
        Fragment fragment = (Fragment) view;
        GoogleApiClient client = AuthUtils.createGoogleSignInClient(fragment.getActivity());
        // With a null client, sign-in does not start and nothing is reported.
        if (client != null) {
            fragment.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(client), RC_GOOGLE_SIGN_IN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_GOOGLE_SIGN_IN) {
            return;
        }
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // A failed or cancelled result does nothing. On success, the account's server auth code is
        // passed with the GOOGLE provider, and onSignedIn is the action given for success.
        if (result.isSuccess()) {
            AuthUtils.loginWithSocialConnection(application, GOOGLE_PROVIDER,
                    result.getSignInAccount().getServerAuthCode(), this::onSignedIn, () -> { });
        }
    }
}
