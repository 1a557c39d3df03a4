/*
 * Wraps its label to the given width and sends its command to the dispatching menu on fire, the
 * left soft key or a touch.
 */
package unnamed;

/**
 * A menu entry that sends its command when chosen.
 */
public final class MenuItem extends Widget2 {
	private final int command;

	public MenuItem(WrappedText label, WrappedText selectLabel, int command, int style) {
		super(0, 0, 0, 0, style);
		this.label = label;
		this.command = command;
		focusable = true;
	}

	void fit(int width) {
		this.width = width;
		label.wrapLines(width);
		// Adds 2 pixels above and 2 below the text, matching the y + 2 used in paint.
		height = label.getHeight() + 4;
	}

	void handleKeyInput(Widget2 dispatch) {
		if (Input.okPressed || Input.confirmPressed) {
			Input.clearKeys();
			dispatch.onCommand(this, command);
		}
	}

	void handlePress(Widget2 dispatch, int x, int y) {
		dispatch.onCommand(this, command);
	}

	protected void paint(GraphicsContext g) {
		label.draw(g, x, y + 2, 0);
	}
}
