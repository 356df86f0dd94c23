/*
 * Gives sign-in the library's default options, which request the user's ID and basic profile.
 */
package ru.ok.androidtv.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class GoogleSignInHelper {

    private GoogleSignInHelper() {
    }

    public static GoogleSignInOptions createSignInOptions() {
        return GoogleSignInOptions.DEFAULT_SIGN_IN;
    }
}
