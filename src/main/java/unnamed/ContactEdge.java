package unnamed;

/**
 * Links a body to a contact with another body.
 */
public final class ContactEdge {
}
