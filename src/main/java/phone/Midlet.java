package phone;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Fonts;
import unnamed.Game;
import unnamed.GameCanvas;
import unnamed.Layout;
import unnamed.Input;
import unnamed.XorInputStream;

public class Midlet extends MIDlet implements Runnable {

	// the game is running flag
	public static boolean running = true;

	// whether the game is paused
	public static boolean paused = false;

	// the game itself
	private static Game game = null;

	// game's thread
	private static Thread gameThread = null;

	// the canvas instance
	public static GameCanvas canvas = null;

	// display
	public static Display display = null;

	// instance of the Midlet
	public static Midlet instance = null;

	/**
	 * Default constructor.
	 */
	public Midlet() {
		// The last constructed instance is published statically so the static resource and
		// platform helpers can reach it.
		instance = this;
		// initialize the game
		game = new Game(0, 0, 0, 0);
		game.init();
		// init pointer
		canvas = new GameCanvas(game);
		Input.init(canvas);
		// create game's thread
		gameThread = new Thread(this);
		// The loop thread starts before startApp, so run may begin before display is set; it first
		// loads the layout and only reads display through vibrate.
		gameThread.start();
	}

	/**
	 * Application's startup
	 */
	protected void startApp() {
		// request current display
		display = Display.getDisplay(this);
		// set canvas
		display.setCurrent(canvas);
		// Translucency is enabled on displays with more than two alpha levels, or when the layout
		// forces it.
		if (display.numAlphaLevels() > 2 || Layout.useAlpha) GameCanvas.translucent = true;
		// resume the game
		resumeGame();
	}

	/**
	 * Application's pause callback.
	 */
	protected void pauseApp() {
		// pause the game
		Midlet.pauseGame();
		// notify paused
		notifyPaused();
	}

	/**
	 * Resumes the game.
	 */
	public static void resumeGame() {
		// Both checks make repeated resumes a no-op and stop a resume after quit or destroy.
		if (running && paused) {
			Input.reset();
			paused = false;
			// The frame clock restarts here so the time spent paused is not counted as one long
			// frame.
			Fonts.time = System.currentTimeMillis();
			game.resume();
		}
	}

	/**
	 * Pauses the game.
	 */
	public static void pauseGame() {
		// Guarded like resumeGame, so pausing twice calls Game.pause only once.
		if (running && !paused) {
			Input.reset();
			paused = true;
			Game.pause();
		}
	}

	/**
	 * Callback on application's termination.
	 */
	protected void destroyApp(boolean unconditional) {
		// The platform's call and the end of the game thread's loop both come here; the first acts.
		if (gameThread == null) return;
		gameThread = null;
		// stop the game
		running = false;
		Game.dispose();
		// set current display to null (the loop may end before startApp has set it)
		if (display != null) display.setCurrent(null);
		// notify destroyed
		notifyDestroyed();
	}

	/**
	 * Game's thread loop.
	 */
	public void run() {
		// Any exception ends the loop and falls through to destroyApp, so a failure in load, start
		// or update closes the application.
		try {
			// read the layout
			Layout.load();
			// start the game
			game.start();
			// continue running the game loop until stop signal is given
			while (running) {
				// check for pause
				if (paused) {
					// if paused, sleep
					Thread.sleep(500);
					// While paused the loop polls every 500 ms instead of updating.
					continue;
				}
				// the time a frame was just started.
				Fonts.time = System.currentTimeMillis();
				// update the game
				game.update();
				// needs repaint?
				if (game.needsRepaint()) {
					GameCanvas.repaintPending = true;
					canvas.repaint();
					// In this mode the loop spins until the canvas clears repaintPending, so every
					// requested frame is drawn before the next update.
					if (Layout.waitForRepaint) {
						while (GameCanvas.repaintPending) {
							Thread.yield();
						}
					}
					else {
						// service repaints
						canvas.serviceRepaints();
					}
				}
				// get delta to check if should sleep or not
				long delta = System.currentTimeMillis() - Fonts.time;
				// A frame longer than three seconds is treated as a stall: the pause and resume
				// pair resets the pointer and the frame clock.
				if (Layout.autoPause && delta > 3 * 1000) {
					Midlet.pauseGame();
					Midlet.resumeGame();
				}
				// Frames are paced at 30 ms; for example a 12 ms frame sleeps 18 ms.
				if (delta < 30) {
					// sleep for the remaining of the allocated frame time
					Thread.sleep(30 - delta);
				}
				else {
					// An overrun frame still sleeps briefly so other threads get time.
					Thread.sleep(10);
					Thread.yield();
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
			game.handleError(e);
		}
		// stop the game
		destroyApp(false);
	}

	/**
	 * Stops the game.
	 */
	public static void stopGame() {
		// stop the game
		if (game != null) game.stop();
	}

	/**
	 * Stops everything.
	 */
	public static void quit() {
		// stop everything
		stopGame();
		// and set the flag not to rerun the game loop
		running = false;
	}

	/**
	 * Saves the progress.
	 */
	public static void saveGame() {
		Game.save();
	}

	/**
	 * Gets a resource stream.
	 * @param name filename
	 * @return the input stream
	 */
	public static final InputStream getResourceStream(String name) {
		// Resources read this way are passed through XorInputStream with Layout.key, so Layout
		// must be loaded before the first call.
		return new XorInputStream(instance.getClass().getResourceAsStream("/res/" + name), Layout.key);
	}

	/**
	 * Gets a raw resource stream.
	 * @param name filename
	 * @return the input stream
	 */
	public static final InputStream getRawResourceStream(String name) {
		return instance.getClass().getResourceAsStream("/res/" + name);
	}

	/**
	 * Platform request.
	 * @param uri the url to open
	 * @return whether failed or succeeded
	 */
	public static boolean openUri(String uri) {
		try {
			// Any exception, including one from the platform, is reported as false.
			return instance.platformRequest(uri);
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns false when vibration is off in the layout or the display call throws.
	 */
	public static boolean vibrate(int time) {
		if (Layout.vibrationEnabled) {
			try {
				return display.vibrate(time);
			}
			catch (Exception e) {
				return false;
			}
		}
		return false;
	}
}
