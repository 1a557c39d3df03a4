package unnamed;

import phone.Midlet;

/**
 * The screen and the device settings.
 */
public final class Layout {
	public static int screenWidth, screenHeight;
	public static boolean touchScreen;

	/** The key every resource read through Midlet.getResourceStream is XORed with. */
	public static byte key = 0;

	public static final boolean useAlpha = false;
	public static boolean waitForRepaint = false;
	public static boolean autoPause = true;
	public static boolean vibrationEnabled = true;
	public static boolean soundEnabled = true;
	public static boolean musicEnabled = true;
	public static boolean numberGameEnabled = false;
	public static boolean replayDisabled = false;

	public static void load() {
		screenWidth = Midlet.canvas.getWidth();
		screenHeight = Midlet.canvas.getHeight();
		touchScreen = Midlet.canvas.hasPointerEvents();
	}
}
