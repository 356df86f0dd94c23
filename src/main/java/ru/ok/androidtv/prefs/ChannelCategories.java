/*
 * Turns synced settings into titled category lists for channel, live and promo filters.
 * loadCategories reads a JSON config from SettingsStore and takes its "catalogs" array. It keeps
 * only names found case-insensitively in a built-in id list, pairing each with the localized title
 * at the same index. A missing or unreadable config falls back to the built-in list. Promo
 * categories come straight from their own JSON, and getNextCardDelay parses a stored number
 * string.
 */
package ru.ok.androidtv.prefs;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Locale;

import lib.common.text.util.strings.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.androidtv.R;
import ru.ok.androidtv.analytics.Category;
import ru.ok.androidtv.model.KeyValue;

public final class ChannelCategories {

    private static final String TAG = "b";

    /**
     * Parallel to categoryTitles: the id at index i is shown with the title at index i, so both
     * arrays must keep the same order and length.
     */
    private final static String[] categoryIds = {
            Category.bloggers.name(),
            Category.tvshow.name(),
            Category.serial.name(),
            Category.humor.name(),
            Category.cookery.name(),
            Category.children.name(),
            Category.beauty.name(),
            Category.news.name()
    };
    private static int[] categoryTitles = {
            R.string.filter_bloggers,
            R.string.filter_tv_show,
            R.string.filter_serials,
            R.string.filter_humor,
            R.string.filter_cooking,
            R.string.filter_children,
            R.string.filter_beauty,
            R.string.filter_news
    };

    /**
     * Parallel to liveCategoryTitles; the empty first id pairs with the all-lives title.
     */
    private final static String[] liveCategoryIds = {
            "",
            "LIVE_TV_APP",
            "livenews",
            "livetv",
            "livemusic",
            "live_entertainment",
            "webcamera",
            "game"
    };

    private final static int[] liveCategoryTitles = {
            R.string.all_lives,
            R.string.live_filter_oklive,
            R.string.live_filter_news,
            R.string.live_filter_tv,
            R.string.live_filter_music,
            R.string.live_filter_entertainments,
            R.string.live_filter_web_cam,
            R.string.live_filter_games
    };

    /**
     * key selects the stored config, and ids and titles must be parallel arrays. Every path
     * through the try block leaves categories holding either parsed names or a copy of the ids, so
     * the loop never sees null.
     */
    private static ArrayList<KeyValue> loadCategories(
            Context context, String key, String[] categoryIds, int[] categoryTitles) {
        SettingsStore store = SettingsStore.getInstance(context);
        String[] categories = null;
        try {
            String config = store.getString(key, "");
            // An empty or absent value, or text that is not a JSON object, goes to the
            // ConfigException fallback.
            if (StringUtil.isEmpty(config)) {
                throw new ConfigException();
            }
            JSONObject object;
            try {
                object = new JSONObject(config);
            } catch (JSONException e) {
                throw new ConfigException();
            }
            try {
                // A missing or non-array catalogs entry only logs and leaves categories null; the
                // empty check below then supplies the defaults.
                categories = toStringArray(object.getJSONArray("catalogs"));
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().log("JSON error while parsing pms json, FIXME!");
            }
            if (categories == null || categories.length == 0) {
                // fall back to the default categories
                categories = new String[categoryIds.length];
                System.arraycopy(categoryIds, 0, categories, 0, categoryIds.length);
            }
        } catch (ConfigException e) {
            Log.d(TAG, "getChannelsCategories: error getting config from pms");
            categories = new String[categoryIds.length];
            System.arraycopy(categoryIds, 0, categories, 0, categoryIds.length);
        } finally {
            if (categories == null) {
                categories = new String[categoryIds.length];
                System.arraycopy(categoryIds, 0, categories, 0, categoryIds.length);
            }

        }
        ArrayList<KeyValue> categoryList = new ArrayList<>(categories.length);
        Resources res = context.getResources();
        // Output keeps the config's order, minus names that don't match.
        for (int i = 0; i < categories.length; i++) {
            // Example with channel ids: config ["NEWS","foo"] matches NEWS at index 7, giving the
            // filter_news title with id "news", while "foo" returns -1 and is logged and skipped.
            int idx = indexOfCategory(categoryIds, categories[i]);
            if (idx == -1) {
                FirebaseCrashlytics.getInstance().log("PMS categories: wrong category name");
                continue;
            }
            // The id comes from the built-in array, so the config's spelling never reaches the
            // result.
            categoryList.add(new KeyValue(res.getString(categoryTitles[idx]), categoryIds[idx]));
        }
        return categoryList;
    }

    public static ArrayList<KeyValue> getChannelCategories(Context context) {
        return loadCategories(context, "channels.config", categoryIds, categoryTitles);
    }

    /**
     * Returns an empty list when promoEnabled is false or the config is missing or malformed,
     * since the JSONException is caught; a failure partway through the loop keeps the entries
     * already added.
     */
    public static ArrayList<KeyValue> getPromoCategories(Context context) {
        SettingsStore store = SettingsStore.getInstance(context);
        ArrayList<KeyValue> promoCategoryList = new ArrayList<>();
        try {
            String config = store.getString("channels.promo.config", "");
            JSONObject object = new JSONObject(config);
            if (!object.getBoolean("promoEnabled")) {
                return promoCategoryList;
            }
            JSONArray categories = object.getJSONArray("catalogs");
            String lang = "ru";
            // The "ru" name is used only when the device language is Russian; any other language
            // reads "en".
            if (!Locale.getDefault().getLanguage().toLowerCase().equals(lang)) {
                lang = "en";
            }
            for (int i = 0; i < categories.length(); ++i) {
                // Each catalog needs catalogName with the chosen language key and a category
                // string; the category becomes the second KeyValue argument, where loadCategories
                // puts ids.
                promoCategoryList.add(
                        new KeyValue(categories.getJSONObject(i)
                                               .getJSONObject("catalogName").getString(lang),
                                     categories.getJSONObject(i).getString("category")
                        )
                );
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().log("JSON error while parsing pms json, FIXME!");
        }
        return promoCategoryList;
    }

    public static long getNextCardDelay(Context context) {
        SettingsStore store = SettingsStore.getInstance(context);
        // Defaults to "20000" when unset; a stored string that isn't a number makes Long.valueOf
        // throw NumberFormatException.
        return Long.valueOf(store.getString("autoplay.next_card_delay", "20000"));
    }

    public static ArrayList<KeyValue> getLiveCategories(Context context) {
        return loadCategories(context, "live.config", liveCategoryIds, liveCategoryTitles);
    }

    /**
     * Case-insensitive linear search returning the first matching index, or -1.
     */
    private static int indexOfCategory(String[] categories, String val) {
        for (int i = 0; i < categories.length; i++) {
            if (val.equalsIgnoreCase(categories[i])) {
                return i;
            }
        }
        return -1;
    }

    private static String[] toStringArray(JSONArray jsonArray) throws JSONException {
        String[] categories = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); ++i) {
            categories[i] = jsonArray.getString(i);
        }
        return categories;
    }

    /**
     * Marks an absent or unparsable config inside loadCategories; it carries no data.
     */
    static class ConfigException extends Exception {

    }
}
