// Stand-in for Google Play services' GoogleSignInAccount: the one-time code the app's server
// trades for the account.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String serverAuthCode;

    GoogleSignInAccount(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
