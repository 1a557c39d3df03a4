package unnamed;

/**
 * A contact between two shapes, kept in the contact manager's list while their boxes overlap.
 */
public abstract class Contact2 {
	public Shape2 shape1, shape2;
	public boolean touching;
	public Contact2 prev, next;

	// Mixed material values.
	public float friction, restitution;

	// Broad-phase pair key, and the cached time of impact of this step.
	int key;
	boolean toiValid;
	float toi;

	public Contact2() {
	}

	public Contact2(Shape2 s1, Shape2 s2) {
		shape1 = s1;
		shape2 = s2;
		// Friction mixes as the geometric mean, so if either is zero the result is zero.
		friction = (float) Math.sqrt(s1.friction * s2.friction);
		// Restitution takes the bouncier of the two.
		restitution = s1.restitution > s2.restitution ? s1.restitution : s2.restitution;
	}

	public abstract void solve(Physics listener);

	public abstract Listener getManifold();
}
