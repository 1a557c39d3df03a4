package unnamed;

/**
 * Runs after a send: once a moment has passed for the "sending" message to be seen, it marks the WAP
 * screen dirty, so the game closes the message and shows the menu again.
 */
public final class Fetcher implements Runnable {
	private final WapScreen screen;

	public Fetcher(WapScreen screen) {
		this.screen = screen;
	}

	public void run() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// Mark it now.
		}
		// Set even when interrupted, so the message always closes.
		screen.dirty = true;
	}
}
