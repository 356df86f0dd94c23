/*
 * Gets a session, then shows the home browse page. When no browse page exists, onStart calls
 * authorize, which falls back to refreshSession on an expired session and to an anonymous login
 * otherwise. Each success path ends in proceedToHome, which refreshes settings and then calls
 * showHome. showHome adds the browse fragment hidden and starts the application's session timer.
 * It then either plays a recommended video from the intent behind a splash or reveals the browse
 * page. The browseFragment, splashFragment and overlayFragment fields track which layer is showing
 * and drive key and back handling.
 */
package ru.ok.androidtv.activities;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.GuidedStepFragment;

import com.orhanobut.logger.Logger;

import app.animation.MainBrowseFragment;

import org.json.JSONObject;

import ru.ok.androidtv.R;
import ru.ok.androidtv.TVApplication;
import ru.ok.androidtv.analytics.session.AppSession;
import ru.ok.androidtv.api.ApiRequest;
import ru.ok.androidtv.api.VideoApi;
import ru.ok.androidtv.dialogs.ErrorFragment;
import ru.ok.androidtv.login.LoginPresenterImpl;
import ru.ok.androidtv.model.Video;
import ru.ok.androidtv.onboarding.DialogHelper;
import ru.ok.androidtv.onboarding.SettingsPreferences;
import ru.ok.androidtv.pages.LoadingFragment;
import ru.ok.androidtv.pages.SplashFragment;
import ru.ok.androidtv.playback.PlaybackActivity;
import ru.ok.androidtv.recommendations.RecommendationReceiver;
import ru.ok.androidtv.util.AuthUtils;
import ru.ok.androidtv.util.NetworkUtils;

public class MainActivity extends FragmentActivity {

    /**
     * Intent extra holding a long video id; any value >= 0 makes showHome open that video instead
     * of the browse page.
     */
    public static String recommendedVideoExtra = "recommendedVideo";

    private MainBrowseFragment browseFragment;
    /**
     * Non-null only while a splash is added; during that time onKeyDown swallows keys and
     * onBackPressed skips the browse page.
     */
    private SplashFragment splashFragment;
    /**
     * Non-null exactly while the loading overlay is added, which also makes onKeyDown swallow
     * every key.
     */
    private LoadingFragment overlayFragment;
    private ru.ok.android.sdk.a sdk;

    /**
     * Used only to clear pending callbacks in onStop.
     */
    private Handler handler = new Handler();

    /**
     * Holds the recommended-video fetch so onStop can dispose it and drop its callbacks.
     */
    private io.reactivex.disposables.Disposable subscription;

    /**
     * The code login tells of its new session by a broadcast within the app; the tabs follow.
     */
    private final BroadcastReceiver loginStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLoginStateChanged();
        }
    };

    /**
     * The error text decides the fallback: one containing PARAM_SESSION_EXPIRED tries
     * refreshSession, and any other error logs in anonymously.
     */
    private void authorize() {
        sdk.c(new ru.ok.android.sdk.b() {
            @Override
            public void a(JSONObject response) {
                proceedToHome();
            }

            @Override
            public void b(String error) {
                Logger.d("ae: " + error);

                if (error.contains("PARAM_SESSION_EXPIRED")) {
                    refreshSession();
                } else {
                    loginAnonymously();
                }
            }
        });
    }

    private void loginAnonymously() {
        AuthUtils.loginAnonymouslyAsync(this, this::proceedToHome);
    }

    /**
     * Walks the tree depth first, clearing listeners on children before their parents; the root
     * view passed in keeps its own listener.
     */
    private void clearFocusListeners(ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);

            if (child instanceof ViewGroup) {
                clearFocusListeners((ViewGroup) child);
                child.setOnFocusChangeListener(null);
            } else if (child != null) {
                child.setOnFocusChangeListener(null);
            }
        }
    }

    /**
     * Builds the same request as the application's timer but stores the result through
     * AuthUtils.storeSession; on failure it still reaches home through an anonymous login.
     */
    private void refreshSession() {
        ApiRequest request = VideoApi.buildDeviceLoginRequest(
                AuthUtils.getDeviceId(getApplicationContext()),
                sdk.j(getApplicationContext()));
        request.setCallback(new ru.ok.android.sdk.b() {
            @Override
            public void a(JSONObject response) {
                AuthUtils.storeSession(getApplicationContext(), response);
                proceedToHome();
            }

            @Override
            public void b(String error) {
                Logger.d("ae2: " + error);
                loginAnonymously();
            }
        });

        request.executeAsync();
    }

    /**
     * Removes the splash, if any, and reveals the browse page; browseFragment must be set before
     * this runs.
     */
    private void hideSplash() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (splashFragment != null) {
            transaction.remove(splashFragment);
            splashFragment = null;
        }

        transaction.show(browseFragment);
        transaction.commit();
    }

    private void showHome() {
        // After the state is saved a commit would throw, so home is skipped; onStart later runs
        // authorize or showHome again, depending on whether the browse page exists.
        if (getSupportFragmentManager().isStateSaved()) {
            return;
        }

        ((TVApplication) getApplication()).startSessionTimer();

        if (browseFragment == null) {
            browseFragment = new MainBrowseFragment();

            // commitNow adds the page hidden synchronously; on the main thread runOnUiThread runs
            // this at once, before the steps below.
            runOnUiThread(() -> {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.container, browseFragment, "OkBrowseFragment");
                transaction.hide(browseFragment);
                transaction.commitNow();
            });
        }

        long recommendedVideoId = getIntent().getLongExtra(recommendedVideoExtra, -1);
        // E.g. an extra of 12345 fetches that video behind the splash, while the default -1 takes
        // the plain browse path.
        if (recommendedVideoId >= 0) {
            AppSession.getInstance().onEnterWithSource("home_screen_recommended");
            showSplash();

            VideoApi.fetchVideo(String.valueOf(recommendedVideoId)).subscribe(
                new io.reactivex.SingleObserver<Video>() {

                    @Override
                    public void onError(Throwable e) {
                        // Removing the extra first keeps a later showHome from retrying the same
                        // video.
                        getIntent().removeExtra(recommendedVideoExtra);
                        hideSplash();
                        Toast.makeText(MainActivity.this, R.string.video_error_unknown_error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        subscription = d;
                    }

                    @Override
                    public void onSuccess(Video video) {
                        // Playback starts only when the splash reports it has finished, and the
                        // extra is removed so that returning here shows the browse page.
                        splashFragment.setOnFinished(() -> {
                            getIntent().removeExtra(recommendedVideoExtra);
                            PlaybackActivity.startPlaybackFromActivity(
                                    MainActivity.this,
                                    "home_screen_recommended",
                                    video);
                        });
                    }
                }
            );
        } else {
            // Records a plain entry and reveals the already-added browse page synchronously.
            AppSession.getInstance().onEnter();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.show(browseFragment);
            transaction.commitNow();
        }
    }

    public void onLoginStateChanged() {
        if (browseFragment != null) {
            browseFragment.onLoginStateChanged();
        }
    }

    public void removeMyVideosTab() {
        if (browseFragment != null) {
            browseFragment.removeMyVideosTab();
        }
    }

    /**
     * After logout: the My videos tab goes and the login tab comes back.
     */
    public void resumeBrowse() {
        removeMyVideosTab();
    }

    /**
     * Home is shown only from the callback of refreshSettings.
     */
    public void proceedToHome() {
        AuthUtils.refreshSettings(this, () -> showHome());
    }

    public void focusContent() {
        // A guided-step dialog, if shown, gets focus first; otherwise the browse page restores its
        // own.
        Fragment window = GuidedStepFragment.getCurrentGuidedStepFragment(getFragmentManager());
        if (window != null && window.getView() != null) {
            window.getView().requestFocus();
        } else if (browseFragment != null) {
            browseFragment.restoreFocus();
        }
    }

    /**
     * Hides the browse page behind a new splash; browseFragment must already exist, which showHome
     * ensures before calling this.
     */
    public void showSplash() {
        splashFragment = new SplashFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(browseFragment);
        transaction.add(R.id.container, splashFragment, "SplashFragment");
        transaction.commit();
    }

    public void setOverlayVisible(boolean visible) {
        if (getSupportFragmentManager().isStateSaved()) {
            return;
        }

        // A second request to show returns early while an overlay already exists, so it is never
        // added twice.
        if (visible) {
            if (overlayFragment == null) {
                overlayFragment = new LoadingFragment();
                overlayFragment.setErrorBackground(true);
            } else {
                return;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Covers the whole window through android.R.id.content, which onStart also checks
            // before authorizing.
            transaction.add(android.R.id.content, overlayFragment);
            transaction.commit();
        } else if (overlayFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(overlayFragment);
            transaction.commit();
            overlayFragment = null;
        }
    }

    @Override
    public void onBackPressed() {
        Fragment window = GuidedStepFragment.getCurrentGuidedStepFragment(getFragmentManager());

        // Back first closes a guided-step dialog, then defers to the browse page when no splash is
        // up, and only otherwise leaves the activity.
        if (window != null) {
            getFragmentManager().popBackStack();
            if (browseFragment != null) {
                browseFragment.restoreFocus();
            }
        } else if (splashFragment == null && browseFragment != null) {
            browseFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sdk = ru.ok.android.sdk.a.k();
        browseFragment = (MainBrowseFragment) getSupportFragmentManager().findFragmentByTag("OkBrowseFragment");
        splashFragment = (SplashFragment) getSupportFragmentManager().findFragmentByTag("SplashFragment");

        // Only a start with no restored browse page sends the recommendation broadcast.
        if (browseFragment == null) {
            Intent intent = new Intent(this, RecommendationReceiver.class);
            intent.setAction("start_recomendation_work");
            sendBroadcast(intent);
        }

        SettingsPreferences onboarding = SettingsPreferences.getInstance(this);
        // The policy is marked accepted before the dialog shows, so it appears once even if
        // dismissed; its text depends on whether the locale country is RU.
        if (!onboarding.isPrivacyPolicyAccepted()) {
            onboarding.acceptPrivacyPolicy();
            DialogHelper.showConfirmDialog(this, R.string.welcome_title,
                getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("ru")
                    ? R.string.welcome_message_ru : R.string.welcome_message_other,
                this::focusContent);
        }
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(loginStateReceiver, new IntentFilter(LoginPresenterImpl.ACTION_LOGIN_STATE_CHANGED));
    }

    @Override
    protected void onDestroy() {
        // Runs only when browseFragment.getView() is non-null, and its result must be a ViewGroup for
        // the cast.
        if (browseFragment != null && browseFragment.getView() != null) {
            clearFocusListeners((ViewGroup) browseFragment.getView());
        }

        // The receiver registered in onCreate is released right after the exit is sent.
        AppSession.getInstance().sendAppExit();
        unregisterReceiver(loginStateReceiver);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a splash or the loading overlay is up, every key is consumed so nothing reaches
        // the pages behind it.
        if (overlayFragment != null || splashFragment != null) {
            return true;
        }

        if ((browseFragment != null && browseFragment.handleKeyEvent(keyCode, event))
            || super.onKeyDown(keyCode, event)) {

            return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Any overlay left from before is removed each time the activity starts.
        setOverlayVisible(false);
        // With no browse page: authorize when online, otherwise show a retry screen. Both are
        // skipped when a fragment is already on android.R.id.content.
        if (browseFragment == null) {
            if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
                if (NetworkUtils.isNetworkConnected(this)) {
                    authorize();
                } else {
                    // The retry callback calls authorize without checking the network again.
                    ErrorFragment.show(getSupportFragmentManager(), android.R.id.content, () -> authorize());
                }
            }
        } else {
            if (splashFragment != null) {
                // A splash restored with the activity is cleared before home is shown again.
                hideSplash();
            }
            showHome();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending handler callbacks and an unfinished recommended-video fetch are both dropped
        // when the activity stops.
        handler.removeCallbacksAndMessages(null);

        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }
}
