package unnamed;

/**
 * Point position and state.
 */
public final class PointState
{
    /**
     * X, Y & Z-coordinates of point
     */
    public float x, y, z;

    /**
     * The point is still activated?
     */
    public boolean active;

    /**
     * State value
     */
    public int state;

    /**
     * Reset point state
     */
    public final void reset()
    {
        // Clears the position, the active flag and the state together.
        this.x = 0;
        this.y = 0;
        this.z = 0;

        this.active = false;
        this.state = 0;
    }
}
