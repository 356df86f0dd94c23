// Stand-in for the maker's event logger (OneLog): one logged event and its builder. m() (or the
// builder's c()) hands the event to its collector's queue in g_2.
package android.onelog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class h_2 {
    private final String collector;
    private final JSONObject item = new JSONObject();

    private h_2(b builder) {
        collector = builder.collector;
        try {
            item.put("operation", builder.operation);
            item.put("type", builder.type);
            item.put("count", builder.count);
            item.put("time", builder.time != 0 ? builder.time : System.currentTimeMillis());
            JSONObject custom = new JSONObject();
            for (Map.Entry<String, Object> e : builder.custom.entrySet()) {
                custom.put(e.getKey(), e.getValue() instanceof Number || e.getValue() instanceof Boolean
                        ? e.getValue() : String.valueOf(e.getValue()));
            }
            item.put("custom", custom);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static b a() {
        return new b();
    }

    /** Logs the event: it waits in its collector's queue until the next flush. */
    public void m() {
        g_2.f(collector).add(item.toString());
    }

    public static final class b {
        private String collector, operation;
        private int type, count;
        private long time;
        private final Map<String, Object> custom = new LinkedHashMap<>();

        public b e(String collector) {
            this.collector = collector;
            return this;
        }

        public b k(int type) {
            this.type = type;
            return this;
        }

        public b i(String operation) {
            this.operation = operation;
            return this;
        }

        public b f(int count) {
            this.count = count;
            return this;
        }

        /** The event's time in ms; 0 means the time it is built. */
        public b j(long time) {
            this.time = time;
            return this;
        }

        /** A null value leaves the field out. */
        public b h(String key, String value) {
            return g(key, value);
        }

        public b g(String key, Object value) {
            if (value != null) custom.put(key, value);
            return this;
        }

        public h_2 a() {
            return new h_2(this);
        }

        public void c() {
            a().m();
        }
    }
}
