package unnamed;

import java.io.IOException;

import phone.Midlet;

/**
 * The screen and the settings of layout.ini.
 */
public final class Layout {
	public static int screenWidth, screenHeight;
	public static boolean touchScreen;

	/** The key every resource read through Midlet.getResourceStream is XORed with. */
	public static byte key;

	public static final boolean useAlpha = false;
	public static boolean waitForRepaint;
	public static boolean autoPause;
	public static boolean vibrationEnabled;
	public static boolean soundEnabled;
	public static boolean musicEnabled;
	public static boolean numberGameEnabled;
	public static boolean replayDisabled;

	/**
	 * Reads layout.ini as it is stored, since it holds the key, and takes the screen from the canvas.
	 */
	public static void load() throws IOException {
		// This must run before any read through Midlet.getResourceStream, since those reads use
		// the key.
		IniFile ini = IniFile.parse(Fonts.read(Midlet.getRawResourceStream("layout.ini")), ':');
		// A missing or non-numeric key throws NumberFormatException. The value keeps only its low
		// 8 bits, so 300 becomes 44.
		key = (byte) Integer.parseInt(ini.get("key"));
		// A flag is on only for the exact text "true". A missing key or "TRUE" leaves it off.
		waitForRepaint = "true".equals(ini.get("waitForRepaint"));
		autoPause = "true".equals(ini.get("autoPause"));
		vibrationEnabled = "true".equals(ini.get("vibration"));
		soundEnabled = "true".equals(ini.get("sound"));
		musicEnabled = "true".equals(ini.get("music"));
		numberGameEnabled = "true".equals(ini.get("numberGame"));
		replayDisabled = "true".equals(ini.get("replayDisabled"));
		Config.zoomEnabled = "true".equals(ini.get("zoom"));
		Config.backgroundsEnabled = "true".equals(ini.get("backgrounds"));
		Config.moviesEnabled = "true".equals(ini.get("movies"));
		// Midlet.canvas must already exist here.
		screenWidth = Midlet.canvas.getWidth();
		screenHeight = Midlet.canvas.getHeight();
		touchScreen = Midlet.canvas.hasPointerEvents();
	}
}
