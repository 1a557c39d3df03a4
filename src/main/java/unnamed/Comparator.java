package unnamed;

/**
 * Decides whether two shapes may collide.
 */
public interface Comparator {
	/**
	 * True lets the pair get a contact.
	 */
	public boolean collides(Shape2 a, Shape2 b);
}
