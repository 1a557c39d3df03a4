package unnamed;

import java.util.Vector;

/**
 * A level read from its text file, one item a line ('#' starts a comment):
 * "size width height", "catapult x y", "stars two three", "bullets type...", and
 * "obj type material x y angle" for each object (pixels, y up from the ground, degrees).
 */
public final class LevelData {
	public int width, height;
	public int catapultX, catapultY;
	public int twoStarScore, threeStarScore;
	public int selectedBullet;

	public float[] objectXs, objectYs, objectAngles;
	public byte[] objectTypes, objectMaterials;

	public ContactList bulletTypes = new ContactList((byte) 1, (byte) 1, 8);
	public ContactList bulletSprites = new ContactList((byte) 1, (byte) 5, 8);
	public ContactList bulletZoomSprites = new ContactList((byte) 1, (byte) 5, 8);

	public final void load(String name) {
		String[] lines = Fonts.lines(name);
		Vector objects = new Vector();
		for (int k = 0; k < lines.length; k++) {
			String line = lines[k];
			int comment = line.indexOf('#');
			// Numbers are taken only before '#', so digits in a comment are ignored. The keyword
			// is matched on the trimmed line.
			int[] v = numbers(comment == -1 ? line : line.substring(0, comment));
			line = line.trim();
			// Keywords are matched by prefix. A line with fewer numbers than it needs throws
			// ArrayIndexOutOfBoundsException.
			if (line.startsWith("size")) {
				width = v[0];
				height = v[1];
			} else if (line.startsWith("catapult")) {
				catapultX = v[0];
				catapultY = v[1];
			} else if (line.startsWith("stars")) {
				twoStarScore = v[0];
				threeStarScore = v[1];
			} else if (line.startsWith("bullets")) {
				for (int i = 0; i < v.length; i++) {
					// Bullets are appended after any already listed, so a second bullets line adds
					// to the list.
					bulletTypes.insert(bulletTypes.cursor++, v[i]);
				}
			} else if (line.startsWith("obj")) {
				// Each object line needs at least five numbers, in this order: type, material, x,
				// y, angle.
				objects.addElement(v);
			}
		}
		int n = objects.size();
		objectTypes = new byte[n];
		objectMaterials = new byte[n];
		objectXs = new float[n];
		objectYs = new float[n];
		objectAngles = new float[n];
		for (int i = 0; i < n; i++) {
			int[] v = (int[]) objects.elementAt(i);
			// Type and material are cut to a byte.
			objectTypes[i] = (byte) v[0];
			objectMaterials[i] = (byte) v[1];
			objectXs[i] = v[2];
			objectYs[i] = v[3];
			objectAngles[i] = v[4];
		}
	}

	/**
	 * The whole numbers on a line, in order.
	 */
	private static int[] numbers(String line) {
		// A line never holds more numbers than characters, so this size is always enough.
		int[] found = new int[line.length()];
		int count = 0;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			// A '-' counts only when a digit follows it: "x-3" gives -3, while "a - 3" gives 3.
			if (c >= '0' && c <= '9' || c == '-' && i + 1 < line.length() && line.charAt(i + 1) >= '0' && line.charAt(i + 1) <= '9') {
				int j = i + 1;
				while (j < line.length() && line.charAt(j) >= '0' && line.charAt(j) <= '9') {
					j++;
				}
				// A run of digits too long for an int throws NumberFormatException.
				found[count++] = Integer.parseInt(line.substring(i, j));
				// The loop's i++ also skips the character after the number, so "1-2" gives 1 and
				// 2.
				i = j;
			}
		}
		int[] result = new int[count];
		System.arraycopy(found, 0, result, 0, count);
		return result;
	}

	/** Whether an object or a bullet has the type, or a shop sells it (bought during the level). */
	public final boolean containsType(byte type) {
		for (int i = 0; i < objectTypes.length; i++) {
			if (objectTypes[i] == type) return true;
		}
		for (int e = 0; e < Strings.shopItems.cursor; e++) {
			byte[] items = (byte[]) Strings.shopItems.get(e);
			for (int i = 0; i < items.length; i++) {
				if (items[i] == type) return true;
			}
		}
		for (int i = 0; i < bulletTypes.cursor; i++) {
			if (bulletTypes.bytes()[i] == type) return true;
		}
		return false;
	}

	public final boolean containsMaterial(byte material) {
		for (int i = 0; i < objectMaterials.length; i++) {
			if (objectMaterials[i] == material) return true;
		}
		return false;
	}

	/**
	 * Gives every bullet its own sprite, and its zoom sprite when zoom is on.
	 */
	public final void prepare() {
		// Both lists are cleared first, so prepare can run again. Sprite i belongs to bullet i.
		bulletSprites.clear();
		bulletZoomSprites.clear();
		for (int i = 0; i < bulletTypes.cursor; i++) {
			byte type = bulletTypes.bytes()[i];
			bulletSprites.insert(bulletSprites.cursor++, new TextStyle((String) Strings.itemSpriteFiles.get(type)));
			if (Config.zoomEnabled) {
				bulletZoomSprites.insert(bulletZoomSprites.cursor++, new TextStyle((String) Strings.itemZoomSpriteFiles.get(type)));
			}
		}
	}
}
