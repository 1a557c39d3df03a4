package unnamed;

/**
 * Static text in a menu; align 0 centres it, 1 aligns it left.
 */
public final class MenuItemWrapper extends Widget2 {
	public WrappedText text;
	private final int align;

	public MenuItemWrapper(WrappedText text, int align) {
		this.text = text;
		this.align = align;
	}

	/**
	 * The height changes only at the next fit, when the menu lays out again.
	 */
	public final void setTextId(int textId) {
		text = new WrappedText(textId);
		markDirty();
	}

	void fit(int width) {
		this.width = width;
		text.wrapLines(width);
		height = text.getHeight();
	}

	protected void paint(GraphicsContext g) {
		text.draw(g, x, y, align);
	}
}
