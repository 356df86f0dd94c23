// Stand-in for Google Play services' Auth entry point: a_4 names the Google sign-in API.
package f.b.a.c.a.a;

public final class a {
    public static final String a_4 = "Auth.GOOGLE_SIGN_IN_API";

    private a() {
    }
}
