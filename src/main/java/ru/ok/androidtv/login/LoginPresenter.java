package ru.ok.androidtv.login;

import android.content.Context;
import android.content.Intent;

/**
 * Sign-in by a code confirmed on another device, or with a Google account.
 */
public interface LoginPresenter {

    void attachView(LoginView view);

    void detachView();

    void destroy();

    /** Asks the server for a new code, shows it and starts checking it. */
    void requestCode();

    /** Checks the shown code again, after stopCodeCheck. */
    void resumeCodeCheck();

    void stopCodeCheck();

    boolean isGoogleSignInAvailable(Context context);

    void signInWithGoogle();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
