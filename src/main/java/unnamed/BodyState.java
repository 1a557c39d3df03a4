package unnamed;

/**
 * The recording of a shot for its replay, and the effects and points shown while it plays.
 */
public final class BodyState {

	/**
	 * The recorded frames (Platform), one every 0.05 seconds of the shot.
	 */
	public ContactList frames;

	/**
	 * Seconds of the shot simulated so far.
	 */
	public float elapsed;

	/**
	 * The shot time of the last recorded frame.
	 */
	public float lastFrameTime;

	/**
	 * The shot time the bullet's ability was triggered, or 0.
	 */
	public float triggerTime;

	/**
	 * The shot time the flight ended.
	 */
	public float endTime;

	/**
	 * The clock time, in milliseconds, the shot or its replay started.
	 */
	public long startTime;

	/**
	 * Effect x positions.
	 */
	public ContactList effectXs;


	/**
	 * Effect y positions.
	 */
	public ContactList effectYs;

	/**
	 * Effect sprites.
	 */
	public ContactList effectSprites;

	/**
	 * Rising point x positions.
	 */
	public ContactList scoreXs;

	/**
	 * Rising point y positions.
	 */
	public ContactList scoreYs;

	/**
	 * Rising point values.
	 */
	public ContactList scoreValues;


	/**
	 * Rising point start times, in milliseconds after startTime.
	 */
	public ContactList scoreTimes;

	/**
	 * Default constructor.
	 */
	public BodyState() {
		// The frame list is sized for 500 entries, while the effect and point lists start at 10.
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
