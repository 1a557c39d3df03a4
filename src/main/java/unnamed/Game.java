package unnamed;

/**
 * The game that phone.Midlet runs: it loads the shared resources and updates and paints the
 * current screen.
 */
public final class Game {
	private BaseScreen current;

	public Game(int a, int b, int c, int d) {
	}

	public void init() {
	}

	public void start() {
		Fonts.init();
	}

	public void update() {
		if (current != null) {
			current.update();
		}
	}

	public boolean needsRepaint() {
		return true;
	}

	void paint(GraphicsContext g) {
		if (current != null) {
			current.paint(g);
		}
	}

	public static void pause() {
	}

	public void resume() {
	}

	public void stop() {
	}

	public static void dispose() {
	}

	public void handleError(Exception e) {
	}
}
