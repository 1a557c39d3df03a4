package unnamed;

public final class BodyResetter {
	public static BodyResetter INSTANCE;

	/**
	 * Health is zeroed before the body is put to sleep.
	 */
	public static void resetBody(Body body) {
		body.health = 0;
		body.putToSleep();
	}
}
