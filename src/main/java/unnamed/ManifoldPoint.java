package unnamed;

/**
 * A contact point: where it lies in body 1's frame and in body 2's, its separation, its impulses,
 * and the reference edge, incident edge, incident vertex and flip that identify it from step to
 * step.
 */
public final class ManifoldPoint {
	public float localPoint1X, localPoint1Y, localPoint2X, localPoint2Y;
	public float separation;
	public float normalImpulse, tangentImpulse;
	public int state;
	/**
	 * These four are compared together to find the same point in the next step.
	 */
	public int referenceEdge, incidentEdge, incidentVertex, flip;
}
