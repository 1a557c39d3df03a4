package unnamed;

/**
 * Collision filter based on groups and category masks.
 */
public final class OverlapChecker implements Comparator
{
    public final boolean collides(Shape2 c1, Shape2 c2)
    {
        boolean overlaps = false;

        Bounds b1 = c1.getBounds();
        Bounds b2 = c2.getBounds();

        // A shared nonzero group overrides the masks: positive groups always collide, negative
        // never.
        if ((b1.groupIndex == b2.groupIndex) && (b1.groupIndex != 0))
        {
            //Same group: positive always collides, negative never
            if (b1.groupIndex > 0)
                overlaps = true;

            else
                overlaps = false;
        }

        else
        {
            // Otherwise both sides must accept each other's category; one-sided acceptance gives
            // no collision.
            overlaps = ((b1.maskBits & b2.categoryBits) != 0) && ((b1.categoryBits & b2.maskBits) != 0);
        }

        return overlaps;
    }
}
