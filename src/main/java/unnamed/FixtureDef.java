package unnamed;

/**
 * A shape definition: its type, material values and collision filter.
 */
public class FixtureDef {
	public int type;
	public float friction;
	public float restitution;
	public float density;
	/**
	 * Each definition gets its own filter, which lets every pair collide at first.
	 */
	public Bounds filter = new Bounds();
}
