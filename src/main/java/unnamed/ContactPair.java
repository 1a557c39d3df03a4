package unnamed;

/**
 * The two shapes of a contact.
 */
public final class ContactPair {
	public Shape2 shape1, shape2;
}
