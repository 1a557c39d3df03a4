package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tiled background: a map of tile indices (row by row over the tile image, 255 empty) seen
 * through a view that scrolls within the map.
 */
public final class CloudLayer {
	public int scrollX, scrollY;

	private int tileWidth, tileHeight, viewX, viewY, viewWidth, viewHeight;
	private int columns, rows;
	private byte[] tiles;
	private Image image;

	public CloudLayer(int tileWidth, int tileHeight, int x, int y, int viewWidth, int viewHeight, byte mode) {
		configure(tileWidth, tileHeight, x, y, viewWidth, viewHeight);
	}

	public final void configure(int tileWidth, int tileHeight, int x, int y, int viewWidth, int viewHeight) {
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.viewX = x;
		this.viewY = y;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}

	/**
	 * Reads the map: big-endian column and row counts, then one unsigned byte a cell.
	 */
	public final void load(String mapFile, Image tileImage, Object unused, int info0, int info1) {
		try {
			DataInputStream in = new DataInputStream(phone.Midlet.getResourceStream(mapFile));
			columns = in.readShort();
			rows = in.readShort();
			tiles = new byte[columns * rows];
			in.readFully(tiles);
			in.close();
		} catch (IOException e) {
			// A map that cannot be read stops the game with the file name.
			throw new RuntimeException(mapFile + ": " + e);
		}
		image = tileImage;
		scrollX = 0;
		scrollY = 0;
	}

	public final void release() {
		image = null;
	}

	public final int getHeight() {
		return rows * tileHeight;
	}

	/**
	 * Scrolls by (dx, dy), kept within the map.
	 */
	public final void scrollBy(int dx, int dy) {
		// When the map is narrower than the view, the upper limit is negative and max keeps the
		// scroll at 0.
		scrollX = Math.max(0, Math.min(scrollX + dx, columns * tileWidth - viewWidth));
		scrollY = Math.max(0, Math.min(scrollY + dy, rows * tileHeight - viewHeight));
	}

	public final void paint(GraphicsContext g) {
		// Tiles in one row of the tile image: tile n sits at column n % perRow, row n / perRow.
		// With 8 tiles a row, tile 19 is column 3, row 2.
		int perRow = image.getWidth() / tileWidth;
		// Starts at the first visible row and stops at the map's end or past the view's bottom
		// edge.
		for (int row = scrollY / tileHeight; row < rows && row * tileHeight < scrollY + viewHeight; row++) {
			for (int column = scrollX / tileWidth; column < columns && column * tileWidth < scrollX + viewWidth; column++) {
				// & 0xFF reads each byte as 0 to 255, so 255 can mark an empty cell.
				int tile = tiles[row * columns + column] & 0xFF;
				if (tile != 255) {
					g.graphics.drawRegion(image, tile % perRow * tileWidth, tile / perRow * tileHeight, tileWidth, tileHeight, 0,
							viewX + column * tileWidth - scrollX, viewY + row * tileHeight - scrollY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}
}
