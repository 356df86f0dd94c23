/*
 * Listens to a Player and, on each timeline change and whenever playback is ready with
 * playWhenReady set, reads the tags of the current HLS master playlist and parses any
 * #EXT-X-PROGRAM-DATE-TIME value with dateFormat. playWhenReady and playbackState mirror the
 * latest callbacks so updateProgramDateTime can require both conditions at once. A non-HLS
 * manifest or a missing master playlist skips parsing.
 */
package app.player.dash;

import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlaybackListener implements Player.Listener {

	private final Player player;
	private boolean playWhenReady;
	private int playbackState;
	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance should be used from one thread
	 * only.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.FRANCE);

	public PlaybackListener(Player player) {
		this.player = player;
	}

	/**
	 * Returns null unless player.getCurrentManifest() returns an HlsManifest whose masterPlaylist is
	 * non-null.
	 */
	private List<String> getPlaylistTags() {
		Object manifest = player.getCurrentManifest();
		if (manifest instanceof HlsManifest) {
			return getTagsFromPlaylist((HlsManifest) manifest);
		}
		return null;
	}

	private void parseProgramDateTime(List<String> lines) {
		for (String line : lines) {
			// The limit of 2 splits only at the first colon, so colons inside the time value stay
			// in tags[1].
			String[] tags = line.split(":", 2);
			if (tags.length == 2) {
				if (tags[0].equalsIgnoreCase("#EXT-X-PROGRAM-DATE-TIME")) {
					String isoTime = tags[1];
					// A value that doesn't match the pattern throws ParseException and is skipped,
					// so one bad tag doesn't stop the loop.
					try {
						Date date = dateFormat.parse(isoTime);
						if (date != null) {
							date.getTime();
						}
					} catch (ParseException ignored) {

					}
				}
			}
		}
	}

	private static List<String> getTagsFromPlaylist(HlsManifest manifest) {
		HlsMasterPlaylist hlsPlaylist = manifest.masterPlaylist;
		if (hlsPlaylist != null) {
			return hlsPlaylist.tags;
		}
		return null;
	}

	@Override
	public void onTimelineChanged(Timeline timeline, int reason) {
		logProgramDateTime();
	}

	@Override
	public void onPlaybackStateChanged(int playbackState) {
		this.playbackState = playbackState;
		updateProgramDateTime();
	}

	@Override
	public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
		this.playWhenReady = playWhenReady;
		updateProgramDateTime();
	}

	public void logProgramDateTime() {
		List<String> tags = getPlaylistTags();
		if (tags != null) {
			parseProgramDateTime(tags);
		}
	}

	public void updateProgramDateTime() {
		// Both the last playWhenReady and the last state must agree, since each callback updates
		// only one of them.
		if (playWhenReady && playbackState == Player.STATE_READY) {
			logProgramDateTime();
		}
	}

	public void reset() {

	}
}
