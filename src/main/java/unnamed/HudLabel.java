/*
 * Sizes a label and an icon to a width and paints them as one centred row, with the icon placed
 * just after the first line of text.
 */
package unnamed;

/**
 * A line of text followed by an icon, centred.
 */
public final class HudLabel extends Widget2 {
	private final TextStyle icon;

	public HudLabel(TextStyle icon, WrappedText label) {
		this.icon = icon;
		this.label = label;
	}

	void fit(int width) {
		this.width = width;
		label.wrapLines(width - icon.frameWidth(icon.frame));
		height = Math.max(label.getHeight(), icon.frameHeight(icon.frame));
	}

	protected void paint(GraphicsContext g) {
		int textWidth = label.getFirstLineWidth(0);
		// Centres the text and icon together: with a width of 100, text 40 and icon 20, left is x
		// + 20.
		int left = x + (width - textWidth - icon.frameWidth(icon.frame)) / 2;
		label.draw(g, left, y, 1);
		icon.x = left + textWidth;
		icon.y = y;
		icon.paint(g);
	}
}
