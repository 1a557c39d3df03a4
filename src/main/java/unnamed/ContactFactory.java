/*
 * Declares one method that builds a Contact2 for a given pair of fixtures.
 */
package unnamed;

public interface ContactFactory
{
	public abstract Contact2 createContact(Shape2 fixtureA, Shape2 fixtureB);
}
