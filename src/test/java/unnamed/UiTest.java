/*
 * Tests UI parts directly rather than through a game: a Menu owned by a stub screen that records
 * command ids, WrappedText breaking and drawing, TextStyle frames, hit tests, timed animation and
 * palettes, and Sprite frame choice. Mutable images start white, so most checks compare pixels,
 * with alpha masked off, against 0xFFFFFF. tearDown restores the touch flag that the menu test
 * turns off.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Menus, dialogs, text and sprite sheets as the screens use them.
 */
public class UiTest {
	/** A screen that records the commands its menus send. */
	static final class Owner extends BaseScreen {
		/**
		 * Stays -1 until onCommand stores the id the menu sent.
		 */
		int command = -1;

		Owner() {
			super(0, 0, Layout.screenWidth, Layout.screenHeight, 0);
		}

		public void onCommand(Object src, int id) {
			command = id;
		}
	}

	private final Owner owner = new Owner();

	@BeforeClass
	public static void setUp() throws Exception {
		Emulator.setUp();
	}

	@After
	public void tearDown() {
		Layout.touchScreen = true;
		Input.reset();
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void messageOptionsByPointerAndByKeys() {
		Menu menu = new Menu(owner, Fonts.font, -1, 0);
		menu.showMessage("Restart?", Strings.yesText, 24, Strings.noText, 25);
		OptionPanel panel = menu.getMessageDialog();
		menu.paint(Emulator.screen());
		int icon = Fonts.buttons[0].frameWidth(53);
		// Two icons split the panel width into three equal gaps. The first icon starts one gap in
		// and the second at 2 × gap + icon, and +2 taps just inside each.
		int gap = (panel.width - 2 * icon) / 3;
		// Two pixels above the bottom of the icon row, which sits frame 22's width above the
		// panel's bottom edge.
		int iconY = panel.y + panel.height - Fonts.buttons[0].frameWidth(22) - 2;
		Input.pointer(2, panel.x + gap + 2, iconY);
		menu.update();
		assertEquals(24, owner.command);
		Input.pointer(2, panel.x + 2 * gap + icon + 2, iconY);
		menu.update();
		assertEquals(25, owner.command);
		menu.closeMessage();
		assertNull(menu.getMessageDialog());

		Layout.touchScreen = false;
		menu.showMessage(Strings.restartQuestion, Strings.yesText, 24, Strings.noText, 25);
		Image screen = Image.createImage(Layout.screenWidth, Layout.screenHeight);
		menu.paint(new GraphicsContext(screen.getGraphics()));
		// The bar lies along the bottom edge, with the second label ("No") in its right corner.
		int bar = pixel(screen, Layout.screenWidth - 1, Layout.screenHeight - 1);
		boolean text = false;
		for (int x = Layout.screenWidth - 16; x < Layout.screenWidth; x++) {
			for (int y = Layout.screenHeight - 12; y < Layout.screenHeight; y++) {
				text |= pixel(screen, x, y) != bar;
			}
		}
		assertTrue(text);
		// Bottom picks the second option, 25, and Left picks the first, 24. Top is checked after
		// resetting command to -1, so the earlier 24 cannot make it pass.
		Input.bottomPressed = true;
		menu.update();
		assertEquals(25, owner.command);
		Input.leftPressed = true;
		menu.update();
		assertEquals(24, owner.command);
		owner.command = -1;
		Input.topPressed = true;
		menu.update();
		assertEquals(24, owner.command);
	}

	@Test
	public void wrappedTextWrapsWordsNewlinesAndIcons() {
		int w = Fonts.font.charWidth((short) 'a');
		WrappedText text = new WrappedText("aaa bbb ccc");
		text.wrapLines(8 * w);
		assertEquals(2, text.lines.length);
		assertEquals("aaa bbb", text.toString().substring(text.lines[0][0], text.lines[0][1] + 1));
		assertEquals(8, text.lines[1][0]);
		assertEquals(2 * Fonts.font.charHeight + 1, text.getHeight());

		// '^' breaks the line, so "ab^cd" gives a second line starting at index 3.
		text = new WrappedText("ab^cd");
		assertEquals(2, text.lines.length);
		assertEquals(3, text.lines[1][0]);

		text = new WrappedText("x&1");
		text.setIcons("medals.bin");
		text.wrapLines(Layout.screenWidth);
		// "&1" draws frame 1 of the icon sheet, so the line is one character plus that frame wide.
		assertEquals(w + new TextStyle("medals.bin").frameWidth(1), text.lines[0][2]);
		// An icon that overflows a line with no word end yet starts the next line, measured as
		// drawn; an empty line between two newlines has no width.
		text.setText("aaaa&0");
		text.wrapLines(4 * w + 1);
		assertEquals(3, text.lines[0][1]);
		assertEquals(4, text.lines[1][0]);
		assertEquals(new TextStyle("medals.bin").frameWidth(0), text.lines[1][2]);
		assertEquals(0, new WrappedText("a^^b").lines[1][2]);

		// Text after an icon starts past it: the icon keeps its colour.
		Image image = Image.createImage(100, 40);
		text = new WrappedText("&0MMMM");
		text.setIcons("medals.bin");
		text.draw(new GraphicsContext(image.getGraphics()), 0, 10, 1);
		// A 12 × 12 area under icon 0, centred on the font height, must be a single non-white
		// colour, so the Ms do not overlap it.
		int colour = pixel(image, 0, 12);
		assertTrue(colour != 0xFFFFFF);
		for (int x = 0; x < 12; x++) {
			for (int y = 0; y < 12; y++) {
				assertEquals(colour, pixel(image, x, 10 + (Fonts.font.charHeight - 12) / 2 + y));
			}
		}
	}

	@Test
	public void textStylePlacesFramesAnimatesAndSwapsPalettes() throws Exception {
		Image image = Image.createImage(60, 60);
		TextStyle gui = new TextStyle("ingame_gui.bin");
		gui.frame = 53;
		gui.x = 10;
		gui.y = 50;
		gui.paint(new GraphicsContext(image.getGraphics()));
		// Frame 53 anchored at (10, 50) covers x 10 to 33 and y 26 to 49, so (10, 50) and x = 9 or
		// 34 stay white. contains agrees, and transform 2 mirrors the frame left to x = −13.
		assertTrue(pixel(image, 10, 26) != 0xFFFFFF);
		assertTrue(pixel(image, 33, 49) != 0xFFFFFF);
		assertEquals(0xFFFFFF, pixel(image, 10, 50));
		assertEquals(0xFFFFFF, pixel(image, 9, 40));
		assertEquals(0xFFFFFF, pixel(image, 34, 40));
		assertTrue(gui.contains(10, 50, 33, 26));
		assertFalse(gui.contains(10, 50, 34, 26));
		gui.transform = 2;
		assertTrue(gui.contains(10, 50, -13, 26));

		TextStyle explosion = new TextStyle("explosion.bin");
		Fonts.time = 1000;
		explosion.startAnimation(0, false);
		// 250 ms after start, the animation is on frame 2 and not ended. By 500 ms it has ended,
		// and rewind starts it again.
		Fonts.time = 1250;
		explosion.paint(new GraphicsContext(image.getGraphics()));
		assertEquals(2, explosion.frame);
		assertFalse(explosion.animationEnded());
		Fonts.time = 1500;
		assertTrue(explosion.animationEnded());
		explosion.rewind();
		assertFalse(explosion.animationEnded());

		TextStyle one = new TextStyle("numbers.bin/numbers.png/numbers1.act");
		TextStyle two = new TextStyle("numbers.bin/numbers.png/numbers2.act");
		Image a = Image.createImage(8, 10), b = Image.createImage(8, 10);
		one.paint(new GraphicsContext(a.getGraphics()));
		two.paint(new GraphicsContext(b.getGraphics()));
		byte[] act = Fonts.read("numbers1.act");
		// The second path part picks the image and the third the palette. The pixel in a must
		// equal bytes 3 to 5 of numbers1.act packed as RGB, and the other palette must give
		// another colour.
		assertEquals((act[3] & 0xFF) << 16 | (act[4] & 0xFF) << 8 | (act[5] & 0xFF), pixel(a, 4, 4));
		assertTrue(pixel(a, 4, 4) != pixel(b, 4, 4));
	}

	@Test
	public void spritePicksBlockByHealthAndFrameByAngle() {
		Sprite sprite = new Sprite(new TextStyle("numbers.bin"), 0, 2, 4, 8, 0.0f);
		GraphicsContext g = Emulator.screen();
		// Frame 0 at angle 0 and health 100. Angle π gives 1, and −2π counts as 0 again, so health
		// 50 and 20 give the 4 and 8 passed to the constructor.
		sprite.paint(g, 10, 10, 100);
		assertEquals(0, sprite.image.frame);
		sprite.angle = 3.1415927f;
		sprite.paint(g, 10, 10, 100);
		assertEquals(1, sprite.image.frame);
		sprite.angle = -6.2831855f;
		sprite.paint(g, 10, 10, 50);
		assertEquals(4, sprite.image.frame);
		sprite.paint(g, 10, 10, 20);
		assertEquals(8, sprite.image.frame);
		// From (0, 0) to (0, −5) is −π/2. From (1, 1) to (−2, 4), a step of −3 and +3, is 3π/4,
		// within 0.002.
		assertEquals(-1.5707964f, Sprite.angleBetween(0, 0, 0, -5), 0.002f);
		assertEquals(2.3561945f, Sprite.angleBetween(1, 1, -2, 4), 0.002f);
	}

}
