/*
 * Takes the height of the small digit sprite and paints the number horizontally centred in its
 * width.
 */
package unnamed;

/**
 * A score drawn in the small digits, centred.
 */
public final class ScoreItem extends Widget2 {
	private final int score;

	public ScoreItem(int score) {
		this.score = score;
	}

	void fit(int width) {
		this.width = width;
		height = LevelScreen.getSmallNumbers().frameHeight(0);
	}

	protected void paint(GraphicsContext g) {
		TextStyle digits = LevelScreen.getSmallNumbers();
		digits.transform = 0;
		// The first drawNumber call passes a null context, and its result is used as the number's
		// width for centring.
		LevelScreen.drawNumber(g, score, x + (width - LevelScreen.drawNumber(null, score, 0, 0, digits)) / 2, y, digits);
	}
}
