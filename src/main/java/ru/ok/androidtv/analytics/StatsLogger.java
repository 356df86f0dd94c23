/*
 * Builds and sends analytics events for the single product COLLECTOR. newEventBuilder fills in the
 * product id, the action and fixed header values. Each log method then adds its own key/value
 * fields, using h for strings and g for other values such as enums and longs. Most methods finish
 * with c() on the builder, while buildEvent, logEvent, logAppLogin, logUiClick and
 * logUiClickOnScreen go through a() and then m() on the built event. No state is kept between
 * calls.
 */
package ru.ok.androidtv.analytics;

import android.onelog.h_2;

import lib.common.media.player.model.VideoQuality;

import ru.ok.androidtv.model.AppScreen;

public final class StatsLogger {

    /**
     * COLLECTOR is the only product; its id is the first value newEventBuilder sets.
     */
    public enum Product {
        COLLECTOR("ok.tv.android");

        private String productId;

        Product(String productId) {
            this.productId = productId;
        }

        public String getProductId() {
            return productId;
        }
    }

    /**
     * Reads params as key, value, key, value; with an odd count the last key is dropped, e.g.
     * {"param","x","place"} has length 3, 3/2 = 1 pair, so only param=x is added. A null array
     * adds nothing. Returns the result of a() without calling m().
     */
    public static h_2 buildEvent(Product product, String action, String... params) {
        h_2.b eventBuilder = newEventBuilder(product, action);

        if (params != null) {
            for (int i = 0; i < params.length / 2; i++) {
                eventBuilder.h(params[i * 2 + 0], params[i * 2 + 1]);
            }
        }

        return eventBuilder.a();
    }

    /**
     * Every event starts here: product id, then k(1), the action, f(1) and j(0) in that order;
     * callers add fields and finish the builder themselves.
     */
    public static h_2.b newEventBuilder(Product product, String action) {
        h_2.b eventBuilder = h_2.a();

        eventBuilder.e(product.getProductId());
        eventBuilder.k(1);
        eventBuilder.i(action);
        eventBuilder.f(1);
        eventBuilder.j(0);

        return eventBuilder;
    }

    public static void logAddWatchLater (String vid) {
        h_2.b e = newEventBuilder(Product.COLLECTOR, "addWatchLater");
        e.h("vid",vid);
        e.c();
    }

    /**
     * vid, aid and stat_type go through h as strings; place, AUTO quality and the slot type go
     * through g. aid is always empty and cdn_host always "no".
     */
    public static void logAdv (String vid, AdSlotType param, String statType, AppScreen place) {
        h_2.b e = newEventBuilder(Product.COLLECTOR, "adv");
        e.h("vid", vid);
        e.g("place", place);
        e.h("aid", "");
        e.g("quality", VideoQuality.AUTO);
        e.h("cdn_host", "no");
        e.g("param", param);
        e.h("stat_type", statType);
        e.c();
    }

    /**
     * Unlike logAdv, vid is a long passed through g, place is set to null, and param is a free
     * string rather than an AdSlotType.
     */
    public static void logAdvError (long vid, String param) {
        h_2.b e = newEventBuilder(Product.COLLECTOR, "adv_error");
        e.g("vid", vid);
        e.h("place", null);
        e.h("aid", "");
        e.g("quality", VideoQuality.AUTO);
        e.h("cdn_host", "no");
        e.h("param", param);
        e.c();
    }

    /**
     * The field key comes from getParamKey, which is "param" for any product, so product only
     * changes the event's product id.
     */
    public static void logAppError(Product product, String error) {
        String param = getParamKey(product);
        h_2.b e = newEventBuilder(product, "app_error");
        e.h(param, error);
        e.c();
    }

    public static void logCategoryClick (String param) {
        h_2.b e = newEventBuilder(Product.COLLECTOR, "ui_category_click");
        // param is lowercased with the default locale; a null param throws NullPointerException.
        e.h("param",param.toLowerCase());
        e.c();
    }

    public static void logCategoryClickInPlace (String param, String place) {
        h_2.b e = newEventBuilder(Product.COLLECTOR, "ui_category_click");
        e.h("param",param.toLowerCase());
        e.h("place",place);
        e.c();
    }

    public static void logCompilationClick (String compilationId, String place) {
        h_2.b e = newEventBuilder(Product.COLLECTOR, "compilation_click");
        e.h("cid",compilationId);
        e.h("place",place);
        e.c();
    }

    public static void logSubscribe (String cid) {
        h_2.b e = newEventBuilder(Product.COLLECTOR, "subscribe");
        e.h("cid",cid);
        e.c();
    }

    public static void logUnsubscribe (String cid) {
        h_2.b e = newEventBuilder(Product.COLLECTOR, "unsubscribe");
        e.h("cid",cid);
        e.c();
    }
    public static void logEvent(Product product, String action, String... params) {
        // Varargs pairs follow the buildEvent rules, and the built event is finished with m().
        buildEvent(product, action, params).m();
    }

    public static void logLike(String vid) {
        h_2.b e = newEventBuilder(Product.COLLECTOR, "like");
        e.h("vid",vid);
        e.c();
    }

    public static void logNoAdvRequestDuration(String vid, long param) {
        h_2.b e = newEventBuilder(Product.COLLECTOR, "no_adv_request_duration");
        e.h("vid", vid);
        e.h("place", null);
        e.h("aid", "");
        e.g("quality", VideoQuality.AUTO);
        e.h("cdn_host", "no");
        e.g("param", param);
        e.c();
    }

    public static void logPlay(String vid, String place, boolean isHls) {
        h_2.b e = newEventBuilder(Product.COLLECTOR, "play");
        // ct is "hls" when isHls is true, otherwise "mp4"; logPlayWithStatType sends the same
        // fields plus stat_type.
        e.h("ct",isHls ? "hls" : "mp4");
        e.h("place", place);
        e.h("vid", vid);
        e.c();
    }

    public static void logPlayWithStatType(String vid, String place, boolean isHls, String statType) {
        h_2.b e = newEventBuilder(Product.COLLECTOR, "play");
        e.h("ct", isHls ? "hls" : "mp4");
        e.h("place", place);
        e.h("vid", vid);
        e.h("stat_type", statType);
        e.c();
    }

    public static void logQuality(String quality) {
        h_2.b e = newEventBuilder(Product.COLLECTOR, "quality");
        e.h("param",quality);
        e.c();
    }

    public static void logRemoveWatchLater(String vid) {
        h_2.b e = newEventBuilder(Product.COLLECTOR, "removeWatchLater");
        e.h("vid",vid);
        e.c();
    }

    public static void logUnlike(String vid) {
        h_2.b e = newEventBuilder(Product.COLLECTOR, "unlike");
        e.h("vid",vid);
        e.c();
    }

    /**
     * durationSec goes through g as param, place is fixed to "androidtv", and stat_type is "auto"
     * only when autoStat is true, null otherwise.
     */
    public static void logWatchTime(long durationSec, String vid, boolean isHls, boolean autoStat) {
        h_2.b e = newEventBuilder(Product.COLLECTOR, "watch_time");
        e.h("ct",isHls ? "hls" : "mp4");
        e.g("param",durationSec);
        e.h("place","androidtv");
        e.h("vid",vid);
        e.h("stat_type",autoStat ? "auto" : null);
        e.c();
    }

    public static void logAppLogin(String login_status) {
        String param = getParamKey(Product.COLLECTOR);
        h_2.b e = newEventBuilder(Product.COLLECTOR, "app_login");
        e.h(param, login_status);
        // Finishes with a() then m() instead of c(), like logUiClick.
        e.a().m();
    }

    public static void logUiClick(String param) {
        String param_key = getParamKey(Product.COLLECTOR);
        h_2.b eventBuilder = newEventBuilder(Product.COLLECTOR, "ui_click");
        eventBuilder.h(param_key, param);
        eventBuilder.a().m();
    }

    public static void logUiClickOnScreen(Screen place, String param) {
        // Built from varargs pairs, so place is the constant's name, e.g. Screen.live_player gives
        // "live_player".
        buildEvent(Product.COLLECTOR, "ui_click", "param", param, "place", place.name()).m();
    }

    public static void logUiScroll(String place, int scroll_depth) {

        h_2.b eventBuilder = newEventBuilder(Product.COLLECTOR, "ui_scroll");
        eventBuilder.h("place", place);
        // The depth is sent as its decimal string, e.g. 3 becomes "3".
        eventBuilder.h("scroll_depth", String.valueOf(scroll_depth));
        eventBuilder.c();
    }

    // For OneLog
    private static String getParamKey(Product product) {
        // The product argument is ignored; every caller gets "param".
        return "param";
    }
}
