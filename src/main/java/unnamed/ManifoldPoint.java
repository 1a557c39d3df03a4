package unnamed;

/**
 * A contact point. accumA, accumB is the point in body 1's frame and accumC, accumD in body 2's,
 * localX is its separation; id1 to id4 are the reference edge, incident edge, incident vertex and
 * flip that identify it from step to step.
 */
public final class ManifoldPoint {
	public float accumA, accumB, accumC, accumD;
	public float localX;
	public float normalImpulse, tangentImpulse;
	public int state;
	public int id1, id2, id3, id4;
}
