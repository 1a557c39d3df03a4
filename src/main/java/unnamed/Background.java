package unnamed;

/**
 * Offsets in pixels from the catapult position (y up), and the heights of the clouds.
 */
public final class Background {
	/** The middle of the band, where a cat is launched. */
	public static int[] launchOffset = { 0, 70 };
	/** The tips of the front and back fork, where the band is tied. */
	public static int[] bandFrontOffset = { 6, 72 };
	/**
	 * The front tip mirrored across the catapult's x, at the same height.
	 */
	public static int[] bandBackOffset = { -6, 72 };
	/** The lowest and highest cloud of episodes 1 and 4. */
	public static int[] cloudHeights1 = { 150, 260 };
	public static int[] cloudHeights4 = { 180, 300 };
	/** The size of the tutorial picture. */
	public static int[] tutorialImageSize = { 120, 80 };
}
