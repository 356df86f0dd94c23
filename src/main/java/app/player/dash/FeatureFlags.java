/*
 * Holds three decoder-related switches fixed at construction and exposed through getters; the
 * fields are package-private, so code in app.player.dash can also change them directly.
 */
package app.player.dash;

public final class FeatureFlags {

	boolean hardwareEnabled;
	boolean fallbackEnabled;
	boolean tunnelingEnabled;

	public FeatureFlags(boolean hardwareEnabled, boolean fallbackEnabled, boolean tunnelingEnabled) {
		this.hardwareEnabled = hardwareEnabled;
		this.fallbackEnabled = fallbackEnabled;
		this.tunnelingEnabled = tunnelingEnabled;
	}

	public boolean getFallbackEnabled() {
		return fallbackEnabled;
	}

	public boolean getHardwareEnabled() {
		return hardwareEnabled;
	}

	public boolean getTunnelingEnabled() {
		return tunnelingEnabled;
	}
}
