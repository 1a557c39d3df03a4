/*
 * A mutable float pair; the empty constructor leaves both values at zero.
 */
package unnamed;

/**
 * A 2-D vector.
 */
public final class Vec2 {
	public float x;
	public float y;

	public Vec2() {
	}

	public Vec2(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
