package unnamed;

/**
 * An oriented bounding box: rotation columns (r00, r10) and (r01, r11), center and half extents.
 */
public final class OrientedBox {
	public float r00, r01, r10, r11;
	public float centerX, centerY;
	/**
	 * Half extents are measured along the box's own axes, so the full width is 2 * halfWidth.
	 */
	public float halfWidth, halfHeight;
}
