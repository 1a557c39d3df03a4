package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import phone.Midlet;

/**
 * Test helper: sets up MicroEmulator's default device once (RMS in memory), and the Midlet, canvas
 * and layout the game uses, without starting the game thread; tests drive the game on their own
 * thread.
 */
public final class Emulator {
	private static boolean ready;

	/**
	 * Runs once per JVM. Later calls return at once, so every test class shares one emulator,
	 * canvas, display and record store.
	 */
	public static synchronized void setUp() throws Exception {
		if (ready) {
			return;
		}
		Headless headless = new Headless();
		// Headless keeps its Common in a private field. It is read here so the device and the
		// in-memory RMS option can be passed to it.
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		Common common = (Common) field.get(headless);
		List params = new ArrayList();
		// Record stores live in memory, so saved progress lasts only as long as the test JVM.
		params.add("--rms");
		params.add("memory");
		common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		// allocateInstance creates the Midlet without running any of its constructors.
		Midlet.instance = (Midlet) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, Midlet.class);
		// The canvas must exist before Input.init below is given it.
		Midlet.canvas = new GameCanvas(new Game(0, 0, 0, 0));
		// What MIDlet's constructor and the launcher would register for it.
		org.microemu.MIDletContext context = new org.microemu.MIDletContext();
		org.microemu.MIDletBridge.setThreadMIDletContext(context);
		java.lang.reflect.Constructor accessor = Class.forName("javax.microedition.midlet.MIDlet$MIDletAccessor")
				.getDeclaredConstructor(javax.microedition.midlet.MIDlet.class);
		accessor.setAccessible(true);
		org.microemu.MIDletBridge.registerMIDletAccess((org.microemu.MIDletAccess) accessor.newInstance(Midlet.instance));
		org.microemu.MIDletBridge.registerMIDletContext(context);
		Midlet.display = javax.microedition.lcdui.Display.getDisplay(Midlet.instance);
		Input.init(Midlet.canvas);
		Layout.load();
		Fonts.init();
		// Set last, so a failure above leaves the next test class to try the whole setup again.
		ready = true;
	}

	/** A started game, as the game thread starts it, after one update. */
	public static Game startGame() {
		Game game = new Game(0, 0, 0, 0);
		game.start();
		// One update and one paint, like the game thread's first frame.
		game.update();
		game.paint(screen());
		return game;
	}

	/** Forgets the saved progress. */
	public static void clearProgress() throws Exception {
		try {
			// Deleting a store that does not exist throws, and that is caught below.
			javax.microedition.rms.RecordStore.deleteRecordStore("progress");
		} catch (javax.microedition.rms.RecordStoreNotFoundException e) {
			// Nothing saved.
		}
	}

	/** A private field of the level screen. */
	public static Object field(String name) throws Exception {
		Field field = LevelScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		// Read from the instance that level() returns. A name that is not a LevelScreen field
		// throws NoSuchFieldException.
		return field.get(level());
	}

	public static LevelScreen level() throws Exception {
		Field field = LevelScreen.class.getDeclaredField("instance");
		field.setAccessible(true);
		return (LevelScreen) field.get(null);
	}

	/** A drawing context over an off-screen image of the screen's size. */
	public static GraphicsContext screen() {
		return new GraphicsContext(Image.createImage(Layout.screenWidth, Layout.screenHeight).getGraphics());
	}
}
