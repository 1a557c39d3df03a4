package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import phone.Midlet;

/**
 * A settings file of "key: value" lines, split at the first separator; values are trimmed.
 */
public final class IniFile {
	private final Hashtable values = new Hashtable();

	/**
	 * Reads the resource through Midlet.getResourceStream.
	 */
	public static IniFile load(String name, char separator) {
		try {
			return parse(Fonts.read(name), separator);
		} catch (IOException e) {
			// A missing or unreadable resource fails unchecked, with its name in the message.
			throw new RuntimeException(name + ": " + e);
		}
	}

	static IniFile parse(byte[] data, char separator) throws IOException {
		IniFile file = new IniFile();
		String[] lines = Fonts.lines(data);
		for (int i = 0; i < lines.length; i++) {
			int at = lines[i].indexOf(separator);
			// at > 0 skips lines with no separator or an empty key. Lines starting with '#' are
			// comments, and a repeated key keeps its last value.
			if (at > 0 && !lines[i].startsWith("#")) {
				file.values.put(lines[i].substring(0, at).trim(), lines[i].substring(at + 1).trim());
			}
		}
		return file;
	}

	/** The value, or null. */
	public final String get(String key) {
		return (String) values.get(key);
	}
}
