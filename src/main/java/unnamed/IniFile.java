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
			throw new RuntimeException(name + ": " + e);
		}
	}

	static IniFile parse(byte[] data, char separator) throws IOException {
		IniFile file = new IniFile();
		String text = new String(data, "UTF-8");
		for (int start = 0; start < text.length();) {
			int end = text.indexOf('\n', start);
			end = end == -1 ? text.length() : end;
			String line = text.substring(start, end);
			int at = line.indexOf(separator);
			if (at > 0 && !line.startsWith("#")) {
				file.values.put(line.substring(0, at).trim(), line.substring(at + 1).trim());
			}
			start = end + 1;
		}
		return file;
	}

	/** The value, or null. */
	public final String get(String key) {
		return (String) values.get(key);
	}
}
