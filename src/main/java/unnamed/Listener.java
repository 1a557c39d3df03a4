package unnamed;

/**
 * A contact manifold: up to two points and the normal from shape 1 to shape 2.
 */
public final class Listener {
	public ManifoldPoint[] points = new ManifoldPoint[] { new ManifoldPoint(), new ManifoldPoint() };
	/**
	 * Only points[0] to points[count - 1] hold data.
	 */
	public int count;
	public float normalX, normalY;
}
