package unnamed;

/**
 * The picture of a body: a block of rotation frames for the intact, damaged and broken body.
 */
public final class Sprite {
	public TextStyle image;
	public float angle;

	private int first, count, hurtFirst, brokenFirst;
	private float angleOffset;

	public Sprite(TextStyle image, int first, int count) {
		this(image, first, count, first, first, 0.0f);
	}

	public Sprite(TextStyle image, int first, int count, int hurtFirst, int brokenFirst, float angleOffset) {
		this.image = image;
		this.first = first;
		this.count = count;
		this.hurtFirst = hurtFirst;
		this.brokenFirst = brokenFirst;
		this.angleOffset = angleOffset;
	}

	/**
	 * Draws the frame for the health (in percent) and the angle, centred at x, y.
	 */
	public final void paint(GraphicsContext g, int x, int y, int healthPercent) {
		// Above 66 percent it uses the intact block, from 34 to 66 the damaged one, and 33 or
		// below the broken one.
		int block = healthPercent > 66 ? first : healthPercent > 33 ? hurtFirst : brokenFirst;
		// The count frames of a block cover one full turn.
		int rotation = (int) Math.floor((angle + angleOffset) * count / 6.2831855f + 0.5f) % count;
		if (rotation < 0) {
			rotation += count;
		}
		image.frame = block + rotation;
		image.transform = 0;
		image.x = x;
		image.y = y;
		image.paint(g);
	}

	/**
	 * The angle of the direction from (x1, y1) to (x2, y2), in radians from -pi to pi.
	 */
	public static float angleBetween(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1, dy = y2 - y1;
		float ax = Math.abs(dx), ay = Math.abs(dy);
		if (ax == 0.0f && ay == 0.0f) {
			return 0.0f;
		}
		// Folds the direction into the first octant: z is the smaller coordinate over the larger,
		// from 0 to 1.
		float z = ax > ay ? ay / ax : ax / ay;
		// An arctangent on [0, 1] within 0.002 radians.
		float a = 0.7853982f * z - z * (z - 1.0f) * (0.2447f + 0.0663f * z);
		if (ay > ax) {
			a = 1.5707964f - a;
		}
		if (dx < 0.0f) {
			a = 3.1415927f - a;
		}
		return dy < 0.0f ? -a : a;
	}
}
