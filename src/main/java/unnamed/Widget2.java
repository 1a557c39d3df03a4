package unnamed;

public abstract class Widget2 {

	public Widget2(int x, int y, int width, int height, int index) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.index = index;
	}

	public Widget2() {
	}
	
	
		
	public final int getX() {
		return x;
	}
	
	
	
	public final int getY() {
		return y;
	}
	
	
	
	public final int getWidth() {
		return width;
	}
	
	
	
	public final int getHeight() {
		return height;
	}
	
	
	
	public final int getIndex() {
		return index;
	}
	
	
	
	/**
	 * By default every event is ignored.
	 */
	public void onCommand(Object sender, int keyCode) {}
	
	
	
	/**
	 * Only this method sets the flag; writing the public position fields does not.
	 */
	public final void markDirty() {
		dirty = true;
	}
	
	
	
	public final boolean isDirty() {
		return dirty;
	}
	
	
	
	/**
	 * The flag clears after paint returns, so if paint throws the widget stays dirty.
	 */
	public void refresh(GraphicsContext g) {
		paint(g);
		dirty = false;
	}
	
	
	
	protected abstract void paint(GraphicsContext g);

	
	
	public int x = 0;
	
	public int y = 0;
	
	public int width = 0;
	
	public int height = 0;
	
	public int index = 0;
	
	protected boolean dirty;

	/** The item's text, for the items that have one. */
	public WrappedText label;

	/** Whether a menu can move its focus to this item. */
	public boolean focusable;

	public boolean visible = true;

	/** Per-frame input of a screen, menu or dialog. */
	public void update() {}

	/** True when the widget has finished; no widget closes with a transition. */
	public boolean isDone() {
		return false;
	}

	/** Keys for a menu's focused item; events go to dispatch. */
	void handleKeyInput(Widget2 dispatch) {}

	/** A pointer release at (x, y) on this menu item. */
	void handlePress(Widget2 dispatch, int x, int y) {}

	/** Lays the item out to the given width, setting its height. */
	void fit(int width) {
		this.width = width;
	}
}
