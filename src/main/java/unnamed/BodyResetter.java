package unnamed;

public final class BodyResetter {
	public static BodyResetter INSTANCE;

	/**
	 * Friction is zeroed before the body is put to sleep.
	 */
	public static void resetBody(Body body) {
		body.friction = 0;
		body.putToSleep();
	}
}
