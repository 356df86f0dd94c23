/*
 * Wraps one of several model objects (video, channel source, section, user, banner or media item)
 * together with an integer type code, so one list can hold mixed cards. The type tells a reader
 * which getter carries the payload. Static factories pick the type and the constructor, and each
 * constructor fills only the fields for its kind, leaving the others null. Stub and settings items
 * carry no payload at all.
 */
package ru.ok.androidtv.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActionItem {
	public static ActionItem fromBanner(Banner b) {
		return new ActionItem(b);
	}

	public static ActionItem fromTarget(Video v) {
		return new ActionItem(TYPE_VIDEO, v, null);
	}

	public static ActionItem fromSource(ChannelSource s) {
		return new ActionItem(TYPE_CHANNEL, null, s);
	}

	public static ActionItem empty() {
		return new ActionItem(TYPE_STUB, null, null);
	}

	public static ActionItem fromMedia(MediaItem item) {
		return new ActionItem(item);
	}

	/**
	 * Gives the same type as fromMedia, but getMedia stays null here, so code that handles
	 * TYPE_FEATURE_VIDEO cannot count on a media item being present.
	 */
	public static ActionItem fromTargetKind(Video data) {
		return new ActionItem(TYPE_FEATURE_VIDEO, data, null);
	}

	/**
	 * One payload-free item per settings card, always in the order autoplay sound, regulations, policy.
	 */
	public static List<ActionItem> settingsItems() {
		List<ActionItem> items = new ArrayList<>();
		for (Integer kind : Arrays.asList(TYPE_AUTOPLAY_SOUND, TYPE_REGULATIONS, TYPE_POLICY)) {
			items.add(new ActionItem(kind, null, null));
		}
		return items;
	}

	public static ActionItem fromTargetList(Video v) {
		return new ActionItem(TYPE_VIDEO_FOLDER, v, null);
	}

	public static ActionItem fromUser(User data) {
		return new ActionItem(data);
	}

	public static ActionItem fromSection(VideoChannel data) {
		return new ActionItem(data);
	}

	/**
	 * The codes are distinct but not contiguous, since no constant takes 4 or 7, so they do not
	 * map onto a gap-free index range.
	 */
	public static final int TYPE_STUB = 9;
	public static final int TYPE_VIDEO_FOLDER = 5;
	public static final int TYPE_FEATURE_VIDEO = 11;
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_CHANNEL = 2;
	public static final int TYPE_SECTION = 3;
	public static final int TYPE_POLICY = 13;
	public static final int TYPE_USER = 6;
	public static final int TYPE_BANNER = 8;
	public static final int TYPE_REGULATIONS = 12;
	public static final int TYPE_AUTOPLAY_SOUND = 10;

	private int type;
	private Caption card;
	private ChannelSource source;
	private Video target;
	private VideoChannel section;
	private Banner bannerData;
	private User user;
	private MediaItem media;

	/**
	 * Serves the video-like and payload-free kinds; the given type is stored as is, with no check
	 * against the constants.
	 */
	public ActionItem(int type, Video v, ChannelSource channelSource) {
		this.type = type;
		target = v;
		source = channelSource;
	}

	public ActionItem(VideoChannel data) {
		type = TYPE_SECTION;
		section = data;
	}

	public ActionItem(User data) {
		type = TYPE_USER;
		user = data;
	}

	public ActionItem(Banner banner) {
		bannerData = banner;
		type = TYPE_BANNER;
	}

	public ActionItem(MediaItem item) {
		type = TYPE_FEATURE_VIDEO;
		media = item;
		// The target is read once here, so a later setTarget on the MediaItem does not change this
		// item's target; item must be non-null.
		target = item.getTarget();
	}

	public Banner getBanner() {
		return bannerData;
	}

	public Caption getCard() {
		return card;
	}

	public ChannelSource getSource() {
		return source;
	}

	public MediaItem getMedia() {
		return media;
	}

	public int getType() {
		return type;
	}

	public User getUser() {
		return user;
	}

	public Video getTarget() {
		return target;
	}

	/**
	 * Returns the same field as getTarget.
	 */
	public Video getVideo() {
		return target;
	}

	public VideoChannel getSection() {
		return section;
	}
}
