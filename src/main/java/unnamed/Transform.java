package unnamed;

/**
 * Position and rotation of a body: col1 = (cos, sin) and col2 = (-sin, cos).
 */
public final class Transform {
	public float x, y;
	/**
	 * Starts as the identity rotation at the origin.
	 */
	public float c1x = 1.0f, c1y, c2x, c2y = 1.0f;
}
