/*
 * Holds a single shared, mutable default size, initially 32.
 */
package unnamed;

public final class Defaults
{
    public static int defaultSize = 32;
}
