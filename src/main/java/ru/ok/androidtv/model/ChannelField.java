/*
 * Lists channel properties as Scope values: getName returns each constant's field key and
 * getPrefix its table, which is "video_channel" for every constant here. For example, SUBSCRIBED
 * gives prefix "video_channel" and name "subscribed".
 */
package ru.ok.androidtv.model;

import ru.ok.androidtv.util.Scope;

public enum ChannelField implements Scope {
    ID("id", "video_channel"),
    TITLE("title", "video_channel"),
    IMAGE_BASE_URL("image_base_url", "video_channel"),
    TOTAL_MOVIES("total_movies", "video_channel"),
    SUBSCRIBER_COUNT("subscriber_count", "video_channel"),
    STATS("stats", "video_channel"),
    SUBSCRIBED("subscribed", "video_channel"),
    MOVIES_SYSTEM_TAG("movies_system_tags", "video_channel"),
    PROVIDER("provider", "video_channel");


    private final String key;
    private final String table;

    ChannelField(String key, String table) {
        this.key = key;
        this.table = table;
    }

    @Override
    public String getPrefix() {
        return table;
    }

    @Override
    public String getName() {
        return key;
    }
}
