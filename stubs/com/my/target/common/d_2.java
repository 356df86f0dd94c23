// Stand-in for the ad SDK's start-up entry (com.my.target): b(context) sets the SDK up.
package com.my.target.common;

import android.content.Context;

public final class d_2 {
    private static volatile Context context;

    private d_2() {
    }

    public static void b(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
