package unnamed;

/**
 * Collision filter based on groups and category masks.
 */
public final class OverlapChecker implements Comparator
{
    public final boolean collides(Node c1, Node c2)
    {
        boolean overlaps = false;

        Bounds b1 = c1.getBounds();
        Bounds b2 = c2.getBounds();

        // A shared nonzero group overrides the masks: positive groups always collide, negative
        // never.
        if ((b1.group == b2.group) && (b1.group != 0))
        {
            //Same group: positive always collides, negative never
            if (b1.group > 0)
                overlaps = true;

            else
                overlaps = false;
        }

        else
        {
            // Otherwise both sides must accept each other's category; one-sided acceptance gives
            // no collision.
            overlaps = ((b1.mask & b2.category) != 0) && ((b1.category & b2.mask) != 0);
        }

        return overlaps;
    }
}
