package app.player.dash;

import com.google.android.exoplayer2.source.hls.l_2;
import com.google.android.exoplayer2.source.hls.w.h_2;

import f.b.a.b.l2;
import f.b.a.b.w1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlaybackListener implements w1.e_2 {

	private final w1 player;
	private boolean playWhenReady;
	private int playbackState;
	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance must only be used from one
	 * thread at a time.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.FRANCE);

	public PlaybackListener(w1 player) {
		this.player = player;
	}

	/**
	 * Returns null unless player.g() returns an l_2 whose field a is non-null.
	 */
	private List<String> getPlaylistTags() {
		Object playlist = player.g();
		if (playlist instanceof l_2) {
			l_2 l = (l_2) playlist;
			return getTagsFromPlaylist(l);
		}
		return null;
	}

	private void parseProgramDateTime(List<String> lines) {
		for (String line : lines) {
			// The split limit of 2 keeps the colons of HH:mm:ss inside the value instead of
			// splitting the time apart.
			String[] tags = line.split(":", 2);
			if (tags.length == 2) {
				if (tags[0].equalsIgnoreCase("#EXT-X-PROGRAM-DATE-TIME")) {
					String isoTime = tags[1];
					try {
						// A value that does not match the pattern throws and is skipped, so one
						// bad tag never stops the loop.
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

	private static List<String> getTagsFromPlaylist(l_2 playlist) {
		h_2 hlsPlaylist = playlist.a;
		if (hlsPlaylist != null) {
			return hlsPlaylist.b_3;
		}
		return null;
	}

	@Override
	public void J(l2 timeline, int reason) {
		logProgramDateTime();
	}

	@Override
	public void Q(int playbackState) {
		this.playbackState = playbackState;
		updateProgramDateTime();
	}

	@Override
	public void R(boolean playWhenReady, int reason) {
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
		// 3 is the ready playback state
		if (playWhenReady && playbackState == 3) {
			logProgramDateTime();
		}
	}

	public void reset() {

	}
}
