package unnamed;

public class LabelledBar {
	public LabelledBar() {}
	
	/**
	 * A key code of -1 means pressing that label sends no event. The bar sits flush with the bottom
	 * screen edge, and its width comes from the font chosen by the widget's padding.
	 */
	public LabelledBar(Widget2 widget) {
		leftKeyCode = -1;
		topKeyCode = -1;
		bottomKeyCode = -1;
		this.widget = widget;
		baseX = Layout.screenHeight - LabelledBar.getWidthAt(widget.getPadding());
	}
	
	/**
	 * padding indexes Fonts.buttons directly, so out-of-range values throw.
	 */
	public static int getWidthAt(int padding) {
		return Fonts.buttons[padding].frameWidth(21);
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
		
		// Computed once, so a later change in screen width or padding leaves it stale.
		if (bottomLabel != null) bottomLabelY = Layout.screenWidth - bottomLabel.getFirstLineWidth(0) - Sizes.heights[widget.getPadding()];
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
		final int originalWidth = getWidthAt(widget.getPadding());
		final int height = Fonts.buttons[widget.getPadding()].frameHeight(21);

		// Construción del decorado lateral
		Fonts.buttons[widget.getPadding()].frame = 21;
		Fonts.buttons[widget.getPadding()].x = 0;
		Fonts.buttons[widget.getPadding()].y = baseX;

		final int columnCount = (Layout.screenWidth / height) + 1;

		for (int i = 0; i < columnCount; ++i) {
			Fonts.buttons[widget.getPadding()].x = i * height;
			Fonts.buttons[widget.getPadding()].paint(g);
		}

		// Aquí se imprime la tajeta en cada lado si corresponde.
		if (leftLabel != null) {
			// The shift by 1 halves the spare width, which centres each label across the bar.
			leftLabel.draw(g, Sizes.heights[widget.getPadding()], baseX + ((originalWidth - leftLabel.lineHeight(0, 0)) >> 1), 1);
		}
		
		if (topLabel != null) {
			topLabel.draw(g, 0, baseX + ((originalWidth - topLabel.lineHeight(0, 0)) >> 1), 0);
		}
		
		if (bottomLabel != null) {
			bottomLabel.draw(g, bottomLabelY, baseX + ((originalWidth - bottomLabel.lineHeight(0, 0)) >> 1), 1);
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
	private int bottomLabelY = 0;
	
	/** A esta serán referidos tanto el top como el bottom al mismo tiempo. */
	private int baseX = 0;
}
