/*
 * Draws an outlined bar whose inner fill is proportional to its value.
 */
package unnamed;

/**
 * A bar filled to a value from 0 to 100.
 */
public final class ProgressBar extends Widget2 {
	private int value;

	public ProgressBar(int value, int style) {
		super(0, 0, 0, 10, style);
		this.value = value;
	}

	public final void setValue(int value) {
		this.value = value;
		markDirty();
	}

	protected void paint(GraphicsContext g) {
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, width - 1, height - 1);
		// The fill sits inside a 2-pixel inset: a width of 104 and a value of 50 give 50 pixels.
		g.fillRect(x + 2, y + 2, (width - 4) * value / 100, height - 4);
	}
}
