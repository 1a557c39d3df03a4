package unnamed;

/**
 * The options panel.
 */
public final class OptionPanel extends Widget2 {

	/**
	 * The parent widget.
	 */
	private Widget2 parent = null;

	/**
	 * The wrapped text
	 */
	public WrappedText message = null;

	/**
	 * The option list
	 */
	private LabelledBar list = null;

	/**
	 * The first option index.
	 */
	private int firstIndex = -1;

	/**
	 * The second option index.
	 */
	private int secondIndex = -1;

	/**
	 * Creates the panel centred on the parent.
	 */
	public OptionPanel(Widget2 parent) {
		// The parent's bounds are used only to construct the widget; width, x and y are replaced
		// right after.
		super(parent.x, parent.getY(), parent.getWidth(), parent.getHeight(), parent.getIndex());
		this.parent = parent;
		// set the width/height
		width = 62 + 122;
		// The panel is centred horizontally; a 240 wide parent at x 0 gives x 28 for the width of
		// 184.
		x = parent.x + ((parent.width - width) >> 1);
		// do the layout
		layout();
		// In pointer layout the option indices are kept here and no LabelledBar exists, so each
		// list call must stay on the other branch.
		if (!Layout.touchScreen) {
			list = new LabelledBar(this);
		}
	}

	/**
	 * Sets the wrapped text.
	 * @param message the wrapped text
	 */
	public final void setMessage(WrappedText message) {
		this.message = message;
		// layout
		layout();
	}

	/**
	 * Does the layout.
	 */
	private void layout() {
		int gap = Fonts.buttons[parent.getIndex()].frameWidth(22);
		// Height is one gap above and below, plus the wrapped text, plus in pointer layout a row
		// of icons and another gap.
		height = gap << 1;
		if (message != null) {
			message.wrapLines(width - (Fonts.buttons[parent.getIndex()].frameWidth(23) << 1));
			height += message.getHeight();
		}
		if (Layout.touchScreen) height += gap + Fonts.buttons[index].frameHeight(53);
		// The panel is recentred vertically on the parent after each layout.
		y = parent.getY() + ((parent.getHeight() - height) >> 1);
		markDirty();
	}

	/**
	 * Sets the first option.
	 * @param option the option widget
	 * @param index index in the option resource
	 */
	public final void setLeftOption(WrappedText option, int index) {
		if (Layout.touchScreen) {
			firstIndex = index;
		}
		else {
			list.setLeftLabel(option, index);
			// The list is also given a placeholder default with the same index.
			list.setTopLabel(new WrappedText(-1), index);
		}
		markDirty();
	}

	/**
	 * Sets the second option.
	 * @param option the option widget
	 * @param index index in the option resource
	 */
	public final void setRightOption(WrappedText option, int index) {
		if (Layout.touchScreen) {
			secondIndex = index;
		}
		else {
			list.setBottomLabel(option, index);
		}
		markDirty();
	}

	/**
	 * Tests for pointer events
	 */
	public final void update() {
		if (Layout.touchScreen) {
			if (Input.pointerState == 2) {
				TextStyle textStyle = Fonts.buttons[index];
				int iconWidth = textStyle.frameWidth(53);
				int iconHeight = textStyle.frameHeight(53);
				int availableSize = width - (iconWidth << 1);
				// The space left after two icons is split into thirds; the first icon starts one
				// third in and the second one third after the first.
				int gap = availableSize / 3;
				// find position
				int posx = x;
				int gap2 = Fonts.buttons[index].frameWidth(22);
				int posy = y + height - gap2 - iconHeight;
				// hit test
				if (firstIndex != -1) {
					if (secondIndex != -1) {
						posx = x + gap;
					}
					else {
						// A single option is drawn centred, so the hit box is centred the same
						// way.
						posx = x + (width >> 1) - (iconWidth >> 1);
					}
					if (Input.pointerY >= posy && Input.pointerY <= posy + iconHeight) {
						if (Input.pointerX >= posx && Input.pointerX <= posx + iconWidth) {
							parent.onCommand(this, firstIndex);
						}
					}
				}
				if (secondIndex != -1) {
					if (firstIndex != -1) {
						// Advancing from the first icon's position keeps the hit box in line with
						// the drawing in draw.
						posx += iconWidth + gap;
					}
					else {
						posx = x + (width >> 1) - (iconWidth >> 1);
					}
					if (Input.pointerY >= posy && Input.pointerY <= posy + iconHeight) {
						if (Input.pointerX >= posx && Input.pointerX <= posx + iconWidth) {
							parent.onCommand(this, secondIndex);
						}
					}
				}
			}
			// The pointer action is always consumed in pointer layout, even when nothing was hit.
			Input.pointerState = 0;
		}
		else {
			list.handleInput();
		}
	}

	/**
	 * Forwards a chosen option to the parent.
	 */
	public final void onCommand(Object source, int index) {
		parent.onCommand(this, index);
	}

	/**
	 * Renders the panel.
	 */
	public final void paint(GraphicsContext graphics) {
		TextStyle textStyle = Fonts.buttons[index];
		// get the margins
		int gap = Fonts.buttons[index].frameWidth(22);
		// The counts of border tiles along the top and side; the last tile is drawn separately at
		// the far edge so it lines up even when the size is not a multiple of the gap.
		int wx = (width - (gap << 1)) / gap + 1;
		int wy = (height - (gap << 1)) / gap + 1;
		// borders
		textStyle.frame = 22;
		textStyle.transform = 0;
		textStyle.x = x;
		textStyle.y = y;
		textStyle.paint(graphics);
		textStyle.transform = 2;
		textStyle.x = x + width - 1;
		textStyle.paint(graphics);
		textStyle.frame = 24;
		textStyle.transform = 0;
		textStyle.x = x;
		textStyle.y = (y + height) - gap;
		textStyle.paint(graphics);
		textStyle.transform = 2;
		textStyle.x = x + width - 1;
		textStyle.paint(graphics);
		textStyle.transform = 0;
		textStyle.x = x + gap;
		for (int i = 0; i < wx - 1; i++) {
			textStyle.frame = 25;
			textStyle.y = y;
			textStyle.paint(graphics);
			textStyle.frame = 26;
			textStyle.y = y + height - gap;
			textStyle.paint(graphics);
			textStyle.x += gap;
		}
		textStyle.frame = 25;
		textStyle.y = y;
		textStyle.x = (x + width) - (gap << 1);
		textStyle.paint(graphics);
		textStyle.frame = 26;
		textStyle.y = (y + height) - gap;
		textStyle.paint(graphics);
		textStyle.frame = 23;
		textStyle.y = y + gap;
		for (int i = 0; i < wy - 1; i++) {
			textStyle.transform = 0;
			textStyle.x = x;
			textStyle.paint(graphics);
			textStyle.transform = 2;
			textStyle.x = x + width - 1;
			textStyle.paint(graphics);
			textStyle.y += gap;
		}
		textStyle.transform = 0;
		textStyle.x = x;
		textStyle.y = (y + height) - (gap << 1);
		textStyle.paint(graphics);
		textStyle.transform = 2;
		textStyle.x = x + width - 1;
		textStyle.paint(graphics);
		// background
		graphics.setColor(Strings.colors[parent.getIndex()]);
		graphics.fillRect(x + gap, y + gap, width - (gap << 1), height - (gap << 1));
		// text
		if (message != null) {
			message.draw(graphics, x + gap, y + gap, 0);
		}
		if (Layout.touchScreen) {
			int iconWidth = textStyle.frameWidth(53);
			// draw icons
			int availableSize = width - (iconWidth << 1);
			int gap2 = availableSize / 3;
			if (firstIndex != -1) {
				textStyle.frame = 53;
				textStyle.transform = 0;
				if (secondIndex != -1) {
					textStyle.x = x + gap2;
				}
				else {
					textStyle.x = x + (width >> 1) - (iconWidth >> 1);
				}
				textStyle.y = y + height - gap;
				textStyle.paint(graphics);
			}
			if (secondIndex != -1) {
				textStyle.frame = 54;
				textStyle.transform = 0;
				if (firstIndex != -1) {
					// The second icon position follows on from the first icon's x.
					textStyle.x += iconWidth + gap2;
				}
				else {
					textStyle.x = x + (width >> 1) - (iconWidth >> 1);
				}
				textStyle.y = y + height - gap;
				textStyle.paint(graphics);
			}
		}
		else {
			list.render(graphics);
		}
	}

}
