/*
 * A one-line picker that sends left, right and choose commands to the menu and draws the chosen
 * item between arrows.
 */
package unnamed;

/**
 * Shows one of its items between arrows. Left sends command 26 and right 27 to the menu, which
 * moves selectedIndex; choosing it sends its own command unless that is -1.
 */
public final class ChoiceList extends Widget2 {
	public int selectedIndex;
	private final WrappedText[] items;
	private final int command;

	public ChoiceList(WrappedText label, WrappedText[] items, int selected, int command, int style) {
		super(0, 0, 0, 0, style);
		this.label = label;
		this.items = items;
		this.selectedIndex = selected;
		this.command = command;
		focusable = true;
	}

	/**
	 * Height is the label's height plus only the selected item's height, though every item is
	 * wrapped to the width.
	 */
	void fit(int width) {
		this.width = width;
		height = 0;
		if (label != null) {
			label.wrapLines(width);
			height = label.getHeight();
		}
		for (int i = 0; i < items.length; i++) {
			items[i].wrapLines(width);
		}
		height += items[selectedIndex].getHeight();
	}

	/**
	 * Left and right are checked before the choose keys, so a frame with several keys down sends
	 * only one command.
	 */
	void handleKeyInput(Widget2 dispatch) {
		if (Input.leftPressed) {
			Input.clearKeys();
			dispatch.onCommand(this, 26);
		} else if (Input.rightPressed) {
			Input.clearKeys();
			dispatch.onCommand(this, 27);
		} else if ((Input.okPressed || Input.confirmPressed) && command != -1) {
			Input.clearKeys();
			dispatch.onCommand(this, command);
		}
	}

	/**
	 * The width is split into thirds; with width 90, a press before x+30 sends 26, one from x+60
	 * on sends 27, and a press in the middle chooses.
	 */
	void handlePress(Widget2 dispatch, int px, int py) {
		if (px < x + width / 3) {
			dispatch.onCommand(this, 26);
		} else if (px >= x + width - width / 3) {
			dispatch.onCommand(this, 27);
		} else if (command != -1) {
			dispatch.onCommand(this, command);
		}
	}

	protected void paint(GraphicsContext g) {
		int top = y;
		if (label != null) {
			label.draw(g, x, y, 0);
			top += label.getHeight();
		}
		WrappedText item = items[selectedIndex];
		item.wrapLines(width);
		item.draw(g, x, top, 0);
		g.setColor(0xFFFFFF);
		g.drawString("<", x, top, 0);
		// The right arrow is shifted left by its own width so that it ends at the widget's right
		// edge.
		g.drawString(">", x + width - Fonts.font.charWidth((short) '>'), top, 0);
	}
}
