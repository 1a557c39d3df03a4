/*
 * Solves one island's contacts with per-point state held in static arrays at slot 2*contact+point.
 * init fills anchors, effective masses, restitution bias and the stored impulses. reset applies
 * those impulses as a warm start, step runs once per velocity iteration, and end saves the
 * impulses back into the manifold points. solve then corrects positions. init must run first,
 * since every other method reads its contacts, count and arrays.
 */
package unnamed;

/**
 * The contact solver of an island: sequential impulses on the velocities with warm starting, then
 * position correction along each contact normal. The state is static, one island at a time.
 */
public final class Solver {
	public static Contact2[] contacts;
	private static int count;

	// Per point: slot 2 * contact + point.
	private static float[] r1x = new float[0], r1y, r2x, r2y;
	private static float[] normalMass, tangentMass, equalizedMass, velocityBias;
	private static float[] normalImpulse, tangentImpulse;

	public static void init(Contact2[] contacts, int count) {
		Solver.contacts = contacts;
		Solver.count = count;
		// The ten arrays are replaced together with 20 spare slots, so count 7 gives 34 slots.
		// Slots stay distinct only while each manifold has at most two points.
		if (r1x.length < 2 * count) {
			int n = 2 * count + 20;
			r1x = new float[n];
			r1y = new float[n];
			r2x = new float[n];
			r2y = new float[n];
			normalMass = new float[n];
			tangentMass = new float[n];
			equalizedMass = new float[n];
			velocityBias = new float[n];
			normalImpulse = new float[n];
			tangentImpulse = new float[n];
		}
		for (int c = 0; c < count; c++) {
			Contact2 contact = contacts[c];
			Listener m = contact.getManifold();
			Body b1 = contact.shape1.body;
			Body b2 = contact.shape2.body;
			float nx = m.normalX, ny = m.normalY;
			for (int i = 0; i < m.count; i++) {
				ManifoldPoint p = m.points[i];
				int k = 2 * c + i;
				anchors(k, b1, b2, p);
				// rn is the cross product r × n, the lever arm of a normal impulse about the
				// body's center.
				float rn1 = r1x[k] * ny - r1y[k] * nx;
				float rn2 = r2x[k] * ny - r2y[k] * nx;
				normalMass[k] = 1.0f / (b1.invMass + b2.invMass + b1.invInertia * rn1 * rn1 + b2.invInertia * rn2 * rn2);
				// Each body's terms are scaled by its mass, so a body with mass m and invMass 1/m
				// counts as 1 + m*invInertia*rn*rn. move applies the same scaling in solve.
				equalizedMass[k] = 1.0f / (b1.mass * b1.invMass + b2.mass * b2.invMass
						+ b1.mass * b1.invInertia * rn1 * rn1 + b2.mass * b2.invInertia * rn2 * rn2);
				// The tangent is (ny, -nx), and reset and step use the same direction.
				float rt1 = r1x[k] * -nx - r1y[k] * ny;
				float rt2 = r2x[k] * -nx - r2y[k] * ny;
				tangentMass[k] = 1.0f / (b1.invMass + b2.invMass + b1.invInertia * rt1 * rt1 + b2.invInertia * rt2 * rt2);
				// Restitution acts only on a closing speed above 1 unit per second.
				float vn = relativeX(k, b1, b2) * nx + relativeY(k, b1, b2) * ny;
				// Example: vn -4 and restitution 0.5 give a target separating speed of 2, while vn
				// -0.5 gives 0.
				velocityBias[k] = vn < -1.0f ? -contact.restitution * vn : 0.0f;
				// These are the warm start values that end saved in the previous step.
				normalImpulse[k] = p.normalImpulse;
				tangentImpulse[k] = p.tangentImpulse;
			}
		}
	}

	/**
	 * The contact point relative to each body's center of mass, in world axes.
	 */
	private static void anchors(int k, Body b1, Body b2, ManifoldPoint p) {
		float x = p.localPoint1X - b1.sweep.localCenterX, y = p.localPoint1Y - b1.sweep.localCenterY;
		r1x[k] = b1.transform.c1x * x + b1.transform.c2x * y;
		r1y[k] = b1.transform.c1y * x + b1.transform.c2y * y;
		x = p.localPoint2X - b2.sweep.localCenterX;
		y = p.localPoint2Y - b2.sweep.localCenterY;
		r2x[k] = b2.transform.c1x * x + b2.transform.c2x * y;
		r2y[k] = b2.transform.c1y * x + b2.transform.c2y * y;
	}

	/**
	 * This is the contact point velocity of b2 minus that of b1: linear velocity plus angular
	 * velocity times (-ry, rx).
	 */
	private static float relativeX(int k, Body b1, Body b2) {
		return b2.velocityX - b2.angularVelocity * r2y[k] - b1.velocityX + b1.angularVelocity * r1y[k];
	}

	private static float relativeY(int k, Body b1, Body b2) {
		return b2.velocityY + b2.angularVelocity * r2x[k] - b1.velocityY - b1.angularVelocity * r1x[k];
	}

	private static void apply(int k, Body b1, Body b2, float px, float py) {
		b1.velocityX -= b1.invMass * px;
		b1.velocityY -= b1.invMass * py;
		b1.angularVelocity -= b1.invInertia * (r1x[k] * py - r1y[k] * px);
		b2.velocityX += b2.invMass * px;
		b2.velocityY += b2.invMass * py;
		b2.angularVelocity += b2.invInertia * (r2x[k] * py - r2y[k] * px);
	}

	/**
	 * Warm start: applies the impulses kept from the last step.
	 */
	public static void reset() {
		for (int c = 0; c < count; c++) {
			Listener m = contacts[c].getManifold();
			Body b1 = contacts[c].shape1.body;
			Body b2 = contacts[c].shape2.body;
			for (int i = 0; i < m.count; i++) {
				int k = 2 * c + i;
				apply(k, b1, b2, normalImpulse[k] * m.normalX + tangentImpulse[k] * m.normalY,
						normalImpulse[k] * m.normalY - tangentImpulse[k] * m.normalX);
			}
		}
	}

	/**
	 * One velocity iteration: non-penetration, then friction bounded by the normal impulse.
	 */
	public static void step() {
		for (int c = 0; c < count; c++) {
			Contact2 contact = contacts[c];
			Listener m = contact.getManifold();
			Body b1 = contact.shape1.body;
			Body b2 = contact.shape2.body;
			float nx = m.normalX, ny = m.normalY;
			for (int i = 0; i < m.count; i++) {
				int k = 2 * c + i;
				float vn = relativeX(k, b1, b2) * nx + relativeY(k, b1, b2) * ny;
				// The accumulated impulse, not the increment, is clamped at zero, so later
				// iterations may take back push but never pull. Example: stored 0, normalMass 2,
				// vn -3 and bias 0 give 6.
				float impulse = Math.max(normalImpulse[k] - normalMass[k] * (vn - velocityBias[k]), 0.0f);
				float lambda = impulse - normalImpulse[k];
				normalImpulse[k] = impulse;
				apply(k, b1, b2, lambda * nx, lambda * ny);
			}
			for (int i = 0; i < m.count; i++) {
				int k = 2 * c + i;
				float vt = relativeX(k, b1, b2) * ny - relativeY(k, b1, b2) * nx;
				// Example: friction 0.5 and normal impulse 6 bound the tangent impulse to -3 .. 3.
				float max = contact.friction * normalImpulse[k];
				float impulse = Math.max(-max, Math.min(tangentImpulse[k] - tangentMass[k] * vt, max));
				float lambda = impulse - tangentImpulse[k];
				tangentImpulse[k] = impulse;
				apply(k, b1, b2, lambda * ny, -lambda * nx);
			}
		}
	}

	/**
	 * Keeps the impulses in the manifold points for the next step's warm start.
	 */
	public static void end() {
		for (int c = 0; c < count; c++) {
			Listener m = contacts[c].getManifold();
			for (int i = 0; i < m.count; i++) {
				m.points[i].normalImpulse = normalImpulse[2 * c + i];
				m.points[i].tangentImpulse = tangentImpulse[2 * c + i];
			}
		}
	}

	/**
	 * One position iteration that pushes overlapping bodies apart by the given fraction; true once no
	 * point overlaps by more than 0.0075.
	 */
	public static boolean solve(float baumgarte) {
		// With no overlapping points the pass reports done.
		float minSeparation = 0.0f;
		for (int c = 0; c < count; c++) {
			Listener m = contacts[c].getManifold();
			Body b1 = contacts[c].shape1.body;
			Body b2 = contacts[c].shape2.body;
			float nx = m.normalX, ny = m.normalY;
			for (int i = 0; i < m.count; i++) {
				int k = 2 * c + i;
				ManifoldPoint p = m.points[i];
				anchors(k, b1, b2, p);
				float separation = (b2.sweep.cX + r2x[k] - b1.sweep.cX - r1x[k]) * nx
						+ (b2.sweep.cY + r2y[k] - b1.sweep.cY - r1y[k]) * ny + p.separation;
				minSeparation = Math.min(minSeparation, separation);
				// Overlap up to 0.005 is left alone, and at most 0.2 is corrected per point.
				// Example: separation -0.05 and baumgarte 0.2 give -0.009, which pushes b2 along
				// +n and b1 along -n.
				float correction = baumgarte * Math.max(-0.2f, Math.min(separation + 0.005f, 0.0f));
				float impulse = -equalizedMass[k] * correction;
				move(b1, -impulse * nx, -impulse * ny, r1x[k], r1y[k]);
				move(b2, impulse * nx, impulse * ny, r2x[k], r2y[k]);
			}
		}
		return minSeparation >= -0.0075f;
	}

	private static void move(Body b, float px, float py, float rx, float ry) {
		if (b.bodyKind == 0) {
			return;
		}
		b.sweep.cX += b.mass * b.invMass * px;
		b.sweep.cY += b.mass * b.invMass * py;
		b.sweep.angle += b.mass * b.invInertia * (rx * py - ry * px);
		// anchors reads the transform, so it is refreshed after each move.
		b.synchronizeTransform();
	}
}
