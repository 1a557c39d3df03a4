package unnamed;

/**
 * The options panel.
 */
public final class OptionPanel extends Widget {

	/**
	 * The parent widget.
	 */
	private Widget parent = null;

	/**
	 * The wrapped text
	 */
	public WrappedText listener = null;

	/**
	 * The option list
	 */
	private OptionList list = null;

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
	public OptionPanel(Widget parent) {
		// The parent's bounds are used only to construct the widget; width, x and y are replaced
		// right after.
		super(parent.x, parent.getY(), parent.getWidth(), parent.getHeight(), parent.getStyle());
		this.parent = parent;
		// set the width/height
		width = 62 + 122;
		// The panel is centred horizontally; a 240 wide parent at x 0 gives x 28 for the width of
		// 184.
		x = parent.x + ((parent.width - width) >> 1);
		// do the layout
		layout();
		// In pointer layout the option indices are kept here and no OptionList exists, so each
		// list call must stay on the other branch.
		if (!Layout.pointerLayout) {
			list = new OptionList(this);
		}
	}

	/**
	 * Sets the wrapped text.
	 * @param listener the wrapped text
	 */
	public final void setListener(WrappedText listener) {
		this.listener = listener;
		// layout
		layout();
	}

	/**
	 * Does the layout.
	 */
	private void layout() {
		int gap = Fonts.styles[parent.getStyle()].getMetric(22);
		// Height is one gap above and below, plus the wrapped text, plus in pointer layout a row
		// of icons and another gap.
		height = gap << 1;
		if (listener != null) {
			listener.wrapLines(width - (Fonts.styles[parent.getStyle()].getMetric(23) << 1));
			height += listener.getHeight();
		}
		if (Layout.pointerLayout) height += gap + Fonts.styles[style].getMetricHeight(53);
		// The panel is recentred vertically on the parent after each layout.
		y = parent.getY() + ((parent.getHeight() - height) >> 1);
		refresh();
	}

	/**
	 * Sets the first option.
	 * @param option the option widget
	 * @param index index in the option resource
	 */
	public final void setOption(WrappedText option, int index) {
		if (Layout.pointerLayout) {
			firstIndex = index;
		}
		else {
			list.setOption(option, index);
			// The list is also given a placeholder default with the same index.
			list.setDefault(new WrappedText(-1), index);
		}
		refresh();
	}

	/**
	 * Sets the second option.
	 * @param option the option widget
	 * @param index index in the option resource
	 */
	public final void setSecondOption(WrappedText option, int index) {
		if (Layout.pointerLayout) {
			secondIndex = index;
		}
		else {
			list.setSecondOption(option, index);
		}
		refresh();
	}

	/**
	 * Tests for pointer events
	 */
	public final void handlePointer() {
		if (Layout.pointerLayout) {
			if (Pointer.action == 2) {
				TextStyle textStyle = Fonts.styles[style];
				int iconWidth = textStyle.getMetric(53);
				int iconHeight = textStyle.getMetricHeight(53);
				int availableSize = width - (iconWidth << 1);
				// The space left after two icons is split into thirds; the first icon starts one
				// third in and the second one third after the first.
				int gap = availableSize / 3;
				// find position
				int posx = x;
				int gap2 = Fonts.styles[style].getMetric(22);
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
					if (Pointer.pointerY >= posy && Pointer.pointerY <= posy + iconHeight) {
						if (Pointer.pointerX >= posx && Pointer.pointerX <= posx + iconWidth) {
							parent.onOption(this, firstIndex);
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
					if (Pointer.pointerY >= posy && Pointer.pointerY <= posy + iconHeight) {
						if (Pointer.pointerX >= posx && Pointer.pointerX <= posx + iconWidth) {
							parent.onOption(this, secondIndex);
						}
					}
				}
			}
			// The pointer action is always consumed in pointer layout, even when nothing was hit.
			Pointer.action = 0;
		}
		else {
			list.handlePointer();
		}
	}

	/**
	 * Forwards a chosen option to the parent.
	 */
	public final void onOption(Object source, int index) {
		parent.onOption(this, index);
	}

	/**
	 * Renders the panel.
	 */
	public final void draw(Graphics graphics) {
		TextStyle textStyle = Fonts.styles[style];
		// get the margins
		int gap = Fonts.styles[style].getMetric(22);
		// The counts of border tiles along the top and side; the last tile is drawn separately at
		// the far edge so it lines up even when the size is not a multiple of the gap.
		int wx = (width - (gap << 1)) / gap + 1;
		int wy = (height - (gap << 1)) / gap + 1;
		// borders
		textStyle.frame = 22;
		textStyle.part = 0;
		textStyle.x = x;
		textStyle.y = y;
		textStyle.draw(graphics);
		textStyle.part = 2;
		textStyle.x = x + width - 1;
		textStyle.draw(graphics);
		textStyle.frame = 24;
		textStyle.part = 0;
		textStyle.x = x;
		textStyle.y = (y + height) - gap;
		textStyle.draw(graphics);
		textStyle.part = 2;
		textStyle.x = x + width - 1;
		textStyle.draw(graphics);
		textStyle.part = 0;
		textStyle.x = x + gap;
		for (int i = 0; i < wx - 1; i++) {
			textStyle.frame = 25;
			textStyle.y = y;
			textStyle.draw(graphics);
			textStyle.frame = 26;
			textStyle.y = y + height - gap;
			textStyle.draw(graphics);
			textStyle.x += gap;
		}
		textStyle.frame = 25;
		textStyle.y = y;
		textStyle.x = (x + width) - (gap << 1);
		textStyle.draw(graphics);
		textStyle.frame = 26;
		textStyle.y = (y + height) - gap;
		textStyle.draw(graphics);
		textStyle.frame = 23;
		textStyle.y = y + gap;
		for (int i = 0; i < wy - 1; i++) {
			textStyle.part = 0;
			textStyle.x = x;
			textStyle.draw(graphics);
			textStyle.part = 2;
			textStyle.x = x + width - 1;
			textStyle.draw(graphics);
			textStyle.y += gap;
		}
		textStyle.part = 0;
		textStyle.x = x;
		textStyle.y = (y + height) - (gap << 1);
		textStyle.draw(graphics);
		textStyle.part = 2;
		textStyle.x = x + width - 1;
		textStyle.draw(graphics);
		// background
		graphics.setColor(Strings.colors[parent.getStyle()]);
		graphics.fillRect(x + gap, y + gap, width - (gap << 1), height - (gap << 1));
		// text
		if (listener != null) {
			listener.draw(graphics, x + gap, y + gap, 0);
		}
		if (Layout.pointerLayout) {
			int iconWidth = textStyle.getMetric(53);
			// draw icons
			int availableSize = width - (iconWidth << 1);
			int gap2 = availableSize / 3;
			if (firstIndex != -1) {
				textStyle.frame = 53;
				textStyle.part = 0;
				if (secondIndex != -1) {
					textStyle.x = x + gap2;
				}
				else {
					textStyle.x = x + (width >> 1) - (iconWidth >> 1);
				}
				textStyle.y = y + height - gap;
				textStyle.draw(graphics);
			}
			if (secondIndex != -1) {
				textStyle.frame = 54;
				textStyle.part = 0;
				if (firstIndex != -1) {
					// The second icon position follows on from the first icon's x.
					textStyle.x += iconWidth + gap2;
				}
				else {
					textStyle.x = x + (width >> 1) - (iconWidth >> 1);
				}
				textStyle.y = y + height - gap;
				textStyle.draw(graphics);
			}
		}
		else {
			list.draw(graphics);
		}
	}

}
