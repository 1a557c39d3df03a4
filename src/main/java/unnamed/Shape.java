package unnamed;

/**
 * A convex shape that gives its farthest point along a direction.
 */
public interface Shape {
	public float[] getSupportPoint(Transform xf, float dx, float dy);
}
