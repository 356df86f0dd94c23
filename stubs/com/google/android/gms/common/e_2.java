// Stand-in for Google Play services' availability check (GoogleApiAvailability): this build has
// no Play services, so every check answers SERVICE_MISSING (1).
package com.google.android.gms.common;

import android.content.Context;

public final class e_2 {
    private static final e_2 INSTANCE = new e_2();

    public static e_2 p() {
        return INSTANCE;
    }

    /** 0 would mean available. */
    public int i(Context context) {
        return 1;
    }

    public String g(int status) {
        return status == 0 ? "SUCCESS" : status == 1 ? "SERVICE_MISSING" : "UNKNOWN_ERROR_CODE(" + status + ")";
    }
}
