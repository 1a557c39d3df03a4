package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One instance of a sprite sheet: the frame to draw, its MIDP transform, the position of its
 * reference pixel and a running animation. The sheet (frames, animations, image) is shared through
 * the Fonts cache.
 */
public final class TextStyle {
	public int frame;
	public int transform;
	public int x, y;

	// Per frame: region x, y, w, h in the image and the reference pixel x, y.
	private short[] frames;
	// Per animation: frame and milliseconds of each step.
	private short[][] animations;
	private Image image;

	/**
	 * -1 means no animation, so paint draws frame as set.
	 */
	private int animation = -1;
	private boolean loop;
	private long animationStart;

	private TextStyle() {
	}

	/**
	 * An instance of the sheet "x.bin", "x.bin/image.png" or "x.bin/image.png/palette.act".
	 */
	public TextStyle(String name) {
		TextStyle sheet = (TextStyle) Fonts.getResource(name);
		frames = sheet.frames;
		animations = sheet.animations;
		image = sheet.image;
	}

	/**
	 * Loads a sheet: big-endian frame count, six shorts a frame, animation count, then per
	 * animation its step count and a frame and duration per step.
	 */
	static TextStyle load(String name) throws IOException {
		String[] parts = new String[3];
		int count = 0;
		// Splits on '/' into at most three parts; a fourth part throws. The <= makes a trailing
		// '/' give an empty last part.
		for (int start = 0; start <= name.length(); count++) {
			int end = name.indexOf('/', start);
			end = end == -1 ? name.length() : end;
			parts[count] = name.substring(start, end);
			start = end + 1;
		}
		TextStyle sheet = new TextStyle();
		DataInputStream in = new DataInputStream(phone.Midlet.getResourceStream(parts[0]));
		// Six shorts per frame, so the array holds six times the count read.
		sheet.frames = new short[6 * in.readShort()];
		for (int i = 0; i < sheet.frames.length; i++) {
			sheet.frames[i] = in.readShort();
		}
		sheet.animations = new short[in.readShort()][];
		for (int i = 0; i < sheet.animations.length; i++) {
			// Two shorts per step: frame, then milliseconds.
			sheet.animations[i] = new short[2 * in.readShort()];
			for (int j = 0; j < sheet.animations[i].length; j++) {
				sheet.animations[i][j] = in.readShort();
			}
		}
		in.close();
		// "level.bin" without an image part takes "level.png".
		String imageName = count > 1 ? parts[1] : parts[0].substring(0, parts[0].lastIndexOf('.')) + ".png";
		if (count > 2) {
			// A palette swap builds a new image on each load instead of using the cached one.
			byte[] png = swapPalette(Fonts.read(imageName), Fonts.read(parts[2]));
			sheet.image = Image.createImage(png, 0, png.length);
		} else {
			sheet.image = (Image) Fonts.getResource(imageName);
		}
		return sheet;
	}

	/**
	 * Replaces the colours of the PNG's palette chunk with those of an Adobe colour table (RGB
	 * triples), and writes the chunk's new CRC.
	 */
	static byte[] swapPalette(byte[] png, byte[] act) {
		// Skips the 8-byte PNG signature. Each chunk is length, type, data and CRC, hence 12 +
		// length.
		int pos = 8;
		while (pos + 8 <= png.length) {
			int length = (png[pos] & 0xFF) << 24 | (png[pos + 1] & 0xFF) << 16 | (png[pos + 2] & 0xFF) << 8 | (png[pos + 3] & 0xFF);
			if (png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E') {
				// Copies at most the chunk's length, so the chunk size never changes. A shorter
				// table leaves the rest of the palette.
				System.arraycopy(act, 0, png, pos + 8, Math.min(length, act.length));
				int crc = 0xFFFFFFFF;
				// PNG's CRC-32 over type and data, bit by bit with the reflected polynomial.
				for (int i = pos + 4; i < pos + 8 + length; i++) {
					crc ^= png[i] & 0xFF;
					for (int k = 0; k < 8; k++) {
						crc = (crc >>> 1) ^ (0xEDB88320 & -(crc & 1));
					}
				}
				crc = ~crc;
				int at = pos + 8 + length;
				png[at] = (byte) (crc >>> 24);
				png[at + 1] = (byte) (crc >>> 16);
				png[at + 2] = (byte) (crc >>> 8);
				png[at + 3] = (byte) crc;
				// Only the first palette chunk changes. A PNG without one comes back as given, and
				// the array is changed in place.
				break;
			}
			pos += 12 + length;
		}
		return png;
	}

	public final int frameWidth(int f) {
		return frames[6 * f + 2];
	}

	public final int frameHeight(int f) {
		return frames[6 * f + 3];
	}

	/**
	 * The reference pixel of the current frame after the transform, and the transformed size.
	 */
	private int[] placement() {
		int f = 6 * frame;
		int w = frames[f + 2], h = frames[f + 3], rx = frames[f + 4], ry = frames[f + 5];
		switch (transform) {
			// For 90 and 270 degree turns, width and height swap. A 10x20 frame with reference (2,
			// 3) under TRANS_ROT90 gets reference (16, 2) and size 20x10.
			case Sprite.TRANS_MIRROR_ROT180: return new int[] { rx, h - 1 - ry, w, h };
			case Sprite.TRANS_MIRROR: return new int[] { w - 1 - rx, ry, w, h };
			case Sprite.TRANS_ROT180: return new int[] { w - 1 - rx, h - 1 - ry, w, h };
			case Sprite.TRANS_MIRROR_ROT270: return new int[] { ry, rx, h, w };
			case Sprite.TRANS_ROT90: return new int[] { h - 1 - ry, rx, h, w };
			case Sprite.TRANS_ROT270: return new int[] { ry, w - 1 - rx, h, w };
			case Sprite.TRANS_MIRROR_ROT90: return new int[] { h - 1 - ry, w - 1 - rx, h, w };
			default: return new int[] { rx, ry, w, h };
		}
	}

	/**
	 * Draws the current frame (the animation's, if one runs) with its reference pixel at x, y.
	 */
	public final void paint(GraphicsContext g) {
		if (animation != -1) {
			frame = currentFrame();
		}
		int[] p = placement();
		int f = 6 * frame;
		// Subtracting the placed reference pixel puts it at x, y.
		g.graphics.drawRegion(image, frames[f], frames[f + 1], frames[f + 2], frames[f + 3], transform,
				x - p[0], y - p[1], Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Whether (px, py) falls on the current frame placed with its reference pixel at (x, y).
	 */
	public final boolean contains(int x, int y, int px, int py) {
		int[] p = placement();
		int left = x - p[0], top = y - p[1];
		return px >= left && px < left + p[2] && py >= top && py < top + p[3];
	}

	public final void startAnimation(int id, boolean loop) {
		animation = id;
		this.loop = loop;
		animationStart = Fonts.time;
	}

	public final void resetAnimation() {
		animation = -1;
	}

	public final boolean hasAnimation() {
		return animation != -1;
	}

	public final void rewind() {
		animationStart = Fonts.time;
	}

	private int duration() {
		int total = 0;
		for (int i = 1; i < animations[animation].length; i += 2) {
			total += animations[animation][i];
		}
		return total;
	}

	/**
	 * True once a non-looping animation has shown its last step for its whole time.
	 */
	public final boolean animationEnded() {
		// A looping animation never ends.
		return animation != -1 && !loop && Fonts.time - animationStart >= duration();
	}

	private int currentFrame() {
		short[] steps = animations[animation];
		long elapsed = Fonts.time - animationStart;
		int total = duration();
		// Looping wraps: steps (5, 100 ms) and (6, 100 ms) at 250 ms give frame 5. A total of 0
		// skips the modulo, which would divide by zero.
		if (loop && total > 0) {
			elapsed %= total;
		}
		for (int i = 0; i < steps.length; i += 2) {
			elapsed -= steps[i + 1];
			if (elapsed < 0) {
				return steps[i];
			}
		}
		// Past the end of a non-looping animation, the last step's frame stays.
		return steps[steps.length - 2];
	}
}
