package unnamed;

public final class BodyState {

	/**
	 * Particle system.
	 */
	public ContactList particles;

	/**
	 * x
	 */
	public float originX;

	/**
	 * y
	 */
	public float originY;

	/**
	 * width
	 */
	public float extentX;

	/**
	 * height
	 */
	public float extentY;

	/**
	 * Time step.
	 */
	public long timeStep;

	/**
	 * Particle velocities.
	 */
	public ContactList velocities;


	/**
	 * Forces.
	 */
	public ContactList forces;

	/**
	 * Joints.
	 */
	public ContactList joints;

	/**
	 * Particle angles.
	 */
	public ContactList angles;

	/**
	 * Particle torques.
	 */
	public ContactList torques;

	/**
	 * Particle masses.
	 */
	public ContactList masses;


	/**
	 * Particle inertias.
	 */
	public ContactList inertias;

	/**
	 * Default constructor.
	 */
	public BodyState() {
		// The particle list is sized for 500 entries, while the per-particle lists start at 10.
		particles = new ContactList((byte) 3, (byte) 5, 500);
		originX = 0.0f;
		originY = 0.0f;
		extentX = 0.0f;
		extentY = 0.0f;
		timeStep = 0;
		velocities = new ContactList((byte) 1, (byte) 4, 10);
		forces = new ContactList((byte) 1, (byte) 4, 10);
		joints = new ContactList((byte) 1, (byte) 5, 10);
		angles = new ContactList((byte) 1, (byte) 4, 10);
		torques = new ContactList((byte) 1, (byte) 4, 10);
		masses = new ContactList((byte) 1, (byte) 3, 10);
		inertias = new ContactList((byte) 1, (byte) 3, 10);
	}

}
