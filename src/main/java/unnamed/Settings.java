package unnamed;

/**
 * Time step settings: the fixed step of World.step and the remaining step of a time-of-impact pass.
 */
public final class Settings {
	/**
	 * Each setting is one shared instance.
	 */
	public static Settings fixedStep = new Settings();
	public static Settings maxStep = new Settings();

	public float dt;
	public int iterations;
}
