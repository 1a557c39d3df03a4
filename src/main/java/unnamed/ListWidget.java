package unnamed;

/**
 * A row of pictures with one selected, kept in the middle. Left and right change the selection and
 * send the change command; choosing the selected picture sends the action command.
 */
public class ListWidget extends Widget2 {
	public TextStyle[] items = new TextStyle[0];
	public int count;
	public int itemSize;
	public int selected;

	private final int changeCommand;
	private final int actionCommand;

	public ListWidget(int changeCommand, WrappedText selectLabel, int actionCommand) {
		this.changeCommand = changeCommand;
		this.actionCommand = actionCommand;
		focusable = true;
	}

	void fit(int width) {
		this.width = width;
		height = itemSize;
	}

	private void select(Widget2 dispatch, int i) {
		// An index out of range, or equal to the current one, changes nothing and sends no change
		// command.
		if (i >= 0 && i < count && i != selected) {
			selected = i;
			markDirty();
			dispatch.onCommand(this, changeCommand);
		}
	}

	void handleKeyInput(Widget2 dispatch) {
		if (Input.leftPressed) {
			Input.clearKeys();
			select(dispatch, selected - 1);
		} else if (Input.rightPressed) {
			Input.clearKeys();
			select(dispatch, selected + 1);
		} else if (Input.okPressed || Input.confirmPressed) {
			Input.clearKeys();
			dispatch.onCommand(this, actionCommand);
		}
	}

	void handlePress(Widget2 dispatch, int px, int py) {
		int offset = px - (x + width / 2);
		// The press rounds to the nearest item. With itemSize 40, a press 25 pixels right of
		// centre selects selected + 1, and one 15 pixels right keeps selected.
		int i = selected + (offset + (offset < 0 ? -itemSize / 2 : itemSize / 2)) / itemSize;
		if (i == selected) {
			dispatch.onCommand(this, actionCommand);
		} else {
			select(dispatch, i);
		}
	}

	/** The centre of item i on the screen. */
	final int centerX(int i) {
		// For example, with itemSize 40, item selected + 2 sits 80 pixels right of the centre.
		return x + width / 2 + (i - selected) * itemSize;
	}

	protected void paint(GraphicsContext g) {
		for (int i = 0; i < count; i++) {
			items[i].x = centerX(i);
			items[i].y = y + itemSize / 2;
			items[i].paint(g);
		}
		g.setColor(0xFFFF00);
		// The frame is drawn after the items so it stays on top of them.
		g.drawRect(centerX(selected) - itemSize / 2, y, itemSize - 1, itemSize - 1);
	}
}
