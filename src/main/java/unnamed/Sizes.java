package unnamed;

/**
 * Margins in pixels, one per style.
 */
public final class Sizes {
	/**
	 * Indexed by style, and only style 0 has an entry.
	 */
	public static int[] heights = { 2 };
}
