package app.player.dash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;

import app.media.VideoResolution;
import n.a.a.c.d.h.player.PlayerBuilder;
import app.player.datasource.ContextDataSourceFactory;
import app.player.datasource.ListeningDataSourceFactory;

import f.b.a.b.c3.p;
import f.b.a.b.d3.s0;
import f.b.a.b.g1;
import f.b.a.b.h2;
import f.b.a.b.p2.t;

public final class PlayerHelper {

	@Deprecated
	public static p.a createDataSourceFactory(Context context, p.a dataSourceFactory, ListeningDataSourceFactory.Listener listener) {
		// A null factory is replaced with a ContextDataSourceFactory, so the wrapper always has a
		// delegate.
		if (dataSourceFactory == null) {
			dataSourceFactory = new ContextDataSourceFactory(context);
		}

		return new ListeningDataSourceFactory(dataSourceFactory, listener);
	}

	public static p.a createDefaultMediaSourceFactory(Context context, ListeningDataSourceFactory.Listener listener) {
		// A new ContextDataSourceFactory is always passed, so the null branch above is never taken
		// from here.
		return createDataSourceFactory(context, new ContextDataSourceFactory(context), listener);
	}

	public static h2 buildPlayer(Context context, FeatureFlags featureFlags, t audioProcessor) {
		PlayerBuilder builder = new PlayerBuilder(context);
		builder.setUseExtensions(featureFlags.getFallbackEnabled());
		builder.setUseLegacy(featureFlags.getHardwareEnabled());
		builder.setUseFallback(featureFlags.getTunnelingEnabled());
		builder.addExtractor(audioProcessor);
		return builder.build();
	}

	static FeatureFlags defaultFeatureFlags() {
		return new FeatureFlags(true, true, true);
	}

	public static int getScreenPixelCount(Context context) {
		Point point = s0.K(context);
		// Plain int product, e.g. 1920 x 1080 = 2,073,600.
		return point.x * point.y;
	}

	public static String getUserAgent(Context context) {
		// Both stay "?" if the package lookup throws, because vn and pn are only set after
		// getPackageInfo succeeds.
		String pn = "?", vn = "?";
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
	 * An exact pixel match returns at once. Otherwise the scan stops at the first entry that is no
	 * closer, so it relies on the values being ordered by pixel count. On a tie the earlier entry
	 * wins. Example: 1280 x 720 = 921,600 pixels.
	 */
	public static VideoResolution findResolution(int width, int height) {
		int size = width * height;
		int minSizeDiff = Integer.MAX_VALUE;
		VideoResolution result = VideoResolution._2160p;
		for (VideoResolution resolution : VideoResolution.values()) {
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

	public static VideoResolution findResolutionForFormat(g1 format) {
		return findResolution(format.D, format.E);
	}
}
