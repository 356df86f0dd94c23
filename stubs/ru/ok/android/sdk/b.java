// Stand-in for the maker's SDK: the request callback (a = success with the reply, b = error text).
package ru.ok.android.sdk;

import org.json.JSONObject;

public interface b {
    void a(JSONObject response);

    void b(String error);
}
