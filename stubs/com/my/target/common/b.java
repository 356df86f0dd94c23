// Stand-in for the ad SDK's custom parameters (com.my.target): the key/value pairs and the
// viewer's age, gender, id and language sent with an ad request.
package com.my.target.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class b {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void k(String key, String value) {
        params.put(key, value);
    }

    public void j(int age) {
        params.put("age", String.valueOf(age));
    }

    public void l(int gender) {
        params.put("gender", String.valueOf(gender));
    }

    public void m(String lang) {
        params.put("lang", lang);
    }

    public void n(String id) {
        params.put("ok_id", id);
    }
}
