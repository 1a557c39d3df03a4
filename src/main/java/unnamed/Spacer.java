package unnamed;

/**
 * Empty space in a menu.
 */
public final class Spacer extends Widget2 {
	/**
	 * Draws nothing; only its height takes room in a layout.
	 */
	public Spacer(int height) {
		this.height = height;
	}

	protected void paint(GraphicsContext g) {
	}
}
