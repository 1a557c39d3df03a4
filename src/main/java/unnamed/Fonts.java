package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import phone.Midlet;

/**
 * The shared resources: the font and texts, the GUI sheet of each style, the sound, the frame clock,
 * the random source, and a cache of loaded resources with a queue to load them step by step.
 */
public final class Fonts {
	public static TextEncoder font;
	public static short[][] texts;
	public static TextStyle[] buttons;
	public static Audio sound;

	/** The time the current frame started, in milliseconds. */
	public static long time;
	public static Random random = new Random();

	private static Hashtable cache = new Hashtable();
	private static Vector queue = new Vector();
	private static int loaded;

	/**
	 * Loads the font, the texts and the GUI sheet, and makes the sound player.
	 */
	public static void init() {
		font = FontTextStyle.getInstance();
		texts = loadTexts("texts.txt");
		// Only style 0 exists, so Fonts.buttons[index] needs index 0.
		buttons = new TextStyle[] { new TextStyle("ingame_gui.bin") };
		sound = new Audio();
	}

	/**
	 * One text a line; line n is text id n.
	 */
	private static short[][] loadTexts(String name) {
		String[] lines = lines(name);
		short[][] result = new short[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			result[i] = font.toCodes(lines[i]);
		}
		return result;
	}

	/**
	 * The lines of a UTF-8 text resource.
	 */
	static String[] lines(String name) {
		try {
			return lines(read(name));
		} catch (IOException e) {
			throw new RuntimeException(name + ": " + e);
		}
	}

	static String[] lines(byte[] data) throws IOException {
		String all = new String(data, "UTF-8");
		Vector lines = new Vector();
		for (int start = 0; start < all.length();) {
			int end = all.indexOf('\n', start);
			// A last line without a newline is kept, and a trailing newline adds no empty line.
			end = end == -1 ? all.length() : end;
			String line = all.substring(start, end);
			// Strips the carriage return of CRLF line ends.
			lines.addElement(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * All bytes of a resource.
	 */
	static byte[] read(String name) throws IOException {
		return read(Midlet.getResourceStream(name));
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// Stops when read returns 0 or -1.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		// Closes the stream it was given, in both forms of read.
		in.close();
		return out.toByteArray();
	}

	public static void queue(String name) {
		queue.addElement(name);
	}

	public static void queue(String[] names) {
		for (int i = 0; i < names.length; i++) {
			queue(names[i]);
		}
	}

	/**
	 * Empties the queue and drops the cached resources.
	 */
	public static void clearQueue() {
		queue.removeAllElements();
		// Progress starts again from 0 for the next queue.
		loaded = 0;
		cache.clear();
	}

	/**
	 * Loads the next queued resource; returns the share loaded, from 0 to 100.
	 */
	public static int loadProgress() {
		// Loads one resource per call, so a loading screen can redraw between them.
		if (loaded < queue.size()) {
			getResource((String) queue.elementAt(loaded++));
		}
		// An empty queue counts as done. For example, 3 of 4 loaded gives 75.
		return queue.size() == 0 ? 100 : loaded * 100 / queue.size();
	}

	/**
	 * The cached resource, loaded now on a miss: an Image for a PNG, a sprite sheet for a .bin name,
	 * else the bytes.
	 */
	public static Object getResource(String name) {
		Object resource = cache.get(name);
		if (resource == null) {
			try {
				if (name.endsWith(".png")) {
					resource = Image.createImage(Midlet.getResourceStream(name));
				} else if (name.indexOf(".bin") != -1) {
					resource = TextStyle.load(name);
				} else {
					resource = read(name);
				}
			} catch (IOException e) {
				throw new RuntimeException(name + ": " + e);
			}
			// Cached under its name until clearQueue drops the cache.
			cache.put(name, resource);
		}
		return resource;
	}
}
