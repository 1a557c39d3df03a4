package unnamed;

/**
 * The motion of a body's center of mass over a step, from (c0, angle0) at time alpha0 to (c, angle)
 * at time 1.
 */
public final class Sweep {
	public float localCenterX, localCenterY;
	public float c0X, c0Y, cX, cY;
	public float angle0, angle;
	public float alpha0;

	/**
	 * Writes the pose at time t, between alpha0 and 1, into xf.
	 */
	public final void getTransform(Transform xf, float t) {
		float px = cX, py = cY, a = angle;
		// The float epsilon guard means that with alpha0 at 1 the end pose is used as is.
		// Otherwise s rescales t: alpha0 0.5 and t 0.75 give s 0.5.
		if (1.0f - alpha0 > 1.1920929e-07f) {
			float s = (t - alpha0) / (1.0f - alpha0);
			px = (1.0f - s) * c0X + s * cX;
			py = (1.0f - s) * c0Y + s * cY;
			a = (1.0f - s) * angle0 + s * angle;
		}
		float cos = (float) Math.cos(a);
		float sin = (float) Math.sin(a);
		xf.c1x = cos;
		xf.c1y = sin;
		xf.c2x = -sin;
		xf.c2y = cos;
		// The origin is the center minus the rotated local center.
		xf.x = px - (cos * localCenterX - sin * localCenterY);
		xf.y = py - (sin * localCenterX + cos * localCenterY);
	}
}
