/*
 * Plays levels frame by frame. step moves Fonts.time on 30 ms before each update and paint, and
 * stepUntil runs frames until the level screen reaches a state or a frame limit, then asserts that
 * state. open unlocks a chosen episode and level in the screen's private arrays and walks the
 * selection menus to it, and fire aims and launches a shot. Tests then count bodies in the world's
 * linked list and read private LevelScreen fields by reflection.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Playing levels: each update as the game thread makes it, with the frame clock moved on 30 ms, and
 * the player's keys and pointer set in Input.
 */
public class LevelTest {
	/**
	 * Set by open or openFirstLevel, so each test calls one of them before step is used.
	 */
	private Game game;
	private LevelScreen level;

	@BeforeClass
	public static void setUp() throws Exception {
		Emulator.setUp();
	}

	/**
	 * Achievements 0 to 7 are cleared so that medals earned in one test do not hold for the next.
	 */
	@After
	public void tearDown() throws Exception {
		Emulator.clearProgress();
		Input.reset();
		for (int i = 0; i < 8; i++) {
			Achievements.setUnlocked(i, false);
		}
	}

	private void step() {
		// No game thread runs, so the clock is moved by hand. Without it, animations that end by
		// Fonts.time would never advance.
		Fonts.time += 30;
		game.update();
		game.paint(Emulator.screen());
	}

	private void stepUntil(int state, int limit) {
		// Stops as soon as the state matches, so limit is only an upper bound. If the limit is
		// reached, the assert fails with the last state seen.
		for (int i = 0; i < limit && level.screenState != state; i++) {
			step();
		}
		assertEquals(state, level.screenState);
	}

	private Object field(String name) throws Exception {
		return Emulator.field(name);
	}

	private World world() throws Exception {
		return (World) field("world");
	}

	private int count(int type) throws Exception {
		int n = 0;
		// Walks the list from bodies through next until null, counting bodies whose type equals
		// the argument.
		for (Body b = world().bodies; b != null; b = b.next) {
			n += b.type == type ? 1 : 0;
		}
		return n;
	}

	/** Opens the first level from the episode and level selections, as a new player does. */
	private void openFirstLevel() throws Exception {
		game = Emulator.startGame();
		level = Emulator.level();
		Input.okPressed = true;
		step();
		// OK on the first episode, up to 3 frames for state 12, then OK on the first level, the
		// one a new player may open.
		stepUntil(12, 3);
		Input.okPressed = true;
		step();
	}

	/** Opens level l of episode e from the episode selection, and dismisses its tutorial. */
	private void open(int e, int l) throws Exception {
		game = Emulator.startGame();
		level = Emulator.level();
		((boolean[]) field("episodeLocked"))[e] = false;
		((boolean[][]) field("levelLocked"))[e][l] = false;
		// Each Right moves the episode choice one place, so e presses reach episode e from the
		// first. The Down loop below does the same for level l.
		for (int i = 0; i < e; i++) {
			Input.rightPressed = true;
			step();
		}
		Input.okPressed = true;
		step();
		stepUntil(12, 3);
		for (int i = 0; i < l; i++) {
			Input.downPressed = true;
			step();
		}
		Input.okPressed = true;
		step();
		stepUntil(5, 200);
		// Only level 0 gets the key press that dismisses its tutorial.
		if (l == 0) {
			Input.keyPressed = true;
			step();
		}
	}

	@Test
	public void tutorialIsDrawnOverTheLevel() throws Exception {
		openFirstLevel();
		stepUntil(5, 200);
		assertTrue(((Boolean) field("tutorialActive")).booleanValue());
		javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(Layout.screenWidth, Layout.screenHeight);
		game.paint(new GraphicsContext(screen.getGraphics()));
		// The level's ground, bottom left, is not hidden by the menu's fill.
		int[] pixel = new int[1];
		// getRGB returns ARGB, so the alpha byte is masked off before comparing with the 24-bit
		// menu colour.
		screen.getRGB(pixel, 0, 1, 2, Layout.screenHeight - 2, 1, 1);
		assertTrue((pixel[0] & 0xFFFFFF) != Strings.colors[0]);
		// A tap near the bottom-right corner must close the tutorial.
		Input.pointer(2, Layout.screenWidth - 2, Layout.screenHeight - 2);
		step();
		assertFalse(((Boolean) field("tutorialActive")).booleanValue());
	}

	/** Aims degrees above the horizontal and fires. */
	private void fire(int degrees) {
		// Action leads to state 6 within two frames, checked before aiming.
		Input.actionPressed = true;
		step();
		step();
		assertEquals(6, level.screenState);
		// One frame per degree: positive values hold Down and negative values hold Up. fire(8)
		// takes 8 frames, and fire(0) holds neither.
		for (int i = 0; i < Math.abs(degrees); i++) {
			Input.downPressed = degrees > 0;
			Input.upPressed = degrees < 0;
			step();
		}
		// Drops the held direction, so the select frames do not also move the aim.
		Input.clearKeys();
		Input.selectPressed = true;
		step();
		step();
		assertEquals(7, level.screenState);
	}

	@Test
	public void levelLoadsItsBodiesFromTheFile() throws Exception {
		open(0, 0);
		LevelData data = (LevelData) field("levelData");
		// Values from episode 0, level 0's file: width 1040 and three bullets. The world holds one
		// body per object type entry plus one more.
		assertEquals(1040, data.width);
		assertEquals(new byte[] { 11, 11, 11 }.length, data.bulletTypes.cursor);
		assertEquals(data.objectTypes.length + 1, world().bodyCount);
		assertEquals(1, count(22));
		assertEquals(3, count(0));
		assertEquals(1, count(-1));
	}

	@Test
	public void shotAtABirdKillsItScoresAndIsReplayed() throws Exception {
		open(0, 0);
		fire(8);
		stepUntil(8, 200);
		stepUntil(10, 3000);
		assertEquals(0, count(22));
		// After the replay state 10, the shot must have removed every type 22 body and scored at
		// least 5000. The snapshot must hold more than 10 recorded frames.
		assertTrue((Integer) field("levelScore") >= 5000);
		BodyState shot = (BodyState) field("statsSnapshot");
		assertTrue(shot.frames.cursor > 10);
		stepUntil(5, 2000);
		// Back at state 5, one of the three bullets is used, so the count is 2.
		assertEquals(2, ((LevelData) field("levelData")).bulletTypes.cursor);
	}

	@Test
	public void blockSeventeenTurnsRoundAndCatSixteenIsReplayed() throws Exception {
		open(0, 0);
		LevelData data = (LevelData) field("levelData");
		// Sets the selected bullet to type 16, so the next shot uses it.
		data.bulletTypes.bytes()[data.selectedBullet] = 16;
		// createBody is private and is called by reflection with three floats and two bytes. Here
		// they are 3.0, 0.15 and 0.0, type 17 and 2.
		java.lang.reflect.Method create = LevelScreen.class.getDeclaredMethod("createBody", float.class, float.class,
				float.class, byte.class, byte.class);
		create.setAccessible(true);
		Body block = (Body) create.invoke(level, 3.0f, 0.15f, 0.0f, (byte) 17, (byte) 2);
		// Half health. The step before fire lets the world take in the new body.
		block.health = block.maxHealth / 2;
		step();
		fire(8);
		assertEquals(16, bullet().type);
		stepUntil(8, 200);
		step();
		// After the impact no type 17 body is left and one type 43 body exists in its place.
		assertEquals(0, count(17));
		assertEquals(1, count(43));
		stepUntil(10, 3000);
	}

	/** Steps until the shot has ended and the next one can be aimed, or the level has ended. */
	private void finishShot() {
		// The first loop waits for states 8 to 10 to begin and the second waits for them to end,
		// each up to 6000 frames. Neither loop asserts, so callers check the state afterwards.
		for (int i = 0; i < 6000 && (level.screenState < 8 || level.screenState > 10); i++) {
			step();
		}
		for (int i = 0; i < 6000 && level.screenState >= 8 && level.screenState <= 10; i++) {
			step();
		}
	}

	private Body bullet() throws Exception {
		return (Body) field("activeBullet");
	}

	@Test
	public void clawsBlackHoleAndSpeedUp() throws Exception {
		open(3, 0);
		fire(40);
		for (int i = 0; i < 30; i++) {
			step();
		}
		// Squared speed avoids a square root. Each claw is expected at four times this, which is
		// twice the speed. For example, speed2 = 9 expects 36, within 0.5.
		float speed2 = bullet().velocityX * bullet().velocityX + bullet().velocityY * bullet().velocityY;
		Input.actionPressed = true;
		step();
		assertEquals(2, count(41));
		for (Body b = world().bodies; b != null; b = b.next) {
			if (b.type == 41) {
				assertEquals(4 * speed2, b.velocityX * b.velocityX + b.velocityY * b.velocityY, 0.5f);
			}
		}
		// The claws start clear of the cat and of each other, so the flight goes on.
		for (int i = 0; i < 5; i++) {
			step();
			assertEquals(7, level.screenState);
		}
		finishShot();
		assertEquals(5, level.screenState);

		fire(8);
		Input.actionPressed = true;
		step();
		// On the second shot, action in flight sets the bullet's triggered flag.
		assertTrue(bullet().triggered);
		// While a type 13 body exists, the x of every body is stored by list position. After the
		// loop, xs holds the positions from the last frame before it went.
		float[] xs = new float[64];
		while (count(13) > 0) {
			int i = 0;
			for (Body b = world().bodies; b != null; b = b.next) {
				xs[i++] = b.transform.x;
			}
			step();
		}
		assertTrue(world().time >= 3.0f);
		assertEquals(8, level.screenState);
		for (int i = 0; i < 20; i++) {
			step();
		}
		boolean pushed = false;
		int i = 0;
		for (Body b = world().bodies; b != null; b = b.next) {
			// Bodies are matched to xs by list position. Any body that moved more than 0.05 counts
			// as pushed.
			pushed |= Math.abs(b.transform.x - xs[i++]) > 0.05f;
		}
		assertTrue(pushed);
		finishShot();

		fire(45);
		for (i = 0; i < 10; i++) {
			step();
		}
		float speed = bullet().velocityX;
		Input.actionPressed = true;
		step();
		// On the third shot, action multiplies the horizontal velocity by 2.5, within 0.2. For
		// example, 4.0 becomes about 10.0.
		assertEquals(2.5f * speed, bullet().velocityX, 0.2f);
	}

	@Test
	public void restingFuseCatBecomesAnExplodingCat() throws Exception {
		open(4, 0);
		// Episode 4's first bullet is type 15. Once the shot ends, one type 42 body exists and no
		// type 15 remains.
		assertEquals(15, ((LevelData) field("levelData")).bulletTypes.bytes()[0]);
		fire(8);
		finishShot();
		assertEquals(1, count(42));
		assertEquals(0, count(15));
	}

	/** Taps the first option of a dialog (the only one, or the left one of two). */
	private void tapOption(OptionPanel dialog, boolean two) {
		TextStyle buttons = Fonts.buttons[0];
		int icon = buttons.frameWidth(53);
		// Two icons split the spare width into three equal gaps, and +2 lands just inside the left
		// icon. For example, width 150 and icon 30 give a gap of 30, so x = dialog.x + 32.
		int x = two ? dialog.x + (dialog.width - 2 * icon) / 3 + 2 : dialog.x + dialog.width / 2;
		Input.pointer(2, x, dialog.y + dialog.height - buttons.frameWidth(22) - buttons.frameHeight(53) / 2);
		step();
	}

	@Test
	public void winningGivesStarsByScoreAndUnlocksTheNextLevel() throws Exception {
		open(0, 0);
		fire(8);
		finishShot();
		assertEquals(0, count(22));
		assertEquals(1, count(24));
		// The first shot removed type 22 and left one type 24. This second shot must remove it too
		// before state 15.
		fire(66);
		stepUntil(15, 12000);
		int score = ((Integer) field("levelScore")).intValue();
		LevelData data = (LevelData) field("levelData");
		// Stars follow the level's thresholds. For example, 25000 against 30000 and 20000 gives 2,
		// and anything below twoStarScore still gives 1.
		int stars = score >= data.threeStarScore ? 3 : score >= data.twoStarScore ? 2 : 1;
		assertEquals(0, count(22) + count(24));
		assertTrue(score >= 15000);
		assertEquals(stars, ((byte[][]) field("starsGrid"))[0][0]);
		assertEquals(score, ((int[][]) field("scoreGrid"))[0][0]);
		// Winning opens level 1 of the same episode.
		assertFalse(((boolean[][]) field("levelLocked"))[0][1]);
	}

	@Test
	public void shopSellsTwoCatsAndRefusesAThird() throws Exception {
		open(0, 1);
		Input.menuPressed = true;
		step();
		// Menu leads to state 14, and three Down presses and OK reach state 13, where the shop
		// menu is open.
		stepUntil(14, 2);
		for (int i = 0; i < 3; i++) {
			Input.downPressed = true;
			step();
		}
		Input.okPressed = true;
		step();
		stepUntil(13, 2);
		LevelData data = (LevelData) field("levelData");
		int bullets = data.bulletTypes.cursor;
		Menu shop = (Menu) field("shopMenu");
		for (int i = 0; i < 2; i++) {
			// The second cat (type 12) is one that the level does not hold.
			Input.rightPressed = i == 1;
			step();
			Input.okPressed = true;
			step();
			assertEquals("Bought!", shop.getMessageDialog().message.toString());
			tapOption(shop.getMessageDialog(), false);
			// An extra frame after the tap, then the shop menu is read from its field again before
			// the next purchase.
			step();
			shop = (Menu) field("shopMenu");
		}
		// Two purchases add two bullets. Entry [0][1][1] of boughtItems, for this episode 0 and
		// level 1, holds type 12.
		assertEquals(bullets + 2, data.bulletTypes.cursor);
		assertEquals(12, ((byte[][][]) field("boughtItems"))[0][1][1]);
		assertNotNull(field("catSprite2"));
		Input.okPressed = true;
		step();
		// A third OK is refused with this message, and the bullet count stays the same.
		assertEquals("Both cat slots are full.", shop.getMessageDialog().message.toString());
		assertEquals(bullets + 2, data.bulletTypes.cursor);
		tapOption(shop.getMessageDialog(), false);

		// The last item removes the bought cats, and the level starts again without them.
		for (int i = 0; i < 4; i++) {
			Input.rightPressed = true;
			step();
		}
		assertEquals("Remove the cats bought for this level.", ((MenuItemWrapper) field("itemInfoLabel")).text.toString());
		Input.okPressed = true;
		step();
		// Removal asks a two-option question, and the left option is taken. The level reloads to
		// state 5 with entry [0][1][0] back at -1 and the original bullet count.
		tapOption(shop.getMessageDialog(), true);
		stepUntil(5, 200);
		assertEquals(-1, ((byte[][][]) field("boughtItems"))[0][1][0]);
		assertEquals(bullets, ((LevelData) field("levelData")).bulletTypes.cursor);
	}

	@Test
	public void extraAndBonusPointsRoundDown() throws Exception {
		open(0, 1);
		((boolean[][]) field("hasExtraPoints"))[0][1] = true;
		((boolean[][]) field("hasBonusPoints"))[0][1] = true;
		java.lang.reflect.Method addScore = LevelScreen.class.getDeclaredMethod("addScore", float.class, float.class, int.class);
		addScore.setAccessible(true);
		// With both flags on, each award is scaled by 1.32 and rounded down. 5000 × 1.32 = 6600
		// and 333 × 1.32 = 439.56, which becomes 439, for a total of 7039.
		addScore.invoke(level, 1.0f, 1.0f, 5000);
		addScore.invoke(level, 1.0f, 1.0f, 333);
		assertEquals(6600 + 439, ((Integer) field("levelScore")).intValue());
	}

	@Test
	public void medalIsShownOnceAndAwardedOnce() throws Exception {
		openFirstLevel();
		byte[][] stars = (byte[][]) field("starsGrid");
		// All 5 × 8 entries get 3 stars. By the time state 5 is reached, achievement 0 is unlocked
		// and its dialog is pending.
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 8; j++) {
				stars[i][j] = 3;
			}
		}
		stepUntil(5, 200);
		assertTrue(Achievements.isUnlocked(0));
		OptionPanel medal = (OptionPanel) field("medalDialog");
		assertTrue(((Boolean) field("medalPending")).booleanValue());
		assertTrue(medal.message.toString().startsWith("Medal: all stars"));
		tapOption(medal, false);
		// Two frames after the tap, the pending flag is cleared and pendingMedals is empty, so the
		// medal does not come back.
		step();
		step();
		assertFalse(((Boolean) field("medalPending")).booleanValue());
		assertEquals(0, ((ContactList) field("pendingMedals")).cursor);
	}

	@Test
	public void oneShotEarnsTheBirdsAndBlocksMedals() throws Exception {
		// A single shot at 12 degrees on episode 3, level 6 must unlock both achievements 1 and 4.
		open(3, 6);
		fire(12);
		finishShot();
		assertTrue(Achievements.isUnlocked(1));
		assertTrue(Achievements.isUnlocked(4));
	}

	@Test
	public void restartDialogDuringFlightRestartsTheLevel() throws Exception {
		open(0, 1);
		fire(30);
		// Back during flight shows the exit dialog. Its left option restarts through state 4 to 5,
		// with the level's three bullets back.
		Input.backPressed = true;
		step();
		assertTrue(((Boolean) field("exitDialogShown")).booleanValue());
		tapOption((OptionPanel) field("exitDialog"), true);
		step();
		assertEquals(4, level.screenState);
		stepUntil(5, 200);
		assertEquals(3, ((LevelData) field("levelData")).bulletTypes.cursor);
	}

	@Test
	public void numberGameGuessScoresItsBonus() throws Exception {
		// A static switch, restored in finally, so later tests run without the number game even if
		// this one fails.
		Layout.numberGameEnabled = true;
		try {
			open(0, 1);
			fire(30);
			stepUntil(9, 12000);
			int target = ((Integer) field("targetCount")).intValue();
			int before = ((Integer) field("levelScore")).intValue();
			ChoiceList guess = (ChoiceList) field("guessList");
			byte[][] grid = (byte[][]) field("numberGrid");
			int cells = grid.length * grid[0].length;
			// The choice stops at the cell count, the last item.
			for (int i = 0; i <= cells; i++) {
				Input.rightPressed = true;
				step();
			}
			assertEquals(cells, guess.selectedIndex);
			// cells − target Left presses bring the choice down to target. For example, 12 cells
			// and target 5 take 7 presses.
			for (int i = target; i < cells; i++) {
				Input.leftPressed = true;
				step();
			}
			assertEquals(target, guess.selectedIndex);
			// Two Down presses and OK confirm the guess. Guessing targetCount adds entry 0 of
			// guessBonuses to the score.
			Input.downPressed = true;
			step();
			Input.downPressed = true;
			step();
			Input.okPressed = true;
			step();
			assertEquals(before + Strings.guessBonuses.getInt(0), ((Integer) field("levelScore")).intValue());
		} finally {
			Layout.numberGameEnabled = false;
		}
	}

	@Test
	public void starsAndScoreOnlyRise() throws Exception {
		open(0, 1);
		java.lang.reflect.Method update = LevelScreen.class.getDeclaredMethod("updateProgress", int.class);
		update.setAccessible(true);
		Field score = LevelScreen.class.getDeclaredField("levelScore");
		score.setAccessible(true);
		// updateProgress gets stars directly: 2 with score 20000, then 1 with score 100. The grids
		// keep 2 and 20000, and level 2 is opened.
		score.setInt(level, 20000);
		update.invoke(level, 2);
		score.setInt(level, 100);
		update.invoke(level, 1);
		assertEquals(2, ((byte[][]) field("starsGrid"))[0][1]);
		assertEquals(20000, ((int[][]) field("scoreGrid"))[0][1]);
		assertFalse(((boolean[][]) field("levelLocked"))[0][2]);
	}

	@Test
	public void withoutReplayTheNextShotFollowsAtOnce() throws Exception {
		Layout.replayDisabled = true;
		try {
			open(0, 1);
			fire(30);
			// No frame on the way back to state 5 may pass through state 10. Afterwards, one of
			// three bullets is used.
			for (int i = 0; i < 12000 && level.screenState != 5; i++) {
				step();
				assertTrue(level.screenState != 10);
			}
			assertEquals(5, level.screenState);
			assertEquals(2, ((LevelData) field("levelData")).bulletTypes.cursor);
		} finally {
			Layout.replayDisabled = false;
		}
	}

	@Test
	public void introMovieBeforeTheFirstLevelAndZoom() throws Exception {
		// The three switches are turned on together and turned off in finally.
		Config.moviesEnabled = Config.backgroundsEnabled = Config.zoomEnabled = true;
		try {
			openFirstLevel();
			stepUntil(18, 20);
			// Menu during state 18 leaves movieState at 0, and the level then goes through state 4
			// to state 5 with zoom off.
			Input.menuPressed = true;
			step();
			assertEquals(0, ((Integer) field("movieState")).intValue());
			stepUntil(4, 400);
			stepUntil(5, 400);
			assertFalse(((Boolean) field("zoomed")).booleanValue());
			Input.keyPressed = true;
			step();
			Input.keyPressed = true;
			// 48 is the character code of '0', the keypad key that here turns zoom on. The press
			// before it has no code set.
			Input.keyCode = 48;
			step();
			assertTrue(((Boolean) field("zoomed")).booleanValue());
			fire(8);
			finishShot();
			assertEquals(5, level.screenState);
		} finally {
			Config.moviesEnabled = Config.backgroundsEnabled = Config.zoomEnabled = false;
		}
	}

	@Test
	public void outroFollowsThePlayThatCompletesAllLevelsAndLeadsToItsResult() throws Exception {
		open(4, 7);
		byte[][] stars = (byte[][]) field("starsGrid");
		for (int i = 0; i < 40; i++) {
			// Fills all 40 entries row by row, 8 per episode. Entries 0 to 38 get 1 star and i =
			// 39, which is [4][7], gets 0, so this play is the one that completes every level.
			stars[i / 8][i % 8] = (byte) (i < 39 ? 1 : 0);
		}
		for (Body b = world().bodies; b != null; b = b.next) {
			// Bodies of types 21 to 24 get zero health before the shot.
			if (b.type >= 21 && b.type <= 24) {
				b.health = 0;
			}
		}
		fire(30);
		// After state 20, Menu leads to state 15 within 3 frames, and this level's stars are then
		// set.
		stepUntil(20, 12000);
		Input.menuPressed = true;
		step();
		stepUntil(15, 3);
		assertTrue(stars[4][7] > 0);
	}
}
