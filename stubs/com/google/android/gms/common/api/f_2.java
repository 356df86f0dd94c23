// Stand-in for Google Play services' API client (GoogleApiClient) and its builder: without Play
// services the client never connects, and the builder reports that to its failure listener.
package com.google.android.gms.common.api;

import androidx.fragment.app.FragmentActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class f_2 {
    private final Map<String, Object> apis;

    private f_2(Map<String, Object> apis) {
        this.apis = apis;
    }

    /** Called with the reason a connection failed. */
    public interface c {
        void a(String connectionResult);
    }

    public static final class a {
        private final Map<String, Object> apis = new LinkedHashMap<>();
        private c onFailure;

        public a(FragmentActivity activity) {
        }

        public a e(FragmentActivity activity, c onConnectionFailed) {
            onFailure = onConnectionFailed;
            return this;
        }

        public a a(String api, Object options) {
            apis.put(api, options);
            return this;
        }

        public f_2 b() {
            if (onFailure != null) onFailure.a("SERVICE_MISSING");
            return new f_2(apis);
        }
    }
}
