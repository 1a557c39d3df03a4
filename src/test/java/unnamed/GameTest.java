/*
 * Drives a game from Emulator one frame at a time: Input flags are set, then update and paint run,
 * and the test checks the level screen's state, the episode menu's dialog, the music and the saved
 * progress. Private fields are read by reflection through Emulator.field, so renaming them breaks
 * these tests only when they run.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import phone.Midlet;

/**
 * The start of the game, the episode and level selection, the unlock rule and the saved progress,
 * driven as the game thread and the canvas drive them.
 */
public class GameTest {
	@BeforeClass
	public static void setUp() throws Exception {
		Emulator.setUp();
	}

	/**
	 * Undoes what the tests set. Otherwise achievement 3, the unlock flag and the saved record
	 * store would carry over into later tests through static state and the in-memory store.
	 */
	@After
	public void tearDown() throws Exception {
		Input.reset();
		Achievements.setUnlocked(3, false);
		Config.unlockFlag = false;
		Emulator.clearProgress();
	}

	/**
	 * One frame in the same order as the game thread: update reads the Input set before it, then
	 * paint draws to a throwaway off-screen image.
	 */
	private static void step(Game game) {
		game.update();
		game.paint(Emulator.screen());
	}

	/** Taps the dialog's only option, drawn in the middle of its bottom row. */
	private static void tapOption(Game game) throws Exception {
		OptionPanel dialog = ((Menu) Emulator.field("episodeMenu")).getMessageDialog();
		TextStyle buttons = Fonts.buttons[0];
		// Taps the dialog's horizontal centre. Vertically, the tap is half of frame 53's height
		// above a bottom margin of frame 22's width, which is the middle of the option icon's row.
		Input.pointer(2, dialog.x + dialog.width / 2, dialog.y + dialog.height - buttons.frameWidth(22) - buttons.frameHeight(53) / 2);
		step(game);
	}

	private static String message() throws Exception {
		OptionPanel dialog = ((Menu) Emulator.field("episodeMenu")).getMessageDialog();
		// Null when no dialog is open, which is how a test sees that a tap closed it.
		return dialog == null ? null : dialog.message.toString();
	}

	@Test
	public void layoutIsReadFromLayoutIni() throws Exception {
		// The opposite of the shipped settings, so that each check below needs the file.
		Layout.autoPause = Layout.soundEnabled = false;
		Layout.replayDisabled = true;
		Layout.load();
		assertTrue(Layout.autoPause);
		assertTrue(Layout.soundEnabled);
		assertFalse(Layout.replayDisabled);
		assertEquals(176, Layout.screenWidth);
	}

	@Test
	public void startsAtTheEpisodeSelectionAndOpensOnlyUnlockedEpisodes() throws Exception {
		Game game = Emulator.startGame();
		LevelScreen level = Emulator.level();
		assertEquals(11, level.screenState);

		// Right then OK tries the second episode. With no stars saved, the state stays at 11 and a
		// dialog reports the missing stars.
		Input.rightPressed = true;
		step(game);
		Input.okPressed = true;
		step(game);
		assertEquals(11, level.screenState);
		assertTrue(message(), message().startsWith("Stars missing to open this episode: 10"));

		tapOption(game);
		assertNull(message());
		Input.leftPressed = true;
		step(game);
		Input.okPressed = true;
		step(game);
		// A second frame runs after OK before the check, as after every OK in these tests.
		step(game);
		assertEquals(12, level.screenState);
	}

	@Test
	public void lockedLevelIsIgnoredAndUnlockedLevelStarts() throws Exception {
		Game game = Emulator.startGame();
		LevelScreen level = Emulator.level();
		Input.okPressed = true;
		step(game);
		step(game);
		assertEquals(12, level.screenState);
		// Down moves to the second level, which a new player cannot open, so OK leaves the state
		// at 12.
		Input.downPressed = true;
		step(game);
		Input.okPressed = true;
		step(game);
		step(game);
		assertEquals(12, level.screenState);
		// Back up to the first level. Here an update alone, without paint, is enough for the state
		// to reach 17.
		Input.upPressed = true;
		step(game);
		Input.okPressed = true;
		step(game);
		game.update();
		assertEquals(17, level.screenState);
	}

	@Test
	public void resumeStartsTheMusicThatPauseStopped() {
		Game game = Emulator.startGame();
		// current() gives 5 after start and -1 once Game.pause has stopped it. resume must bring
		// back the same value.
		assertEquals(5, Fonts.sound.current());
		Game.pause();
		assertEquals(-1, Fonts.sound.current());
		game.resume();
		assertEquals(5, Fonts.sound.current());
	}

	@Test
	public void progressSavedByMidletIsReadByANewGame() throws Exception {
		Emulator.startGame();
		((byte[][]) Emulator.field("starsGrid"))[0][0] = 2;
		Achievements.setUnlocked(3, true);
		Config.unlockFlag = true;
		Midlet.saveGame();

		// The in-memory copies are cleared before the new start, so the asserts pass only if
		// startGame reads them back from the record store.
		Achievements.setUnlocked(3, false);
		Config.unlockFlag = false;
		Emulator.startGame();
		assertEquals(2, ((byte[][]) Emulator.field("starsGrid"))[0][0]);
		assertTrue(Achievements.isUnlocked(3));
		assertTrue(Config.unlockFlag);
	}
}
