package unnamed;

/**
 * A body definition (position and angle), also used to return a shape's mass data.
 */
public final class BodyDef {
	public float x, y, angle;

	/**
	 * Set when the object returns a shape's mass data rather than defining a body.
	 */
	public float mass, centerX, centerY, inertia;
}
