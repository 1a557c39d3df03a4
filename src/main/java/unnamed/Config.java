package unnamed;

/**
 * Game options read from layout.ini, and the progress flag that is saved with the game.
 */
public final class Config {
	public static boolean zoomEnabled;
	public static boolean backgroundsEnabled;
	public static boolean moviesEnabled;
	public static boolean unlockFlag;

	/**
	 * The backdrop behind the menus: the style's colour.
	 */
	public static void drawBackground(GraphicsContext g, int x, int y, int width, int height, int style) {
		// style indexes Strings.colors, so it must lie within that table.
		g.setColor(Strings.colors[style]);
		g.fillRect(x, y, width, height);
	}
}
