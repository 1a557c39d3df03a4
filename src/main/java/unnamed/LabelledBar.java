package unnamed;

public class LabelledBar {
	public LabelledBar() {}
	
	/**
	 * A key code of -1 means pressing that label sends no event. The bar sits flush with the bottom
	 * screen edge, and its height comes from the GUI sheet of the widget's style.
	 */
	public LabelledBar(Widget2 widget) {
		leftKeyCode = -1;
		topKeyCode = -1;
		bottomKeyCode = -1;
		this.widget = widget;
		barY = Layout.screenHeight - LabelledBar.getWidthAt(widget.getIndex());
	}
	
	/**
	 * The style index goes straight into Fonts.buttons, so out-of-range values throw.
	 */
	public static int getWidthAt(int index) {
		return Fonts.buttons[index].frameWidth(21);
	}
	
	final public void setLeftLabel(WrappedText text, int keyCode) {
		leftLabel = text;
		leftKeyCode = keyCode;
	}
	
	final public void setTopLabel(WrappedText text, int keyCode) {
		topLabel = text;
		topKeyCode = keyCode;
		
		// The text is wrapped once here, so replacing it needs this setter again.
		if (topLabel != null) topLabel.wrapLines(Layout.screenWidth);
	}
	
	final public void setBottomLabel(WrappedText text, int keyCode) {
		bottomLabel = text;
		bottomKeyCode = keyCode;
		
		// Computed once, so a later change in screen width or style leaves it stale.
		if (bottomLabel != null) bottomLabelX = Layout.screenWidth - bottomLabel.getFirstLineWidth(0) - Sizes.heights[widget.getIndex()];
	}
	
	/**
	 * At most one label is handled per call, checked in the order left, top, bottom. A press is
	 * consumed even when the label's key code is -1.
	 */
	final public void handleInput() {
		if (Input.leftPressed && leftLabel != null) {
			Input.clearKeys();
			
			if (leftKeyCode != -1) {
				widget.onCommand(this, leftKeyCode);
			}
		} else if (Input.topPressed && topLabel != null) {
			Input.clearKeys();
			
			if (topKeyCode != -1) {
				widget.onCommand(this, topKeyCode);
			}
		} else if (Input.bottomPressed && bottomLabel != null) {
			Input.clearKeys();
			
			if (bottomKeyCode != -1) {
				widget.onCommand(this, bottomKeyCode);
			}
		}
	}

	
	/**
	 * Tiles glyph 21 along the screen width, and the extra tile covers a partial one; for
	 * example, width 320 with 30-pixel tiles draws 11 tiles. Size, origin and offset are written
	 * into the shared glyph, and other users then see them.
	 */
	public final void render(GraphicsContext g) {
		final int barHeight = getWidthAt(widget.getIndex());
		final int height = Fonts.buttons[widget.getIndex()].frameHeight(21);

		// Construción del decorado lateral
		Fonts.buttons[widget.getIndex()].frame = 21;
		Fonts.buttons[widget.getIndex()].x = 0;
		Fonts.buttons[widget.getIndex()].y = barY;

		final int columnCount = (Layout.screenWidth / height) + 1;

		for (int i = 0; i < columnCount; ++i) {
			Fonts.buttons[widget.getIndex()].x = i * height;
			Fonts.buttons[widget.getIndex()].paint(g);
		}

		// Aquí se imprime la tajeta en cada lado si corresponde.
		if (leftLabel != null) {
			// The shift by 1 halves the spare height, which centres each label across the bar.
			leftLabel.draw(g, Sizes.heights[widget.getIndex()], barY + ((barHeight - leftLabel.lineHeight(0, 0)) >> 1), 1);
		}
		
		if (topLabel != null) {
			topLabel.draw(g, 0, barY + ((barHeight - topLabel.lineHeight(0, 0)) >> 1), 0);
		}
		
		if (bottomLabel != null) {
			bottomLabel.draw(g, bottomLabelX, barY + ((barHeight - bottomLabel.lineHeight(0, 0)) >> 1), 1);
		}
	}
	
	
	
	private Widget2 widget = null;
	
	public int leftKeyCode;

	
	/** Lateral izquierda */
	private WrappedText leftLabel = null;
	/** Lateral superior */
	private WrappedText topLabel = null;
	/** Lateral inferior */
	private WrappedText bottomLabel = null;
	
	private int topKeyCode;
	private int bottomKeyCode;
	
	/** Esto consiste en el extremo inferior cuando se rellena */
	private int bottomLabelX = 0;
	
	/** A esta serán referidos tanto el top como el bottom al mismo tiempo. */
	private int barY = 0;
}
