/*
 * Static helpers for player setup: data source factories wrapped in ListeningDataSourceFactory
 * with a listener, a RenderersFactory built from FeatureFlags plus one audio processor, a
 * user-agent string from package info, and the mapping of a width and height onto the FrameSize
 * whose pixel count is nearest.
 */
package app.player.dash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;

import player.media.FrameSize;
import app.video.player.core.engine.exo.player.PlayerBuilder;
import app.player.datasource.ContextDataSourceFactory;
import app.player.datasource.ListeningDataSourceFactory;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.audio.AudioProcessor;

public final class PlayerHelper {

	@Deprecated
	public static DataSource.Factory createDataSourceFactory(Context context, DataSource.Factory dataSourceFactory, ListeningDataSourceFactory.Listener listener) {
		// A null factory falls back to a ContextDataSourceFactory, so the wrapper always gets a
		// delegate.
		if (dataSourceFactory == null) {
			dataSourceFactory = new ContextDataSourceFactory(context);
		}

		return new ListeningDataSourceFactory(dataSourceFactory, listener);
	}

	public static DataSource.Factory createDefaultDataSourceFactory(Context context, ListeningDataSourceFactory.Listener listener) {
		return createDataSourceFactory(context, new ContextDataSourceFactory(context), listener);
	}

	public static RenderersFactory buildPlayer(Context context, FeatureFlags featureFlags, AudioProcessor audioProcessor) {
		PlayerBuilder builder = new PlayerBuilder(context);
		// The setters and addAudioProcessor must run before build(), which produces the
		// RenderersFactory.
		builder.setUseExtensions(featureFlags.getTunnelingEnabled());
		builder.setUseLegacy(featureFlags.getHardwareEnabled());
		builder.setUseFallback(featureFlags.getFallbackEnabled());
		builder.addAudioProcessor(audioProcessor);
		return builder.build();
	}

	static FeatureFlags defaultFeatureFlags() {
		return new FeatureFlags(true, true, true);
	}

	public static int getScreenPixelCount(Context context) {
		Point point = Util.getCurrentDisplayModeSize(context);
		return point.x * point.y;
	}

	public static String getUserAgent(Context context) {
		String pn = "?", vn = "?";
		// If the package lookup fails, both name and version stay "?" because the exception is
		// thrown before either is assigned.
		try {
			String packageName = context.getPackageName();
			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
			vn = pi.versionName;
			pn = packageName;
		} catch (PackageManager.NameNotFoundException ignored) {

		}
		return "OneExoPlayer/1.4.56 (Linux;Android " + Build.VERSION.RELEASE + ") " + " App:PackageName " + pn + "App:PackageVersion " + vn + "ExoPlayerLib/2.15.0";
	}

	/**
	 * Scans FrameSize values in declaration order and returns an exact pixel-count match at once.
	 * Otherwise it keeps the closest so far and stops at the first value that isn't closer, so the
	 * nearest is found only if values run in monotonic pixel-count order. With counts 100, 400,
	 * 900 and a size of 500, the differences 400 and 100 shrink but 400 does not, so the 400 entry
	 * is returned.
	 */
	public static FrameSize findResolution(int width, int height) {
		int size = width * height;
		int minSizeDiff = Integer.MAX_VALUE;
		FrameSize result = FrameSize._2160p;
		for (FrameSize resolution : FrameSize.values()) {
			if (resolution.pixelCount == size) {
				return resolution;
			} else {
				int sizeDiff = Math.abs(resolution.pixelCount - size);
				if (sizeDiff < minSizeDiff) {
					minSizeDiff = sizeDiff;
					result = resolution;
				} else {
					break;
				}
			}
		}
		return result;
	}

	public static FrameSize findResolutionForFormat(Format format) {
		return findResolution(format.width, format.height);
	}
}
