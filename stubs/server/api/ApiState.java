// Stand-in for the app's API server: the catalogue (read from data.json), the per-account state
// and the API methods that ApiServer answers over HTTP.
package server.api;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

final class ApiState {
    /** An API error: error_code and error_msg as the client reads them. */
    static final class ApiException extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The person a session acts for: the data file's user, or a guest per device. */
    private static final class Account {
        final String uid;
        final List<String> subscriptions = new ArrayList<>(), watchLater = new ArrayList<>(),
                liked = new ArrayList<>(), history = new ArrayList<>(), purchases = new ArrayList<>();

        Account(String uid) {
            this.uid = uid;
        }
    }

    private static final class Code {
        final String deviceId;
        final long expires = System.currentTimeMillis() + CODE_LIFETIME_S * 1000L;
        boolean confirmed;

        Code(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    private static final int CODE_LIFETIME_S = 300;
    private static final List<String> CATALOGS = Arrays.asList("TOP", "NEW", "LIVE_TV", "LIVE_TV_APP");
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Map<String, Object>> channels = new LinkedHashMap<>(), videos = new LinkedHashMap<>();
    private final Map<String, Object> settings, userData;
    private final Account user;
    private final Map<String, Account> guests = new HashMap<>(), devices = new HashMap<>(), sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> registrations = new HashMap<>();
    private final Set<String> linkedProviders = new HashSet<>();
    private final List<String> externalLogs = new ArrayList<>();
    private final String base;
    private String chatServer = "";
    private int settingsVersion = 1;
    private int pageLimit = 100;

    @SuppressWarnings("unchecked")
    ApiState(Map<String, Object> data, String base) {
        this.base = base;
        for (Object c : (List<Object>) data.get("channels")) channels.put(str(c, "id"), (Map<String, Object>) c);
        for (Object v : (List<Object>) data.get("videos")) videos.put(str(v, "id"), (Map<String, Object>) v);
        settings = (Map<String, Object>) data.get("settings");
        userData = (Map<String, Object>) data.get("user");
        user = new Account(str(userData, "uid"));
        user.subscriptions.addAll(strings(userData, "subscriptions"));
        user.watchLater.addAll(strings(userData, "watch_later"));
        user.liked.addAll(strings(userData, "liked"));
        user.history.addAll(strings(userData, "history"));
    }

    synchronized void setChatServer(String hostPort) {
        chatServer = hostPort == null ? "" : hostPort;
    }

    synchronized void setSetting(String key, String value) {
        if (value == null) settings.remove(key);
        else settings.put(key, value);
        settingsVersion++;
    }

    synchronized void setPageLimit(int limit) {
        pageLimit = limit;
    }

    synchronized List<String> externalLogs() {
        return new ArrayList<>(externalLogs);
    }

    synchronized void expireSessions() {
        sessions.clear();
    }

    synchronized void expireCodes() {
        codes.clear();
    }

    synchronized void addPurchase(String vid) {
        if (!videos.containsKey(vid) || !videos.get(vid).containsKey("payment")) throw new IllegalArgumentException("No paid video " + vid);
        if (!user.purchases.contains(vid)) user.purchases.add(0, vid);
    }

    synchronized void confirmCode(String code) {
        Code c = code == null ? null : codes.get(code.trim().toUpperCase());
        if (c == null || c.expires < System.currentTimeMillis()) throw new IllegalArgumentException("Unknown or expired code: " + code);
        c.confirmed = true;
    }

    /** The chat archive (timestamps in ms of playback) of a recorded video, or null. */
    synchronized String chatArchive(String vid) {
        Object chat = videos.containsKey(vid) ? videos.get(vid).get("chat") : null;
        return chat == null ? null : withBase(Json.write(chat));
    }

    synchronized String orientations(String vid) {
        Object o = videos.containsKey(vid) ? videos.get(vid).get("orientations") : null;
        return o == null ? null : Json.write(o);
    }

    synchronized Object call(String method, Map<String, String> p) throws ApiException {
        boolean auth = method.startsWith("auth.") || method.startsWith("registerV2.");
        Account a = auth && !method.equals("auth.touchSession") ? null : session(p.get("session_key"));
        Set<String> f = p.get("fields") == null ? null : new HashSet<>(Arrays.asList(p.get("fields").toLowerCase().split(",")));
        Function<String, Object> video = id -> videoJson(videos.get(id), f, a), channel = id -> channelJson(channels.get(id), f, a);
        switch (method) {
            case "video.get":
                return map("videos", each(known(ids(p, "vids"), videos), video));
            case "video.getCatalog":
                return page(catalog(req(p, "catalog"), p.get("category")), p, "videos", video);
            case "video.getVideos":
                return page(ownVideos(need(a), req(p, "vt")), p, "videos", video);
            case "video.getPurchases":
                return page(need(a).purchases, p, "videos", video);
            case "video.getSimilar":
                return page(similar(found(videos, req(p, "vid"))), p, "videos", video);
            case "video.getChannels":
                return page(channelsIn(p.get("filter_tags")), p, "channels", channel);
            case "video.getUserSubscriptions":
                return page(need(a).subscriptions, p, "channels", channel);
            case "video.getChannel":
                return map("channels", each(known(ids(p, "cids"), channels), channel));
            case "video.getChannelMovies": {
                List<Object> out = new ArrayList<>();
                for (String cid : known(ids(p, "cids"), channels)) {
                    Map<String, Object> pg = page(channelVideos(cid, p.get("filter_system_tags")), p, "videos", video);
                    pg.put("channel_id", cid);
                    out.add(pg);
                }
                return map("channel_movies", out);
            }
            case "search.global":
                return search(req(p, "query"), p.get("types") == null ? "VIDEO,VIDEO_CHANNEL" : p.get("types"), count(p), video, channel);
            case "video.subscribe":
            case "video.unsubscribe":
                return toggle(need(a).subscriptions, found(channels, req(p, "cid")), method.equals("video.subscribe"), "subscriber_count");
            case "video.watchLater":
            case "video.removeWatchLater":
                return toggle(need(a).watchLater, found(videos, req(p, "vid")), method.equals("video.watchLater"), null);
            case "like.like":
            case "like.unlike":
                return toggle(need(a).liked, videoByLikeId(req(p, "like_id")), method.equals("like.like"), "like_count");
            case "video.clearHistory":
                need(a).history.clear();
                return map("success", true);
            case "users.getCurrentUser":
                return currentUser(need(a), f);
            case "settings.get":
                return settings(p.get("marker"), p.get("keys"));
            case "log.externalLog": {
                Map<String, Object> entry = map("collector", req(p, "collector"));
                entry.put("data", json(req(p, "data"), "data"));
                externalLogs.add(Json.write(entry));
                return map("success", true);
            }
            case "auth.anonymLogin": {
                Object data = json(req(p, "session_data"), "session_data");
                String device = data instanceof Map ? str(data, "device_id") : null;
                if (device == null || device.isEmpty()) throw param("session_data.device_id");
                Account guest = guests.computeIfAbsent(device, d -> new Account(null));
                devices.put(device, guest);
                return newSession(guest);
            }
            case "auth.loginDevice": {
                Account known = devices.get(req(p, "deviceId"));
                if (known == null) throw new ApiException(401, "AUTH_LOGIN : Device is not signed in");
                return newSession(known);
            }
            case "auth.touchSession":
                return map("uid", need(a).uid == null ? "" : a.uid);
            case "auth.getCode": {
                codes.values().removeIf(c -> c.expires < System.currentTimeMillis());
                String code;
                do code = randomCode(); while (codes.containsKey(code));
                codes.put(code, new Code(p.get("deviceId")));
                Map<String, Object> out = map("code", code);
                out.put("expires_in", CODE_LIFETIME_S);
                return out;
            }
            case "auth.checkCode": {
                String key = req(p, "code").trim().toUpperCase();
                Code c = codes.get(key);
                if (c == null || c.expires < System.currentTimeMillis()) throw param("code");
                if (!c.confirmed) return map("status", "WAITING");
                codes.remove(key);
                if (c.deviceId != null) devices.put(c.deviceId, user);
                Map<String, Object> out = newSession(user);
                out.put("status", "CONFIRMED");
                return out;
            }
            case "auth.loginBySocialConnection": {
                String provider = req(p, "social_provider"), device = p.get("deviceId");
                req(p, "code");
                if (linkedProviders.contains(provider)) return signIn(user, device);
                String token = hex(16);
                registrations.put(token, provider);
                Map<String, Object> out = map("error_msg", "NOT_REGISTERED : No account is linked to this " + provider + " account");
                out.put("error_field", "registration_token");
                out.put("error_data", token);
                return out;
            }
            case "registerV2.finishRegistration": {
                String provider = registrations.remove(req(p, "registration_token"));
                if (provider == null) throw param("registration_token");
                linkedProviders.add(provider);
                return signIn(user, p.get("deviceId"));
            }
            default:
                throw new ApiException(3, "METHOD : Method " + method + " is not supported");
        }
    }

    // ----- sessions and accounts

    private Account session(String key) throws ApiException {
        if (key == null || key.isEmpty()) return null;
        Account a = sessions.get(key);
        if (a == null) throw new ApiException(102, "PARAM_SESSION_EXPIRED : Session expired");
        return a;
    }

    private static Account need(Account a) throws ApiException {
        if (a == null) throw new ApiException(101, "PARAM_SESSION_KEY : No session key");
        return a;
    }

    private Map<String, Object> newSession(Account a) {
        String key = hex(16);
        sessions.put(key, a);
        Map<String, Object> out = map("session_key", key);
        out.put("session_secret_key", hex(16));
        if (a.uid != null) out.put("uid", a.uid);
        return out;
    }

    private Map<String, Object> signIn(Account a, String device) {
        if (device != null) devices.put(device, a);
        return newSession(a);
    }

    private Map<String, Object> currentUser(Account a, Set<String> f) throws ApiException {
        if (a.uid == null) throw new ApiException(10, "PERMISSION_DENIED : Anonymous session");
        Map<String, Object> out = map("uid", a.uid);
        for (String k : new String[]{"first_name", "last_name", "pic_full", "age", "gender"}) {
            if (f == null || f.contains(k) || f.contains("user." + k)) {
                out.put(k, k.equals("pic_full") ? base + "img/u" + a.uid + ".png?id=" + a.uid : userData.get(k));
            }
        }
        return out;
    }

    private Map<String, Object> toggle(List<String> list, String id, boolean add, String counter) {
        boolean changed = add ? !list.contains(id) : list.remove(id);
        if (add) {
            list.remove(id);
            list.add(0, id);
        }
        if (changed && counter != null) {
            Map<String, Object> item = (counter.equals("subscriber_count") ? channels : videos).get(id);
            item.put(counter, num(item, counter) + (add ? 1 : -1));
        }
        return map("success", true);
    }

    // ----- lists

    private List<String> catalog(String catalog, String category) throws ApiException {
        if (!CATALOGS.contains(catalog)) throw param("catalog");
        String sub = category == null ? "" : category;
        List<String> out = new ArrayList<>();
        for (Map<String, Object> v : videos.values()) {
            for (String c : strings(v, "catalogs")) {
                if (c.equals(catalog + (sub.isEmpty() ? "" : "/" + sub)) || sub.isEmpty() && c.startsWith(catalog + "/")) {
                    out.add(str(v, "id"));
                    break;
                }
            }
        }
        if (catalog.equals("TOP")) out.sort(byNumber("total_views"));
        if (catalog.equals("NEW")) out.sort(byNumber("created_ms"));
        return out;
    }

    private Comparator<String> byNumber(String key) {
        return Comparator.comparingLong((String id) -> num(videos.get(id), key)).reversed();
    }

    private List<String> ownVideos(Account a, String vt) throws ApiException {
        switch (vt) {
            case "liked": return a.liked;
            case "watch_later": return a.watchLater;
            case "history": return a.history;
            case "uploaded": {
                List<String> out = new ArrayList<>();
                for (Map<String, Object> v : videos.values()) {
                    if (a.uid != null && a.uid.equals(str(channels.get(str(v, "channel")), "owner"))) out.add(str(v, "id"));
                }
                out.sort(byNumber("created_ms"));
                return out;
            }
            default: throw param("vt");
        }
    }

    private List<String> similar(String vid) {
        String channel = str(videos.get(vid), "channel");
        List<String> out = new ArrayList<>(videos.keySet());
        out.remove(vid);
        out.sort(byNumber("total_views"));
        out.sort(Comparator.comparing((String id) -> !channel.equals(str(videos.get(id), "channel"))));
        return out;
    }

    private List<String> channelVideos(String cid, String systemTags) {
        List<String> tags = systemTags == null || systemTags.isEmpty() ? null : Arrays.asList(systemTags.split(","));
        List<String> out = new ArrayList<>();
        for (Map<String, Object> v : videos.values()) {
            if (cid.equals(str(v, "channel")) && (tags == null || !disjoint(tags, strings(v, "tags")))) out.add(str(v, "id"));
        }
        out.sort(byNumber("created_ms"));
        return out;
    }

    private List<String> channelsIn(String filterTags) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> c : channels.values()) {
            if (filterTags == null || !disjoint(Arrays.asList(filterTags.split(",")), strings(c, "categories"))) out.add(str(c, "id"));
        }
        out.sort(Comparator.comparingLong((String id) -> num(channels.get(id), "subscriber_count")).reversed());
        return out;
    }

    private Map<String, Object> search(String query, String types, int count, Function<String, Object> video,
                                       Function<String, Object> channel) throws ApiException {
        String[] words = query.toLowerCase().trim().split("\\s+");
        if (words[0].isEmpty()) throw param("query");
        Map<String, Object> entities = new LinkedHashMap<>();
        List<String> type = Arrays.asList(types.split(","));
        if (type.contains("VIDEO")) entities.put("videos", each(matching(videos, words, count), video));
        if (type.contains("VIDEO_CHANNEL")) entities.put("video_channels", each(matching(channels, words, count), channel));
        return map("entities", entities);
    }

    private static List<String> matching(Map<String, Map<String, Object>> items, String[] words, int count) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> item : items.values()) {
            String title = str(item, "title").toLowerCase();
            if (out.size() < count && Arrays.stream(words).allMatch(title::contains)) out.add(str(item, "id"));
        }
        return out;
    }

    private Map<String, Object> page(List<String> ids, Map<String, String> p, String key, Function<String, Object> json)
            throws ApiException {
        int from = 0;
        String anchor = p.get("anchor");
        if (anchor != null && !anchor.isEmpty()) {
            try {
                from = Integer.parseInt(anchor);
            } catch (NumberFormatException e) {
                throw param("anchor");
            }
            if (from < 0) throw param("anchor");
        }
        int to = Math.min(ids.size(), from + Math.min(count(p), pageLimit));
        Map<String, Object> out = map(key, each(ids.subList(Math.min(from, to), to), json));
        out.put("anchor", String.valueOf(to));
        out.put("hasMore", to < ids.size());
        out.put("totalCount", ids.size());
        return out;
    }

    // ----- JSON of items

    private Map<String, Object> videoJson(Map<String, Object> v, Set<String> f, Account a) {
        String id = str(v, "id");
        Map<String, Object> ch = channels.get(str(v, "channel"));
        Map<String, Object> o = new LinkedHashMap<>();
        String media = base + "media/";
        put(o, f, "video", "id", Long.parseLong(id));
        for (String k : new String[]{"title", "duration", "created_ms", "total_views", "url_provider"}) put(o, f, "video", k, v.get(k));
        put(o, f, "video", "owner_id", str(ch, "owner"));
        put(o, f, "video", "group_id", str(ch, "id"));
        put(o, f, "video", "privacy", "PUBLIC");
        put(o, f, "video", "permalink", base + "video/" + id);
        put(o, f, "video", "base_thumbnail_url", base + "img/v" + id + ".png?id=" + id);
        put(o, f, "video", "status", v.containsKey("status") ? v.get("status") : "OK");
        // A paid video that the account has not bought comes without its streams.
        boolean paid = !v.containsKey("payment") || a != null && a.purchases.contains(id);
        if (paid && "live".equals(v.get("media"))) {
            Map<String, Object> live = map("url_hls", media + "hls/live.m3u8?id=" + id);
            live.put("chat_server", chatServer);
            live.put("login_string", id + ":" + (a == null || a.uid == null ? "" : a.uid));
            live.put("starts_in", 0);
            live.put("ends_in", 0);
            put(o, f, "video", "live_stream", live);
            put(o, f, "video", "url_hls", live.get("url_hls"));
        } else if (paid) {
            put(o, f, "video", "url_low", media + "video.mp4?id=" + id + "&q=360");
            put(o, f, "video", "url_medium", media + "video.mp4?id=" + id + "&q=480");
            put(o, f, "video", "url_high", media + "video.mp4?id=" + id + "&q=720");
            put(o, f, "video", "url_hls", media + "hls/vod.m3u8?id=" + id);
        }
        if (v.containsKey("chat")) put(o, f, "video", "url_chat_archive", base + "chat/" + id + ".json.gz");
        if (v.containsKey("orientations")) put(o, f, "video", "url_orientations", base + "orientations/" + id + ".json");
        if (v.containsKey("payment")) {
            Map<String, Object> pay = new LinkedHashMap<>(map(v.get("payment")));
            pay.put("status", paid ? "PAID" : "NOT_PAID");
            put(o, f, "video", "payment_info", pay);
        }
        boolean later = a != null && a.watchLater.contains(id);
        put(o, f, "video", "in_watch_later", later);
        put(o, f, "video", "added_to_watch_later", later);
        Map<String, Object> like = new LinkedHashMap<>();
        put(like, f, "like_summary", "like_id", "L" + id);
        put(like, f, "like_summary", "like_count", v.get("like_count"));
        put(like, f, "like_summary", "self", a != null && a.liked.contains(id));
        if (!like.isEmpty()) o.put("like_summary", like);
        if (v.containsKey("ad") && want(f, "video", "video_advertisement")) {
            Map<String, Object> ad = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : map(v.get("ad")).entrySet()) put(ad, f, "video_advertisement", e.getKey(), e.getValue());
            o.put("video_advertisement", f != null && ad.isEmpty() ? map(v.get("ad")) : ad);
        }
        return o;
    }

    private Map<String, Object> channelJson(Map<String, Object> c, Set<String> f, Account a) {
        String id = str(c, "id");
        long movies = 0, views = 0;
        for (Map<String, Object> v : videos.values()) {
            if (id.equals(str(v, "channel"))) {
                movies++;
                views += num(v, "total_views");
            }
        }
        Map<String, Object> o = map("id", id);
        put(o, f, "video_channel", "title", c.get("title"));
        put(o, f, "video_channel", "image_base_url", base + "img/c" + id + ".png?id=" + id);
        put(o, f, "video_channel", "total_movies", movies);
        put(o, f, "video_channel", "subscriber_count", c.get("subscriber_count"));
        put(o, f, "video_channel", "stats", map("total_views", views));
        put(o, f, "video_channel", "subscribed", a != null && a.subscriptions.contains(id));
        put(o, f, "video_channel", "movies_system_tags", c.get("movies_system_tags"));
        put(o, f, "video_channel", "provider", c.get("provider"));
        return o;
    }

    private Map<String, Object> settings(String marker, String keys) {
        String current = String.valueOf(settingsVersion);
        Map<String, Object> out = new LinkedHashMap<>();
        if (!current.equals(marker)) {
            List<String> wanted = keys == null || keys.equals("*") ? null : Arrays.asList(keys.split(","));
            for (Map.Entry<String, Object> e : settings.entrySet()) {
                Object v = e.getValue();
                if (wanted == null || wanted.contains(e.getKey())) out.put(e.getKey(), withBase(v instanceof String ? (String) v : Json.write(v)));
            }
        }
        out.put("settings.get.marker", current);
        return out;
    }

    // ----- helpers

    private String videoByLikeId(String likeId) throws ApiException {
        String vid = likeId.startsWith("L") ? likeId.substring(1) : "";
        if (!videos.containsKey(vid)) throw new ApiException(300, "NOT_FOUND : Unknown like_id " + likeId);
        return vid;
    }

    private static String found(Map<String, ?> items, String id) throws ApiException {
        if (!items.containsKey(id)) throw new ApiException(300, "NOT_FOUND : Unknown id " + id);
        return id;
    }

    private static List<String> known(List<String> ids, Map<String, ?> items) {
        ids.removeIf(id -> !items.containsKey(id));
        return ids;
    }

    private static List<String> ids(Map<String, String> p, String name) throws ApiException {
        List<String> out = new ArrayList<>();
        for (String id : req(p, name).split(",")) if (!id.trim().isEmpty()) out.add(id.trim());
        if (out.isEmpty()) throw param(name);
        return out;
    }

    private static String req(Map<String, String> p, String name) throws ApiException {
        String v = p.get(name);
        if (v == null || v.isEmpty()) throw param(name);
        return v;
    }

    private static int count(Map<String, String> p) throws ApiException {
        try {
            int n = p.get("count") == null ? 20 : Integer.parseInt(p.get("count"));
            if (n < 1) throw param("count");
            return Math.min(n, 100);
        } catch (NumberFormatException e) {
            throw param("count");
        }
    }

    private static Object json(String text, String name) throws ApiException {
        try {
            return Json.parse(text);
        } catch (IllegalArgumentException e) {
            throw param(name);
        }
    }

    private static ApiException param(String name) {
        return new ApiException(100, "PARAM : Missing or invalid parameter " + name);
    }

    private String withBase(String text) {
        return text.replace("{base}", base);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private String randomCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < 6; k++) sb.append(letters.charAt(random.nextInt(letters.length())));
        return sb.toString();
    }

    private static boolean want(Set<String> f, String prefix, String key) {
        return f == null || f.contains(prefix + "." + key.toLowerCase());
    }

    private static void put(Map<String, Object> o, Set<String> f, String prefix, String key, Object value) {
        if (value != null && want(f, prefix, key)) o.put(key, value);
    }

    private static boolean disjoint(Collection<String> a, Collection<String> b) {
        for (String s : a) if (b.contains(s)) return false;
        return true;
    }

    private static List<Object> each(List<String> ids, Function<String, Object> json) {
        List<Object> out = new ArrayList<>();
        for (String id : ids) out.add(json.apply(id));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    private static String str(Object item, String key) {
        Object v = item == null ? null : map(item).get(key);
        return v == null ? null : v.toString();
    }

    private static long num(Map<String, Object> item, String key) {
        Object v = item.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    @SuppressWarnings("unchecked")
    private static List<String> strings(Map<String, Object> item, String key) {
        Object v = item.get(key);
        return v == null ? new ArrayList<>() : (List<String>) v;
    }
}
