package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The drawing context handed to every screen and widget: the canvas's lcdui Graphics.
 */
public final class GraphicsContext {
	/**
	 * This is public so callers can make lcdui calls that are not wrapped here, such as setClip.
	 */
	public Graphics graphics;

	public GraphicsContext(Graphics graphics) {
		this.graphics = graphics;
	}

	public final void setColor(int rgb) {
		graphics.setColor(rgb);
	}

	public final void fillRect(int x, int y, int w, int h) {
		graphics.fillRect(x, y, w, h);
	}

	public final void drawRect(int x, int y, int w, int h) {
		graphics.drawRect(x, y, w, h);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(x1, y1, x2, y2);
	}

	/**
	 * An anchor of 0 places the text by its top left corner.
	 */
	public final void drawString(String text, int x, int y, int anchor) {
		graphics.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}
}
