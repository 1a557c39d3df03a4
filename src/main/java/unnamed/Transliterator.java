package unnamed;

/**
 * Turns text codes of another encoding back into text, one character per code.
 */
public final class Transliterator {
	private static Transliterator instance;

	public static Transliterator getInstance() {
		if (instance == null) {
			instance = new Transliterator();
		}
		return instance;
	}

	public final String toText(short[] codes) {
		StringBuffer text = new StringBuffer(codes.length);
		for (int i = 0; i < codes.length; i++) {
			// The cast keeps the low 16 bits, so a negative code becomes a char from 0x8000 up.
			text.append((char) codes[i]);
		}
		return text.toString();
	}
}
