// Stand-in for Google Play services' Auth entry point: a_4 names the Google sign-in API.
package f.b.a.c.a.a;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class a {
    public static final String a_4 = "Auth.GOOGLE_SIGN_IN_API";
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private a() {
    }
}
