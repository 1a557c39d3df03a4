/*
 * Drives a started game through the emulator to the screen shown after leaving the episode
 * selection, and checks sending a link by SMS and picking numbers from the phone book. Each test
 * first sets the system properties that the phone book and SMS code read, then calls open(), then
 * feeds key presses through choose(). Every press is followed by one step, so input takes effect
 * on the next update. tearDown clears Input, sets Midlet.running back to true and removes
 * contacts.file so one test's state doesn't leak into the next.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import phone.Midlet;

/**
 * The screen that sends the link by SMS, as the game shows it when the player leaves the episode
 * selection, with the phone book and network stand-ins of stubs/.
 */
public class WapTest {
	private Game game;
	private WapScreen wap;

	@BeforeClass
	public static void setUp() throws Exception {
		Emulator.setUp();
	}

	@After
	public void tearDown() {
		Input.reset();
		Midlet.running = true;
		System.clearProperty("contacts.file");
	}

	/**
	 * One frame is update then paint onto the emulator's screen.
	 */
	private void step() {
		game.update();
		game.paint(Emulator.screen());
	}

	/** Leaves the episode selection, which shows the WAP screen. */
	private void open() throws Exception {
		game = Emulator.startGame();
		// The back press is only read by the step that follows.
		Input.backPressed = true;
		step();
		// The game keeps its screen in the private field current, so reflection is used to get it.
		// The cast fails if back didn't lead to a WapScreen.
		Field current = Game.class.getDeclaredField("current");
		current.setAccessible(true);
		wap = (WapScreen) current.get(game);
		// Gives the new screen a frame before any input reaches it.
		step();
	}

	/**
	 * For example, choose(2) makes three steps: down, down, then ok.
	 */
	private void choose(int downs) {
		for (int i = 0; i < downs; i++) {
			Input.downPressed = true;
			step();
		}
		Input.okPressed = true;
		step();
	}

	@Test
	public void showsTheSampleNumberAndSendsTheLinkToATypedNumber() throws Exception {
		// A fresh temporary outbox holds only this test's sent lines, so the whole file can be
		// compared at the end.
		File outbox = File.createTempFile("outbox", ".txt");
		System.setProperty("sms.outbox", outbox.getPath());
		open();
		Field items = Menu.class.getDeclaredField("items");
		items.setAccessible(true);
		assertEquals("For example: +15550123", ((MenuItemWrapper) ((Widget2[]) items.get(wap.menu))[0]).text.toString());
		choose(0);
		Field box = TextField.class.getDeclaredField("box");
		box.setAccessible(true);
		// Choosing the first item opens the number field. Its private TextBox starts out holding
		// "+".
		TextBox text = (TextBox) box.get(wap.numberField);
		assertEquals("+", text.getString());
		text.setString("+15550111");
		// Hands the typed text back to the field with a null command, as a confirm from the phone
		// would.
		wap.numberField.commandAction(null, text);
		choose(2);
		// Polls wap.dirty for at most 100 × 20 ms = 2 s, then steps once so the screen handles the
		// result of the send.
		for (int i = 0; i < 100 && !wap.dirty; i++) {
			Thread.sleep(20);
		}
		step();
		byte[] sent = new byte[(int) outbox.length()];
		new FileInputStream(outbox).read(sent);
		assertEquals("+15550111: http://wap.example.com/catapult\n", new String(sent, "UTF-8"));
		assertNull(wap.menu.getMessageDialog());
	}

	@Test
	public void picksNumbersFromThePhoneBook() throws Exception {
		System.setProperty("contacts.file", "stubs/contacts.txt");
		open();
		// From page 0, choose(1) opens page 1, and choose(0) there sets the number and returns to
		// page 0. Then choose(0) followed by choose(1) reaches page 2, where choose(1) sets the
		// second number.
		choose(1);
		assertEquals(1, wap.page);
		choose(0);
		assertEquals(0, wap.page);
		assertEquals("+15550100", wap.numberField.value.toString());
		choose(0);
		choose(1);
		assertEquals(2, wap.page);
		choose(1);
		assertEquals(0, wap.page);
		assertEquals("+15550102", wap.numberField.value.toString());
	}

	@Test
	public void emptyPhoneBookSaysSoAndBackQuits() throws Exception {
		// If this file can't be read, openPIMList catches the IOException and returns an empty
		// list.
		System.setProperty("contacts.file", "none.txt");
		open();
		choose(1);
		assertEquals(0, wap.page);
		assertEquals("No contacts", wap.menu.getMessageDialog().message.toString());
		// Passes command 5 to the screen before back is pressed. The back press then ends the
		// MIDlet, which shows up as Midlet.running being false.
		wap.onCommand(null, 5);
		Input.backPressed = true;
		step();
		assertFalse(Midlet.running);
	}
}
