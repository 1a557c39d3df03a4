package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Keys and pointer, fed by the canvas. A key's flags stay set from its press until its release or
 * clearKeys(). The mapping:
 * up, down, left, right (arrows or 2, 8, 4, 6): the direction flags;
 * fire (5): action, select, ok and the dialog's middle label (top);
 * left soft key: menu (pause) and confirm;
 * right soft key or clear: back and the dialog's second label (bottom).
 * The pointer state is 1 pressed, 3 dragged, 2 released, 0 none or consumed.
 */
public final class Input {
	public static boolean upPressed, downPressed, leftPressed, rightPressed;
	public static boolean actionPressed, selectPressed, okPressed, topPressed;
	public static boolean menuPressed, confirmPressed, backPressed, bottomPressed;
	public static boolean keyPressed;
	public static int keyCode;

	public static int pointerState, pointerX, pointerY;

	private static Canvas canvas;

	public static void init(Canvas canvas) {
		Input.canvas = canvas;
	}

	public static void reset() {
		clearKeys();
		pointerState = 0;
	}

	public static void clearKeys() {
		upPressed = downPressed = leftPressed = rightPressed = false;
		actionPressed = selectPressed = okPressed = topPressed = false;
		menuPressed = confirmPressed = backPressed = bottomPressed = false;
		keyPressed = false;
	}

	public static void keyDown(int code) {
		keyPressed = true;
		keyCode = code;
		set(code, true);
	}

	public static void keyUp(int code) {
		// keyPressed clears on any release, even while another key is still held.
		keyPressed = false;
		set(code, false);
	}

	private static void set(int code, boolean down) {
		// The game action comes from the canvas, so init must run before the first key event.
		int action = canvas.getGameAction(code);
		if (action == Canvas.UP) upPressed = down;
		if (action == Canvas.DOWN) downPressed = down;
		if (action == Canvas.LEFT) leftPressed = down;
		if (action == Canvas.RIGHT) rightPressed = down;
		// Fire sets all four flags together, so a screen can test whichever name it uses.
		if (action == Canvas.FIRE) actionPressed = selectPressed = okPressed = topPressed = down;
		// Soft keys and clear go by raw code rather than game action: -6 is the left soft key, -7
		// the right soft key and -8 clear.
		if (code == -6) menuPressed = confirmPressed = down;
		if (code == -7 || code == -8) backPressed = bottomPressed = down;
	}

	public static void pointer(int state, int x, int y) {
		// A new event overwrites one that was not taken yet. Readers set the state to 0 once they
		// take it.
		pointerState = state;
		pointerX = x;
		pointerY = y;
	}
}
