/*
 * Holds one channel's batch of videos together with an anchor string and a has-more flag, and
 * parses a list of these from a JSON "channel_movies" array.
 */
package ru.ok.androidtv.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelMovies {
	private String channelId;
	private String anchor;
	private boolean hasMore;
	private ArrayList<Video> videos;

	public ChannelMovies(String channelId, String anchor, boolean hasMore, ArrayList<Video> videos) {
		this.channelId = channelId;
		this.anchor = anchor;
		this.hasMore = hasMore;
		this.videos = videos;
	}

	public static ArrayList<ChannelMovies> parseChannelMovies(JSONObject json) {
		ArrayList<ChannelMovies> channelsMovies = new ArrayList<>();

		// Any JSONException, including a missing "channel_movies" or "videos" array, ends the
		// loop; entries already built are still returned and later ones are lost.
		try {
			JSONArray channels = json.getJSONArray("channel_movies");

			for (int j = 0; j < channels.length(); j++) {
				JSONObject channelInfo = channels.getJSONObject(j);
				String id = channelInfo.optString("channel_id");
				String anchor = channelInfo.optString("anchor");
				// When "hasMore" is absent it is inferred from the anchor: "abc" gives true, while
				// an empty or missing anchor gives false.
				boolean hasMore = channelInfo.optBoolean("hasMore", !anchor.isEmpty());
				ArrayList<Video> videos = Video.parseVideos(channelInfo.getJSONArray("videos"), Video.VideoCategory.DEFAULT);
				channelsMovies.add(new ChannelMovies(id, anchor, hasMore, videos));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return channelsMovies;
	}

	public String getAnchor() {
		return anchor;
	}

	public String getChannelId() {
		return channelId;
	}

	public ArrayList<Video> getVideos() {
		return videos;
	}

	public boolean hasMore() {
		return hasMore;
	}
}
