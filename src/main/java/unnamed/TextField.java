/*
 * Shows a label over a framed value. When the row is chosen by key or press, it swaps the display
 * to a system text box, whose OK command writes the text back and returns to the game canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import phone.Midlet;

/**
 * A labelled text value, edited in the phone's text box when chosen.
 */
public final class TextField extends Widget2 implements CommandListener {
	public WrappedText value;
	private final int maxSize;
	private final int constraints;
	private final WrappedText selectLabel;
	private TextBox box;

	public TextField(WrappedText value, WrappedText label, String text, int maxSize, byte constraints,
			WrappedText selectLabel, int style) {
		super(0, 0, 0, 0, style);
		this.value = value;
		this.label = label;
		this.maxSize = maxSize;
		this.constraints = constraints;
		this.selectLabel = selectLabel;
		// Sets the text directly, without markDirty, while the row is being built.
		value.setText(text);
		focusable = true;
	}

	public final void setText(String text) {
		value.setText(text);
		markDirty();
	}

	void fit(int width) {
		this.width = width;
		label.wrapLines(width);
		value.wrapLines(width - 4);
		// The height is the label, a 2-pixel gap, then the value framed with 2 pixels around it.
		// Example: label 12 and value 14 give 32.
		height = label.getHeight() + value.getHeight() + 6;
	}

	void handleKeyInput(Widget2 dispatch) {
		if (Input.okPressed || Input.confirmPressed) {
			Input.clearKeys();
			edit();
		}
	}

	void handlePress(Widget2 dispatch, int x, int y) {
		edit();
	}

	/**
	 * Opens the text box; OK copies its text back and returns to the game canvas.
	 */
	private void edit() {
		box = new TextBox(label.toString(), value.toString(), maxSize, constraints);
		box.addCommand(new Command(selectLabel.toString(), Command.OK, 1));
		box.setCommandListener(this);
		Midlet.display.setCurrent(box);
	}

	/**
	 * Only the OK command is added to the box, so c and d are not checked.
	 */
	public final void commandAction(Command c, Displayable d) {
		setText(box.getString());
		Midlet.display.setCurrent(Midlet.canvas);
	}

	protected void paint(GraphicsContext g) {
		label.draw(g, x, y, 1);
		int top = y + label.getHeight() + 2;
		g.setColor(0xFFFFFF);
		g.drawRect(x, top, width - 1, value.getHeight() + 3);
		value.draw(g, x + 2, top + 2, 1);
	}
}
