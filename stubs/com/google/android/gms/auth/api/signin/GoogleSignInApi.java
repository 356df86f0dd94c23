// Stand-in for Google Play services' Google sign-in API (Auth.GoogleSignInApi): the intent that
// opens the account picker, and the picker's answer read back from the activity result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.f_2;

public final class GoogleSignInApi {
    static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";

    public Intent getSignInIntent(f_2 client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }

    /** A success when the picker answered with the account's server auth code. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String code = data == null ? null : data.getStringExtra(EXTRA_SERVER_AUTH_CODE);
        return new GoogleSignInResult(code == null ? null : new GoogleSignInAccount(code));
    }
}
