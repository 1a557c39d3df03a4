package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: paints the game and feeds keys and pointer to Input.
 */
public final class GameCanvas extends Canvas {
	/** Set when a repaint is asked for, cleared once it is painted. */
	public static volatile boolean repaintPending;
	public static boolean translucent;

	private final Game game;

	public GameCanvas(Game game) {
		this.game = game;
		setFullScreenMode(true);
	}

	protected void paint(Graphics g) {
		try {
			game.paint(new GraphicsContext(g));
		} finally {
			// The flag is cleared in finally, so a paint that throws still clears it.
			repaintPending = false;
		}
	}

	protected void keyPressed(int keyCode) {
		Input.keyDown(keyCode);
	}

	protected void keyReleased(int keyCode) {
		Input.keyUp(keyCode);
	}

	protected void pointerPressed(int x, int y) {
		Input.pointer(1, x, y);
	}

	protected void pointerDragged(int x, int y) {
		Input.pointer(3, x, y);
	}

	protected void pointerReleased(int x, int y) {
		Input.pointer(2, x, y);
	}
}
