package unnamed;

/**
 * One recorded frame of a shot for the replay: the bodies, the new effects and points, and the
 * vibration and sound of that moment. Also the query whether the phone has a phone book.
 */
public final class Platform {
	public float[] xs, ys, angles;
	public byte[] types, materials, healths;
	/**
	 * -1 means this frame holds no bullet.
	 */
	public int bulletIndex = -1;

	public float[] effectXs, effectYs;
	public TextStyle[] effectSprites;

	public float[] scoreXs, scoreYs;
	public int[] scores;

	public int vibration;
	/**
	 * -1 means this frame plays no sound.
	 */
	public int soundId = -1;

	public Platform(int bodyCount, int effectCount, int scoreCount) {
		xs = new float[bodyCount];
		ys = new float[bodyCount];
		angles = new float[bodyCount];
		types = new byte[bodyCount];
		materials = new byte[bodyCount];
		healths = new byte[bodyCount];
		effectXs = new float[effectCount];
		effectYs = new float[effectCount];
		effectSprites = new TextStyle[effectCount];
		scoreXs = new float[scoreCount];
		scoreYs = new float[scoreCount];
		scores = new int[scoreCount];
	}

	/**
	 * Whether the phone has a phone book (the PIM API).
	 */
	public static boolean hasContacts() {
		try {
			// Only the class is looked up, not used. Catching Throwable also covers
			// NoClassDefFoundError.
			Class.forName("javax.microedition.pim.PIM");
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
