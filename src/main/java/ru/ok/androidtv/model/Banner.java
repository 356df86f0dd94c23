/*
 * Describes one promo banner parsed from a JSON "banners" array: a picture URL, an integer kind (0
 * channel, 1 web, 2 video) and one id whose field depends on the kind. The join helpers turn a
 * banner list into comma-separated id strings per kind. Section and target are not parsed and are
 * attached afterwards through the setters.
 */
package ru.ok.androidtv.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Banner {
	private String picUrl;
	private int type;
	private String videoId;
	private String channelId;
	private VideoChannel section;
	private Video target;

	/**
	 * Only kinds 0 and 2 keep the id, in channelId or videoId; any other kind keeps just the
	 * picture URL and kind.
	 */
	public Banner(String url, String id,int type) {
		picUrl = url;
		this.type = type;
		switch (type) {
			case 0:
				channelId = id;
				break;
			case 2:
				videoId = id;
				break;
		}
	}

	/**
	 * Joins the ids of kind-0 banners with commas and no leading separator; channel a, video v,
	 * channel b gives "a,b", and an empty list gives an empty string.
	 */
	public static String joinChannelIds(ArrayList<Banner> source) {
		StringBuilder ids = new StringBuilder();
		for (Banner b : source) {
			if (b.getType() == 0) {
				if (ids.length() != 0) {
					ids.append(",");
				}
				ids.append(b.channelId);
			}
		}
		return ids.toString();
	}

	public static String joinVideoIds(ArrayList<Banner> source) {
		StringBuilder ids = new StringBuilder();
		for (Banner b : source) {
			if (b.getType() == 2) {
				if (ids.length() != 0) {
					ids.append(",");
				}
				ids.append(b.videoId);
			}
		}
		return ids.toString();
	}

	/**
	 * A missing "banners" key gives an empty list, and an entry whose type is not exactly
	 * "channel", "web" or "video" is skipped. Absent fields come back from optString as empty
	 * strings.
	 */
	public static ArrayList<Banner> parseBanners(JSONObject obj) {
		ArrayList<Banner> banners = new ArrayList<>();

		JSONArray json_banners = obj.optJSONArray("banners");

		if (json_banners != null) {
			for (int i = 0; i < json_banners.length(); i++) {
				String b_type = json_banners.optJSONObject(i).optString("type");

				if (b_type.equals("channel")) {
					banners.add(new Banner(json_banners.optJSONObject(i).optString("pic"),json_banners.optJSONObject(i).optString("cid"),0));
				} else if (b_type.equals("web")) {
					banners.add(new Banner(json_banners.optJSONObject(i).optString("pic"),json_banners.optJSONObject(i).optString("url"),1));
				} else if (b_type.equals("video")) {
					banners.add(new Banner(json_banners.optJSONObject(i).optString("pic"),json_banners.optJSONObject(i).optString("vid"),2));
				}
			}
		}

		return banners;
	}

	public VideoChannel getSection() {
		return section;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public int getType() {
		return type;
	}

	public Video getTarget() {
		return target;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setSection(VideoChannel section) {
		this.section = section;
	}

	public void setTarget(Video target) {
		this.target = target;
	}
}
