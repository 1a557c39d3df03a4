package unnamed;

/**
 * Collision filter data: category 1, mask 0xFFFF and group 0 let every pair collide.
 */
public final class Bounds {
	public int categoryBits = 1;
	/**
	 * A mask of all sixteen low bits accepts every category.
	 */
	public int maskBits = 0xFFFF;
	public int groupIndex = 0;
}
