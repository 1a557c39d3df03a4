package unnamed;

/**
 * The contact listener: counts the new collisions while enabled.
 */
public final class Physics {
	public static Physics instance;

	public boolean enabled = true;
	public int collisionCount;

	/**
	 * Besides clearing the count, reset turns counting back on.
	 */
	public final void reset() {
		collisionCount = 0;
		enabled = true;
	}
}
