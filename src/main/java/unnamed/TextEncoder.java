package unnamed;

/**
 * Turns text into the codes a font draws, measures and draws them. '^' is a newline and '&' is
 * followed by the argument of an inline icon.
 */
public abstract class TextEncoder {
	/** 1: the text codes are the font's codes. */
	public static int encoding = 1;

	public short charHeight;
	public short spaceWidth;

	/**
	 * Stores newlines in their '^' form.
	 */
	public static String normalize(String text) {
		// Turns each '\n' into '^', so text from either source breaks on one newline marker. Other
		// characters are left as they are.
		return text.replace('\n', '^');
	}

	public abstract short[] shape(short[] codes);

	public abstract boolean isEscape(short code);

	public abstract boolean isNewline(short code);

	public abstract boolean isSpace(short code);

	public abstract short measureRange(short[] buf, int firstChar, int lastChar);

	public abstract int charWidth(short code);

	public abstract short[] toCodes(String line);

	public abstract String decodeText(short[] buf);

	public abstract void drawText(GraphicsContext gr, int x, int y, short[] buf, TextStyle attrs, int firstChar, int lastChar);
}
