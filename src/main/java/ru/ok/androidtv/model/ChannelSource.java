/*
 * Identifies a channel category by id, title and optional subtitle, and builds the channel card
 * list from the pairs returned by ChannelCategories.getLiveCategories.
 */
package ru.ok.androidtv.model;

import android.content.Context;

import java.util.ArrayList;

import ru.ok.androidtv.prefs.ChannelCategories;

public class ChannelSource {
	private String id;
    private String title;
    private String subtitle;

	public ChannelSource(String id, String title) {
		this.id = id;
		this.title = title;
	}

	/**
	 * Each pair's first value becomes the id and its second the title, in the same order, each
	 * wrapped as a TYPE_CHANNEL ActionItem.
	 */
	public static ArrayList<ActionItem> loadChannels(Context context) {
		ArrayList<KeyValue> channelNames = ChannelCategories.getLiveCategories(context);
		ArrayList<ActionItem> items = new ArrayList<>(channelNames.size());

		for (int i = 0; i < channelNames.size(); i++) {
			items.add(ActionItem.fromSource(new ChannelSource(channelNames.get(i).getFirst(),channelNames.get(i).getSecond())));
		}
		return items;
	}

	public String getTitle() {
		return title;
	}

	public String getId() {
		return id;
	}

	/**
	 * Falls back to "unknown" when the two-argument constructor left subtitle null.
	 */
	public String getSubtitle() {
		return subtitle == null ? "unknown" : subtitle;
	}

	public ChannelSource(String id, String title, String subtitle) {
		this.id = id;
		this.title = title;
		this.subtitle = subtitle;
	}
}
