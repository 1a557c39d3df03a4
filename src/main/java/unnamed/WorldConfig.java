package unnamed;

/**
 * An axis-aligned box, also the bounds of the world.
 */
public final class WorldConfig {
	/**
	 * The box runs from (lowerX, lowerY) to (upperX, upperY).
	 */
	public float lowerX, lowerY, upperX, upperY;
}
