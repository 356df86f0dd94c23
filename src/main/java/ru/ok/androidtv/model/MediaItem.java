/*
 * Describes one media entry, either a video (kind 2) or a channel (kind 0), with an optional
 * thumbnail URL, built from comma-separated id lists in a JSON object. The join helpers turn a
 * list back into comma-separated ids per kind. Section and target are attached later through the
 * setters, and ActionItem reads the target when it wraps an item.
 */
package ru.ok.androidtv.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class MediaItem {
	private String thumbnailUrl;
	private int type;
	private String mediaId;
	private String channelId;
	private VideoChannel section;
	private Video target;

	/**
	 * Kind 0 stores the id as channelId and kind 2 as mediaId; any other kind keeps only the URL
	 * and kind.
	 */
	public MediaItem(String url, String id, int type) {
		thumbnailUrl = url;
		this.type = type;
		switch (type) {
			case 0:
				channelId = id;
				break;
			case 2:
				mediaId = id;
				break;
		}
	}

	public static String joinChannelIds(ArrayList<MediaItem> source) {
		StringBuilder ids = new StringBuilder();
		for (MediaItem b : source) {
			if (b.getType() == 0) {
				if (ids.length() != 0) {
					ids.append(",");
				}
				ids.append(b.channelId);
			}
		}
		return ids.toString();
	}

	public static String joinVideoIds(ArrayList<MediaItem> source) {
		StringBuilder ids = new StringBuilder();
		for (MediaItem b : source) {
			if (b.getType() == 2) {
				if (ids.length() != 0) {
					ids.append(",");
				}
				ids.append(b.mediaId);
			}
		}
		return ids.toString();
	}

	public static ArrayList<MediaItem> parseMediaItems(JSONObject obj) {
		ArrayList<MediaItem> mediaItems = new ArrayList<>();

		// A missing or empty key gives null rather than an empty array, so that kind is skipped;
		// otherwise "v1,v2" splits into two ids.
		String videoIdsStr = obj.optString("videos");
		String [] videoIds = videoIdsStr.equals("") ? null : videoIdsStr.split(",");
		String channelIdsStr = obj.optString("channels");
		String [] channelIds = channelIdsStr.equals("")? null : channelIdsStr.split(",");
		String webIdsStr = obj.optString("web");
		String [] webIds =  webIdsStr.equals("") ? null :  webIdsStr.split(",");

		// Thumbnails are keyed by 1-based position, videos first, then channels
		JSONObject thumbnails = obj.optJSONObject("thumbnails");
		// The counter runs across both loops, so two videos and one channel are looked up under
		// "1", "2" and "3"; a missing thumbnails object or key leaves the URL null.
		int itemNumber = 0;

		if (videoIds != null) {
			for (int i = 0; i < videoIds.length; i++) {
				itemNumber++;
				mediaItems.add(new MediaItem(thumbnails == null ? null : thumbnails.optString(String.valueOf(itemNumber), null),videoIds[i],2));
			}
		}

		if (channelIds != null) {
			for (int i = 0; i < channelIds.length; i++) {
				itemNumber++;
				mediaItems.add(new MediaItem(thumbnails == null ? null : thumbnails.optString(String.valueOf(itemNumber), null),channelIds[i],0));
			}
		}
		return mediaItems;
	}

	public VideoChannel getSection() {
		return section;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public int getType() {
		return type;
	}

	public Video getTarget() {
		return target;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setSection(VideoChannel section) {
		this.section = section;
	}

	public void setTarget(Video target) {
		this.target = target;
	}
}
