package unnamed;

public abstract class Widget2 {

	public Widget2(int left, int top, int width, int height, int padding) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.padding = padding;
	}
	
	
		
	public final int getLeft() {
		return left;
	}
	
	
	
	public final int getTop() {
		return top;
	}
	
	
	
	public final int getWidth() {
		return width;
	}
	
	
	
	public final int getHeight() {
		return height;
	}
	
	
	
	public final int getPadding() {
		return padding;
	}
	
	
	
	/**
	 * By default every event is ignored.
	 */
	public void handleEvent(Object sender, int keyCode) {}
	
	
	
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
	 * The flag clears after onRefresh returns, so if onRefresh throws the widget stays dirty.
	 */
	public void refresh(ClipRegion g) {
		onRefresh(g);
		dirty = false;
	}
	
	
	
	protected abstract void onRefresh(ClipRegion g);

	
	
	public int left = 0;
	
	public int top = 0;
	
	public int width = 0;
	
	public int height = 0;
	
	public int padding = 0;
	
	protected boolean dirty;
}
