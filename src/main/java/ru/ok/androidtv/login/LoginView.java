package ru.ok.androidtv.login;

import android.content.Context;
import android.widget.Toast;

import ru.ok.androidtv.TVApplication;

/**
 * What the login presenter shows and closes. The code dialog overrides every member; the login
 * tab keeps these defaults, which work from the application alone.
 */
public interface LoginView {

    default void showToast(String message) {
        Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG).show();
    }

    default void exit() {
    }

    default void showCode(String userCode) {
    }

    default TVApplication getTvApplication() {
        return (TVApplication) getAppContext().getApplicationContext();
    }

    default Context getAppContext() {
        return TVApplication.getAppContext();
    }
}
