/*
 * Draws one star-count frame of the shared buttons sheet, centred across its width.
 */
package unnamed;

/**
 * The level icon with 0 to 3 stars (GUI frames 58 to 61), centred.
 */
public final class StarRating extends Widget2 {
	private final int stars;

	public StarRating(int stars) {
		this.stars = stars;
	}

	void fit(int width) {
		this.width = width;
		// The frame is 58 + stars, so 2 stars use frame 60.
		height = Fonts.buttons[index].frameHeight(58 + stars);
	}

	protected void paint(GraphicsContext g) {
		TextStyle icons = Fonts.buttons[index];
		icons.frame = 58 + stars;
		icons.transform = 0;
		icons.x = x + (width - icons.frameWidth(icons.frame)) / 2;
		icons.y = y;
		icons.paint(g);
	}
}
