package unnamed;

public final class BodyState {

	/**
	 * Particle system.
	 */
	public ContactList frames;

	/**
	 * x
	 */
	public float elapsed;

	/**
	 * y
	 */
	public float lastFrameTime;

	/**
	 * width
	 */
	public float triggerTime;

	/**
	 * height
	 */
	public float endTime;

	/**
	 * Time step.
	 */
	public long startTime;

	/**
	 * Particle velocities.
	 */
	public ContactList effectXs;


	/**
	 * Forces.
	 */
	public ContactList effectYs;

	/**
	 * Joints.
	 */
	public ContactList effectSprites;

	/**
	 * Particle angles.
	 */
	public ContactList scoreXs;

	/**
	 * Particle torques.
	 */
	public ContactList scoreYs;

	/**
	 * Particle masses.
	 */
	public ContactList scoreValues;


	/**
	 * Particle inertias.
	 */
	public ContactList scoreTimes;

	/**
	 * Default constructor.
	 */
	public BodyState() {
		// The particle list is sized for 500 entries, while the per-particle lists start at 10.
		frames = new ContactList((byte) 3, (byte) 5, 500);
		elapsed = 0.0f;
		lastFrameTime = 0.0f;
		triggerTime = 0.0f;
		endTime = 0.0f;
		startTime = 0;
		effectXs = new ContactList((byte) 1, (byte) 4, 10);
		effectYs = new ContactList((byte) 1, (byte) 4, 10);
		effectSprites = new ContactList((byte) 1, (byte) 5, 10);
		scoreXs = new ContactList((byte) 1, (byte) 4, 10);
		scoreYs = new ContactList((byte) 1, (byte) 4, 10);
		scoreValues = new ContactList((byte) 1, (byte) 3, 10);
		scoreTimes = new ContactList((byte) 1, (byte) 3, 10);
	}

}
