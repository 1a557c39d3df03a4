/*
 * Runs the shooting game as a state machine: update() and paint() both branch on screenState, and
 * onCommand() turns menu, dialog and button ids into state changes through changeState, which
 * update() applies at its start. A level is loaded over several frames (state 4), then the player
 * waits (5), aims (6) and fires; the flight (7) and the settling that follows (8) step the physics
 * world twice per update, and recordFrame stores snapshots every 50 ms into statsSnapshot. After
 * the shot, the recorded frames are replayed (10) before control returns to waiting, and states 15
 * and 16 score the end of the level. The selection menus, shop, pause menu and movies are states
 * 11 to 20. Progress per episode and level lives in fixed 5 by 8 arrays that save() and load()
 * write and read in one matching order, and the static instance lets the static helpers send
 * commands back to this screen.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import phone.Midlet;

/**
 * The screen that contains the actual game where the user can shoot.
 */
public final class LevelScreen extends BaseScreen {

    /**
     * Angle of shooting.
     */
    private static float aimAngle = 0.0F;
    /**
     * Mode to aim: 0 waiting, 1 dragging the view, 2 aiming with the pointer.
     */
    private static int aimMode = 0;
    /**
     * Whether dragging is in progress.
     */
    private static boolean aimDragging = false;
    /**
     * Last horizontal pointer position while dragging.
     */
    private static int dragStartX = 0;
    /**
     * Last vertical pointer position while dragging.
     */
    private static int dragStartY = 0;

    /**
     * One glass sprite for each block shape, with a zoom variant beside it: getSprite returns Left
     * for type 0, Mid for 1 and 17, Right for 2, Far for 3 and Edge for 4 and 43. The sprites are
     * built in loading step 2 only when the level has glass (material 1), and the zoom variants
     * only when Config.zoomEnabled; otherwise the fields keep whatever an earlier level left in
     * them.
     */
    private Sprite glassSpriteLeft;
    private Sprite glassZoomLeft;
    private Sprite glassSpriteMid;
    private Sprite glassZoomMid;
    private Sprite glassSpriteRight;
    private Sprite glassZoomRight;
    private Sprite glassSpriteFar;
    private Sprite glassZoomFar;
    private Sprite glassSpriteEdge;
    private Sprite glassZoomEdge;

    /**
     * Wood (material 2) counterparts of the glass sprites, chosen by getSprite for the same block
     * types and built in loading step 2 only if the level contains wood.
     */
    private Sprite woodSpriteLeft;
    private Sprite woodZoomLeft;
    private Sprite woodSpriteMid;
    private Sprite woodZoomMid;
    private Sprite woodSpriteRight;
    private Sprite woodZoomRight;
    private Sprite woodSpriteFar;
    private Sprite woodZoomFar;
    private Sprite woodSpriteEdge;
    private Sprite woodZoomEdge;

    /**
     * Stone (material 3) counterparts of the glass sprites, chosen by getSprite for the same block
     * types and built in loading step 2 only if the level contains stone.
     */
    private Sprite stoneSpriteLeft;
    private Sprite stoneZoomLeft;
    private Sprite stoneSpriteMid;
    private Sprite stoneZoomMid;
    private Sprite stoneSpriteRight;
    private Sprite stoneZoomRight;
    private Sprite stoneSpriteFar;
    private Sprite stoneZoomFar;
    private Sprite stoneSpriteEdge;
    private Sprite stoneZoomEdge;

    /**
     * Frames 1 to 4 of the episode's map sheet, the static pieces 5 to 8; the sheet's frame 0 is the
     * ground.
     */
    private Sprite mapSprite1;
    /**
     * Zoom variants of the map sprites, built only when Config.zoomEnabled. mapSprite1's image is
     * also used with frame 0 to tile the ground in drawLevel, with frame 1 to measure tile width
     * and ground height, and with frame 5 in the tutorial pictures.
     */
    private Sprite mapZoom1;
    private Sprite mapSprite2;
    private Sprite mapZoom2;
    private Sprite mapSprite3;
    private Sprite mapZoom3;
    private Sprite mapSprite4;
    private Sprite mapZoom4;

    /**
     * Cat sprites for bullet types 11 to 15; getSprite draws type 16 with catSprite1 and type 42
     * with catSpriteAlt5, which is built from the same cat5 sheet but with other constructor
     * arguments. Each is created in loading step 2 only when the level data contains the matching
     * type.
     */
    private Sprite catSprite1;
    private Sprite catZoom1;
    private Sprite catSprite2;
    private Sprite catZoom2;
    private Sprite catSprite3;
    private Sprite catZoom3;
    private Sprite catSprite4;
    private Sprite catZoom4;
    private Sprite catSprite5;
    private Sprite catZoom5;
    private Sprite catSpriteAlt5;
    private Sprite catZoomAlt5;
    /**
     * Bird sprites for types 21 to 24, created only when the level data contains that bird type.
     */
    private Sprite birdSprite1;
    private Sprite birdZoom1;
    private Sprite birdSprite2;
    private Sprite birdZoom2;
    private Sprite birdSprite3;
    private Sprite birdZoom3;
    private Sprite birdSprite4;
    private Sprite birdZoom4;
    /**
     * Sprite for the type 41 bodies that a type 14 cat spawns when its ability is triggered in
     * updateFlight.
     */
    private Sprite clawSprite;
    private Sprite clawZoom;

    /**
     * Sprites for the bonus types 31 (sausage), 32 (cheese) and 33 (milk), created only when the
     * level contains them.
     */
    private Sprite sausageSprite;
    private Sprite sausageZoom;
    private Sprite cheeseSprite;
    private Sprite cheeseZoom;
    private Sprite milkSprite;
    private Sprite milkZoom;

    /**
     * Sheets for the intro (state 18) and final (state 20) movies; frame 0 is panned by the movie
     * offset and movieSprite's frame 1 is drawn fixed at the left edge.
     */
    private TextStyle movieSprite;
    private TextStyle movieFinalSprite;
    /**
     * Small digits, also used by the number game.
     */
    private TextStyle smallNumbersSprite;
    /**
     * Digits used to show the score of the episode.
     */
    private TextStyle scoreNumbersSprite;
    /**
     * Cloud sheets used only for episodes 0 and 3; their frame 0 width sets the spacing of the
     * clouds placed in loading step 2.
     */
    private TextStyle mapCloudSprite1;
    private TextStyle mapCloudSprite4;
    /**
     * Catapult object.
     */
    private TextStyle catapultBaseSprite;
    /**
     * Catapult object in zoomed mode.
     */
    private TextStyle catapultZoomSprite;
    /**
     * Loaded only when the first level of an episode is loaded; paint uses them as layers of the
     * tutorial picture.
     */
    private TextStyle explosionSprite;
    private TextStyle objectsWoodSprite;
    private TextStyle destructWoodSprite;

    /**
     * Map used as background.
     */
    private CloudLayer cloudLayer;

    /**
     * The selected episode.
     */
    private int episodeIndex;

    /**
     * Menu for the episode selection.
     */
    private Menu episodeMenu;
    /**
     * Grid with the episodes.
     */
    private EpisodeGrid episodeGrid;
    /**
     * Shows the stars collected in the episode.
     */
    private HudLabel starCountLabel;
    /**
     * Shows the name of the episode.
     */
    private MenuItemWrapper episodeLabel;
    /**
     * The selected level.
     */
    private int levelIndex;

    /**
     * Menu for the level selection.
     */
    private Menu levelMenu;
    /**
     * Level picker instance.
     */
    private GridWidget levelPicker;
    /**
     * Whether the selected level is started as soon as the level selection opens.
     */
    private boolean autoStartLevel;

    /**
     * The selected item.
     */
    private byte selectedItem;

    /**
     * Menu for the shop.
     */
    private Menu shopMenu;
    /**
     * Shop list filled by updateShop; command 11 reads its selection to update the labels and
     * command 12 buys the selected type.
     */
    private BuyList buyList;
    /**
     * Shows the description of an item.
     */
    private MenuItemWrapper itemInfoLabel;
    /**
     * Shows the price of an item.
     */
    private MenuItemWrapper itemCostLabel;

    /**
     * Menu shown when the game is paused.
     */
    private Menu ingameMenu;
    /**
     * Pause menu entries; they send commands 10 (reload the level), 3 (level selection) and 1
     * (close the screen).
     */
    private MenuItem retryItem;
    private MenuItem levelsItem;
    private MenuItem quitItem;

    /**
     * Menu shown when a level has ended.
     */
    private Menu resultMenu;
    /**
     * Result menu parts; the three items send commands 10 (retry), 16 (next level) and 3 (level
     * selection).
     */
    private StarRating starRating;
    private ScoreItem scoreItem;
    private MenuItem resultRetryItem;
    private MenuItem resultNextItem;
    private MenuItem resultLevelsItem;

    /**
     * Menu that shows the loading steps.
     */
    private Menu loadingMenu;
    /**
     * Shows the current loading step.
     */
    private MenuItemWrapper loadingLabel;
    /**
     * Progress bar while loading.
     */
    private ProgressBar progressBar;

    /**
     * Progress in percent at the start of each loading step.
     */
    private static final int[] loadingProgress = {0, 50, 80, 85, 100};
    /**
     * Current loading step, from 1 to 5; steps 1 to 4 index loadingProgress so the bar runs
     * between the entry for the step and the entry for the next step.
     */
    private int loadingStep;
    /**
     * Number of level objects already created in loading step 4, which creates one object per
     * update so the progress bar can move between objects.
     */
    private int loadedObjectCount;

    /**
     * Menu that shows the tutorial screen.
     */
    private Menu tutorialMenu;

    /**
     * List of medals that need to be shown to the player.
     */
    private ContactList pendingMedals;
    /**
     * Dialog that shows an awarded medal.
     */
    private OptionPanel medalDialog;
    /**
     * Whether a medal is shown.
     */
    private boolean medalPending;

    /**
     * List of clouds.
     */
    private ContactList clouds;

    /**
     * Whether the episodes are locked.
     */
    private boolean[] episodeLocked;
    /**
     * Number of stars for each level.
     */
    public byte[][] starsGrid;
    /**
     * Score for each level.
     */
    public int[][] scoreGrid;
    /**
     * Whether the levels are locked.
     */
    private boolean[][] levelLocked;
    /**
     * Bought items for each level.
     */
    private byte[][][] boughtItems;
    /**
     * Whether 10 percent extra points are enabled.
     */
    private boolean[][] hasExtraPoints;
    /**
     * Whether 20 percent bonus points are enabled.
     */
    private boolean[][] hasBonusPoints;

    /**
     * Amount of glass destroyed.
     */
    private int glassDestroyed;
    /**
     * Amount of wood destroyed.
     */
    private int woodDestroyed;
    /**
     * Amount of stone destroyed.
     */
    private int stoneDestroyed;
    /**
     * Amount of bonus items collected.
     */
    private int bonusesCollected;
    /**
     * Most birds destroyed with one shot.
     */
    private int maxBirdsPerShot;
    /**
     * Most blocks destroyed with one shot.
     */
    private int maxBlocksPerShot;
    /**
     * Per-shot counters, reset when a bullet is fired; removeDestroyedBodies and the explosion
     * code increment them and checkAchievements compares them with the medal thresholds and the
     * stored maxima.
     */
    private int birdsThisShot;
    private int explosionsThisShot;
    private int blocksThisShot;

    /**
     * Bounds handed to world.init, in world units of 1/100 of a pixel-space unit; kept between
     * levels and refilled in loading step 3.
     */
    private WorldConfig worldBounds;
    /**
     * Physics world, created once and re-initialised for each level in loading step 3.
     */
    private World world;
    /**
     * Shared contact listener; its collisionCount ends the flight in updateFlight and it is reset
     * before each level and each shot.
     */
    private Physics physics;
    /**
     * Camera position in level pixels (world units times 100); cameraY grows upwards, and the
     * clamps keep it between -31 and the level height minus one minus the screen height.
     */
    private int cameraX;
    private int cameraY;

    /**
     * Data of the loaded level: objects, bullets, catapult position, size and star thresholds.
     */
    private LevelData levelData;

    /**
     * The recorded frames of the world that are replayed after the shot.
     */
    private BodyState statsSnapshot;

    /**
     * Debug line rebuilt by recordFrame from the frame count, moving and total bodies and seconds
     * since the shot started.
     */
    private String statusText;
    /**
     * Points of the current attempt, reset in loading step 2 and raised by addScore and by a
     * correct guess in the number game.
     */
    private int levelScore;

    /**
     * True while the tutorial overlay of a first level is shown; any key or pointer state 2 in
     * state 5 clears it.
     */
    private boolean tutorialActive;
    private TextStyle tutorialHelper;

    /**
     * When true every position is halved with a right shift and the zoom sprites are drawn;
     * command 20 toggles it.
     */
    private boolean zoomed;
    /**
     * Whether the camera is scrolling back to the start of the level.
     */
    private boolean scrollToStart;
    /**
     * Whether the camera follows the bullet.
     */
    private boolean followBullet;
    /**
     * Body of the bullet in flight, or null once it is destroyed, removed or the shot ends.
     */
    private Body activeBullet;
    /**
     * Sprites of the fired bullet, taken out of the level's bullet lists when firing; frame 1 is
     * drawn in flight and frame 2 once its ability is triggered.
     */
    private TextStyle bulletSprite;
    private TextStyle bulletZoomSprite;
    /**
     * Marker drawn at each trail point.
     */
    private TextStyle pointSprite;
    /**
     * World positions of the bullet sampled by recordFrame while it is undamaged; drawLevel draws
     * them as the trail.
     */
    private ContactList trailXs;
    private ContactList trailYs;

    /**
     * Board of the number game: numberGrid[column][row] holds values from 1 to the episode's
     * maximum, hiddenNumber is the value the player must count and targetCount is how often it
     * occurs.
     */
    private byte[][] numberGrid;
    private int hiddenNumber;
    private int targetCount;
    private Menu numberGame;
    private GridWidget numberBoard;
    private MenuItemWrapper numberHint;
    private Menu guessPanel;
    private MenuItemWrapper guessLabel;
    private ChoiceList guessList;
    private MenuItem guessDoneItem;

    /**
     * Dialog that asks whether to restart the level.
     */
    private OptionPanel exitDialog;
    /**
     * True while the restart dialog is open; updateExitDialog then feeds input to the dialog
     * instead of the game.
     */
    private boolean exitDialogShown;
    /**
     * Statistic or tip shown while the shot settles when the number game is off.
     */
    private Menu factMenu;
    private MenuItemWrapper factLabel;
    /**
     * Text panel shown before or instead of the intro and final movies.
     */
    private Menu moviePanel;
    private MenuItemWrapper movieLabel;

    /**
     * Reference to the game screen, used by the static methods.
     */
    private static LevelScreen instance;

    /**
     * Scratch space for drawNumber's digits; an int has at most 10 decimal digits, so 20 entries
     * are enough.
     */
    private static int[] digitBuffer = new int[20];

    /**
     * Timeline of the intro movie in milliseconds: hold, pan, hold. movieState is -1 while the
     * text panel shows, then 0, 1 and 2 for the three phases.
     */
    private static long movieStartHold = 3000L;
    private static long moviePanTime = 3000L;
    private static long movieEndHold = 3000L;
    private static long movieStartTime;
    private static int movieState;
    private static int movieWidth;
    private static int movieOffset;

    /**
     * Timeline of the final movie, in milliseconds, with the same phases as the intro but a 6
     * second pan.
     */
    private static long finalMovieStartHold = 3000L;
    private static long finalMoviePanTime = 6000L;
    private static long finalMovieEndHold = 3000L;
    private static long finalMovieStartTime;
    private static int finalMovieState;
    private static int finalMovieWidth;
    private static int finalMovieOffset;

    /**
     * Constructs a new LevelScreen instance.
     */
    public LevelScreen() {
        // Covers the whole screen.
        super(0, 0, Layout.screenWidth, Layout.screenHeight, 0);

        // Queue of medal text ids waiting to be shown, read back with ints(); clouds holds the
        // cloud sprites of the level background.
        pendingMedals = new ContactList((byte) 1, (byte) 3, 10);
        clouds = new ContactList((byte) 1, (byte) 5, 10);
        // Five episodes of eight levels each; every level has ten bought-item slots, of which only
        // the first two are used for bought cats.
        episodeLocked = new boolean[5];
        starsGrid = new byte[5][8];
        scoreGrid = new int[5][8];
        levelLocked = new boolean[5][8];
        boughtItems = new byte[5][8][10];
        hasExtraPoints = new boolean[5][8];
        hasBonusPoints = new boolean[5][8];

        // The physics listener is a lazily created singleton shared with any other user of
        // Physics.instance.
        if (Physics.instance == null) {
            Physics.instance = new Physics();
        }

        physics = Physics.instance;

        // Start below the -31 clamp so the first scrollTowardsStart still counts as a move.
        cameraX = 0;
        cameraY = -32;
        zoomed = false;
        // The camera first scrolls back to the catapult and follows the bullet during the flight.
        scrollToStart = true;
        followBullet = true;
        // Trail coordinate lists, read back with floats() in drawLevel.
        trailXs = new ContactList((byte) 3, (byte) 4, 100);
        trailYs = new ContactList((byte) 3, (byte) 4, 100);
        exitDialogShown = false;

        // Stored for the static methods handleButton and getSmallNumbers, which need a screen to
        // send commands to and read sprites from.
        LevelScreen.instance = this;
    }

    /**
     * Performs additional loading.
     */
    public final void initResources() {
        // The digits used by the number board; getSmallNumbers hands this sprite to other code.
        smallNumbersSprite = new TextStyle("numbers.bin/numbers.png/numbers4.act");

        // The restart dialog sends 24 (reload the level) or 25 (close the dialog) to onCommand.
        exitDialog = new OptionPanel(this);
        exitDialog.setMessage(new WrappedText(Strings.restartQuestion));
        exitDialog.setLeftOption(new WrappedText(Strings.yesText), 24);
        exitDialog.setRightOption(new WrappedText(Strings.noText), 25);
    }

    /**
     * Initializes the start values of internal properties of this screen.
     */
    public final void resetProgress() {
        // Every episode and level is locked and every star count cleared; the episode count comes
        // from starsGrid's length.
        for (int i = 0; i < starsGrid.length; i++) {
            episodeLocked[i] = true;
            for (int j = 0; j < starsGrid[i].length; j++) {
                starsGrid[i][j] = 0;
                levelLocked[i][j] = true;
            }
        }

        // Only the first episode and its first level are open on a new game.
        episodeLocked[0] = false;
        levelLocked[0][0] = false;

        for (int i = 0; i < boughtItems.length; i++) {
            for (int j = 0; j < boughtItems[i].length; j++) {
                for (int k = 0; k < boughtItems[i][j].length; k++) {
                    // -1 marks an empty item slot; the shop and the loading step both test for it.
                    boughtItems[i][j][k] = -1;
                }
            }
        }

        // Only the material counters are cleared here; scores, point upgrades, bonus count and
        // per-shot maxima keep their values.
        glassDestroyed = 0;
        woodDestroyed = 0;
        stoneDestroyed = 0;

        // Returns to the first episode and its selection screen.
        resetSelection();
    }

    /**
     * Resets the selection to the first episode.
     */
    public final void restart() {
        resetSelection();
    }

    /**
     * Sets the selection to the first episode and shows the episode selection.
     */
    private void resetSelection() {
        episodeIndex = 0;
        // State 11 is the episode selection that updateEpisodeSelection builds.
        super.setState(11);
    }

    /**
     * Method that is called when the user has made a selection on the screen.
     *
     * @param src the command source that sent the command
     * @param id  the command to execute
     */
    public final void onCommand(Object src, int id) {
        // Menus, dialogs and buttons all report here by id; unknown ids throw.
        switch (id) {
            case 1:
                // Command 1 closes the screen.
                closeRequested = true;
                break;

            case 3:
                // Commands 3, 4 and 8 switch to level selection, waiting to shoot and the shop.
                changeState(12);
                break;

            case 4:
                changeState(5);
                break;

            case 8:
                changeState(13);
                break;

            case 5: {
                // Command 5: the episode grid moved its selection; the label shows the stars
                // earned in that episode out of 24 (8 levels times 3 stars), e.g. "17 / 24 ".
                episodeIndex = ((EpisodeGrid) src).selected;
                int stars = 0;
                for (int j = 0; j < 8; j++) {
                    stars += starsGrid[episodeIndex][j];
                }
                String text = stars + " / " + 24 + " ";
                starCountLabel.label.setText(text);
                episodeLabel.setTextId(Strings.episodeNames.getInt(episodeIndex));
                episodeMenu.refresh();
                WrappedText title = new WrappedText(Fonts.font, Strings.episodeText);
                title.append(" " + (episodeIndex + 1));
                episodeMenu.setTitle(title);
                break;
            }

            // Command 6: an episode was chosen.
            case 6: {
                if (Layout.soundEnabled && !Audio.isBusy()) {
                    Fonts.sound.play(7, 1);
                }
                episodeIndex = ((EpisodeGrid) src).selected;
                // A locked episode first recounts the unlocks up to the chosen episode: a level
                // opens when the level before it in episode-major order has at least one star, the
                // carry crossing episode borders, and an episode opens when the running star total
                // reaches its entry in Strings.starsToUnlock. starsNeeded holds the shortfall of
                // the last episode that stayed locked; e.g. a target of 40 with 31 stars so far
                // gives 9.
                if (episodeLocked[episodeIndex]) {
                    int totalStars = 0;
                    byte prevStarCount = 0;
                    int starsNeeded = 0;
                    for (int i = 0; i < 5; i++) {
                        for (int j = 0; j < 8; j++) {
                            byte starCount = starsGrid[i][j];
                            totalStars += starCount;
                            if (prevStarCount > 0) {
                                levelLocked[i][j] = false;
                            }
                            prevStarCount = starCount;
                        }
                        if (totalStars >= Strings.starsToUnlock[i]) {
                            episodeLocked[i] = false;
                        } else {
                            starsNeeded = Strings.starsToUnlock[i] - totalStars;
                        }
                        if (i == episodeIndex) {
                            break;
                        }
                    }
                    // The shortfall and a trailing token are shown in the dialog, whose message
                    // gets the medals sheet as its icons; OK sends command 13.
                    String extraMsg = new WrappedText(Strings.starsMissingText).toString();
                    String message = extraMsg + starsNeeded + " &0";
                    episodeMenu.showMessage(message, Strings.okText, 13, -1, -1);
                    OptionPanel options = episodeMenu.getMessageDialog();
                    options.message.setIcons("medals.bin");
                    break;
                }
                changeState(12);
                break;
            }

            // Command 13 closes the episode message.
            case 13:
                episodeMenu.closeMessage();
                break;

            case 2:
                // Command 2 goes back to episode selection.
                changeState(11);
                break;

            case 7:
                if (Layout.soundEnabled && !Audio.isBusy()) {
                    Fonts.sound.play(7, 1);
                }
                // Command 7: a level was picked; a locked level is ignored, an open one goes
                // through state 17, which prepares the intro before loading.
                levelIndex = ((GridWidget) src).selectedIndex;
                if (!levelLocked[episodeIndex][levelIndex]) {
                    changeState(17);
                }
                break;

            // Command 14 unlocks the chosen level and picks it again through command 7.
            case 14:
                levelLocked[episodeIndex][levelIndex] = false;
                levelMenu.closeMessage();
                onCommand(levelPicker, 7);
                break;

            case 15:
                // Command 15 only closes the level message.
                levelMenu.closeMessage();
                break;

            case 9:
                // Command 9 opens the pause menu; command 10 reloads the level through state 4.
                changeState(14);
                break;

            case 10:
                changeState(4);
                break;

            // Command 11: the shop selection changed; the labels are set from the description and
            // price tables for the selected type.
            case 11: {
                selectedItem = ((BuyList) src).getSelectedType();
                short descriptionId = Strings.itemDescriptions.getShort(selectedItem);
                itemInfoLabel.setTextId(descriptionId);
                int cost = Strings.itemPrices.getInt(selectedItem);
                itemCostLabel.setTextId(cost);
                shopMenu.refresh();
                break;
            }

            // Command 12: buy the selected item.
            case 12: {
                selectedItem = buyList.getSelectedType();
                Strings.itemDescriptions.getShort(selectedItem);
                // Cats are added to the bullets of the level.
                boolean isCat = selectedItem == 11
                    || selectedItem == 12
                    || selectedItem == 13
                    || selectedItem == 14
                    || selectedItem == 15
                    || selectedItem == 16;
                // Bought cats go into the first free one of the first two slots of the current
                // level; -1 remains if both are taken.
                int slotIndex = -1;
                for (int i = 0; i < 2; i++) {
                    if (boughtItems[episodeIndex][levelIndex][i] == -1) {
                        slotIndex = i;
                        break;
                    }
                }
                // Both slots full: show a message whose OK (17) only closes it.
                if (isCat && slotIndex == -1) {
                    shopMenu.showMessage(Strings.slotsFullText, Strings.okText, 17, -1, -1);
                    break;
                }
                if (isCat) {
                    // The cat is stored in the level's slots, which loading step 0 of later loads
                    // adds to the bullets, and is also appended to the loaded level's bullet type,
                    // sprite and zoom sprite lists at index cursor, with cursor advanced by the
                    // caller.
                    boughtItems[episodeIndex][levelIndex][slotIndex] = selectedItem;
                    levelData.bulletTypes.insert(levelData.bulletTypes.cursor++, selectedItem);
                    levelData.bulletSprites.insert(levelData.bulletSprites.cursor++,
                        new TextStyle((String) Strings.itemSpriteFiles.get(selectedItem)));
                    levelData.bulletZoomSprites.insert(levelData.bulletZoomSprites.cursor++,
                        new TextStyle((String) Strings.itemZoomSpriteFiles.get(selectedItem)));
                } else if (selectedItem == 34) {
                    // Turn on the extra points.
                    hasExtraPoints[episodeIndex][levelIndex] = true;
                } else if (selectedItem == 35) {
                    // Turn on the bonus points.
                    hasBonusPoints[episodeIndex][levelIndex] = true;
                } else if (selectedItem == 44) {
                    // Type 44 asks for confirmation; yes sends 33, which empties the cat slots,
                    // and no sends 17.
                    shopMenu.showMessage(Strings.removeItemsQuestion, Strings.yesText, 33, Strings.noText, 17);
                    break;
                } else {
                    // Any other type is not sellable here.
                    throw new RuntimeException("Type " + selectedItem + " of buying item is not supported.");
                }
                // OK sends 8, which re-enters the shop so the list is rebuilt without point
                // upgrades that are now owned; the purchase is saved at once.
                shopMenu.showMessage(Strings.itemBoughtText, Strings.okText, 8, -1, -1);
                Midlet.saveGame();
                break;
            }

            case 17:
                shopMenu.closeMessage();
                break;

            // Command 33 empties both cat slots, saves, and reloads the level through command 10
            // so the loaded bullets match the slots again.
            case 33:
                for (int i = 0; i < 2; i++) {
                    boughtItems[episodeIndex][levelIndex][i] = -1;
                }
                Midlet.saveGame();
                onCommand(null, 10);
                break;

            // Command 18 reloads the level; 19 closes the number game message.
            case 18:
                changeState(4);
                break;

            case 19:
                numberGame.closeMessage();
                break;

            // Command 20 toggles the zoom; callers only send it when zoom is enabled.
            case 20:
                if (Layout.soundEnabled && !Audio.isBusy()) {
                    Fonts.sound.play(7, 1);
                }
                zoomed = !zoomed;
                break;

            // Command 21 dismisses the medal dialog and re-enters state 5, so the next queued
            // medal or the win and loss checks run again.
            case 21:
                medalPending = false;
                changeState(5);
                break;

            // Command 22: the guess was confirmed. List entry i shows the number i, so the
            // selected index is the guessed count.
            case 22: {
                boolean correct = false;
                try {
                    correct = targetCount == guessList.selectedIndex;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A right guess adds the episode's entry from Strings.guessBonuses to the level
                // score.
                if (correct) {
                    int points = Strings.guessBonuses.getInt(episodeIndex);
                    levelScore += points;
                }

                // A wrong guess appends the true count, e.g. ": 4".
                String msg = correct
                    ? new WrappedText(Strings.guessRightText).toString()
                    : new WrappedText(Strings.guessWrongText).toString() + ": " + targetCount;

                // OK sends 23, which starts the replay.
                guessPanel.showMessage(msg, Strings.okText, 23, -1, -1);
                break;
            }

            // Command 26 moves the guess down by one, stopping at 0.
            case 26: {
                int choiceIndex = 0;
                try {
                    choiceIndex = guessList.selectedIndex;
                } catch (Exception e) {
                    // Keep the first choice.
                }
                choiceIndex--;
                if (choiceIndex < 0) {
                    choiceIndex = 0;
                }
                guessList.selectedIndex = choiceIndex;
                guessPanel.refresh();
                break;
            }

            // Command 27 moves the guess up by one, stopping at the cell count; a 4 by 3 board
            // allows guesses 0 to 12, the 13 entries of the list.
            case 27: {
                int choiceIndex = 0;
                try {
                    choiceIndex = guessList.selectedIndex;
                } catch (Exception e) {
                    // Keep the first choice.
                }
                choiceIndex++;
                if (choiceIndex > numberGrid.length * numberGrid[0].length) {
                    choiceIndex = numberGrid.length * numberGrid[0].length;
                }
                guessList.selectedIndex = choiceIndex;
                guessPanel.refresh();
                break;
            }

            // Command 23 starts the replay of the shot.
            case 23:
                changeState(10);
                break;

            // Command 24, yes in the restart dialog, closes it and reloads the level.
            case 24:
                exitDialogShown = false;
                changeState(4);
                break;

            // Command 25, no in the restart dialog, only closes it.
            case 25:
                exitDialogShown = false;
                break;

            case 28:
                // The intro's OK loads the level; the outro's (state 20) shows the level's result.
                changeState(screenState == 20 ? 15 : 4);
                break;

            // Commands 29 and 30 close the text panel of the intro or final movie by starting its
            // timeline: phase 0 measured from now.
            case 29:
                movieStartTime = Fonts.time;
                movieState = 0;
                break;

            case 30:
                finalMovieStartTime = Fonts.time;
                finalMovieState = 0;
                break;

            // Command 31 sets Config.unlockFlag, saves, and opens the level selection with
            // autoStartLevel set, which updateLevelSelection consumes on entry by picking the
            // level through command 7.
            case 31:
                Config.unlockFlag = true;
                Midlet.saveGame();
                levelMenu.closeMessage();
                changeState(12);
                autoStartLevel = true;
                break;

            case 32:
                // Command 32 only closes the level message.
                levelMenu.closeMessage();
                break;

            case 16: {
                // Go to the next level.
                boolean nextEpisode = false;
                // Level 7 of an episode below 4 moves to level 0 of the next episode; after level
                // 7 of episode 4 the indexes stay on that level, e.g. 4/7 becomes 4/7 again.
                levelIndex++;
                if (levelIndex >= 8) {
                    if (episodeIndex < 4) {
                        levelIndex = 0;
                        episodeIndex++;
                        nextEpisode = true;
                    } else {
                        episodeIndex = 4;
                        levelIndex = 7;
                    }
                }
                // Within an episode the next level is started through level selection with
                // autoStartLevel; a new episode returns to the episode selection instead.
                if (!nextEpisode) {
                    changeState(12);
                    autoStartLevel = true;
                    break;
                }
                changeState(11);
                break;
            }

            default:
                throw new RuntimeException("CommandId " + id + " not supported.");
        }
    }

    /**
     * Updates the screen according to its state.
     */
    public final void update() {
        // Pending state changes are applied first, so stateEntered below is true for exactly the
        // update that enters a state.
        applyStateChange();

        // State 4 loads a level over several updates: entry queues resources, step 1 waits for
        // them, step 2 builds sprites, step 3 creates the world and ground, step 4 adds one object
        // per update, and step 5 starts play.
        if (screenState == 4) {
            // Load the level in steps.
            if (stateEntered) {
                // A new loading menu and progress bar are built for each load; the level data is
                // replaced entirely.
                System.gc();
                Input.clearKeys();
                scrollToStart = true;
                loadingMenu = new Menu(this, Fonts.font, Strings.loadingTitle, 0, false, false);
                loadingLabel = new MenuItemWrapper(new WrappedText(""), 0);
                progressBar = new ProgressBar(0, index);
                loadingMenu.add(loadingLabel);
                loadingMenu.add(progressBar);
                loadingMenu.refresh();
                loadingMenu.show();
                exitDialogShown = false;
                levelData = new LevelData();
                // Level files are named from the one-based indexes, e.g. episode 2 level 3 reads
                // "level_23.txt".
                levelData.load("level_" + (episodeIndex + 1) + (levelIndex + 1) + ".txt");
                levelData.selectedBullet = 0;
                // Cats bought for this level are appended to the bullet types read from the level
                // file.
                for (int i = 0; i < 2; i++) {
                    byte type = boughtItems[episodeIndex][levelIndex][i];
                    if (type != -1) {
                        levelData.bulletTypes.insert(levelData.bulletTypes.cursor++, type);
                    }
                }
                // The old background layer is released before the resource queue is rebuilt.
                if (cloudLayer != null) {
                    cloudLayer.release();
                }
                // Fonts.queue collects the files that step 1 loads; what is queued here must match
                // what step 2 creates, or the sprites there would lack their resources.
                Fonts.clearQueue();
                Fonts.queue(Strings.commonResources);
                Fonts.queue(getNumbersFile());
                Fonts.queue("catapult.bin");
                Fonts.queue("clouds.bin");
                Fonts.queue("explosion.bin");
                Fonts.queue("point.bin");
                if (Config.zoomEnabled) {
                    Fonts.queue("catapult_zoom.bin");
                    Fonts.queue("clouds_zoom.bin");
                    Fonts.queue("explosion_zoom.bin");
                }
                // Cat sheets are queued by episode: episode 0 queues cat1, episode 2 queues cat1
                // to cat3, episode 4 all five.
                if (episodeIndex >= 0) {
                    Fonts.queue("cat1.bin");
                    if (Config.zoomEnabled) {
                        Fonts.queue("cat1_zoom.bin");
                    }
                }
                if (episodeIndex > 0) {
                    Fonts.queue("cat2.bin");
                    if (Config.zoomEnabled) {
                        Fonts.queue("cat2_zoom.bin");
                    }
                }
                if (episodeIndex >= 2) {
                    Fonts.queue("cat3.bin");
                    if (Config.zoomEnabled) {
                        Fonts.queue("cat3_zoom.bin");
                    }
                }
                if (episodeIndex >= 3) {
                    Fonts.queue("cat4.bin");
                    if (Config.zoomEnabled) {
                        Fonts.queue("cat4_zoom.bin");
                    }
                }
                if (episodeIndex >= 4) {
                    Fonts.queue("cat5.bin");
                    if (Config.zoomEnabled) {
                        Fonts.queue("cat5_zoom.bin");
                    }
                }
                // The first level of each episode also needs the tutorial picture parts.
                if (levelIndex == 0) {
                    Fonts.queue("tutorial_helper.bin");
                    Fonts.queue("explosion.bin");
                    Fonts.queue("objects_wood.bin");
                    Fonts.queue("destruct_wood.bin");
                }
                // Types 31 to 33 are the bonus items, each with its own sheet.
                if (levelData.containsType((byte) 31)) {
                    Fonts.queue("bonus_sausage.bin");
                    if (Config.zoomEnabled) {
                        Fonts.queue("bonus_sausage_zoom.bin");
                    }
                }
                if (levelData.containsType((byte) 32)) {
                    Fonts.queue("bonus_cheese.bin");
                    if (Config.zoomEnabled) {
                        Fonts.queue("bonus_cheese_zoom.bin");
                    }
                }
                if (levelData.containsType((byte) 33)) {
                    Fonts.queue("bonus_milk.bin");
                    if (Config.zoomEnabled) {
                        Fonts.queue("bonus_milk_zoom.bin");
                    }
                }
                // Cat and bird sheets are also queued for every type the level file uses; type 16
                // shares cat1 and type 42 shares cat5, and type 14 also needs the claw sheet.
                if (levelData.containsType((byte) 11) || levelData.containsType((byte) 16)) {
                    Fonts.queue("cat1.bin");
                    if (Config.zoomEnabled) {
                        Fonts.queue("cat1_zoom.bin");
                    }
                }
                if (levelData.containsType((byte) 12)) {
                    Fonts.queue("cat2.bin");
                    if (Config.zoomEnabled) {
                        Fonts.queue("cat2_zoom.bin");
                    }
                }
                if (levelData.containsType((byte) 13)) {
                    Fonts.queue("cat3.bin");
                    if (Config.zoomEnabled) {
                        Fonts.queue("cat3_zoom.bin");
                    }
                }
                if (levelData.containsType((byte) 14)) {
                    Fonts.queue("cat4.bin");
                    Fonts.queue("claw.bin");
                    if (Config.zoomEnabled) {
                        Fonts.queue("cat4_zoom.bin");
                        Fonts.queue("claw_zoom.bin");
                    }
                }
                if (levelData.containsType((byte) 15) || levelData.containsType((byte) 42)) {
                    Fonts.queue("cat5.bin");
                    if (Config.zoomEnabled) {
                        Fonts.queue("cat5_zoom.bin");
                    }
                }
                if (levelData.containsType((byte) 21)) {
                    Fonts.queue("bird1.bin");
                    if (Config.zoomEnabled) {
                        Fonts.queue("bird1_zoom.bin");
                    }
                }
                if (levelData.containsType((byte) 22)) {
                    Fonts.queue("bird2.bin");
                    if (Config.zoomEnabled) {
                        Fonts.queue("bird2_zoom.bin");
                    }
                }
                if (levelData.containsType((byte) 23)) {
                    Fonts.queue("bird3.bin");
                    if (Config.zoomEnabled) {
                        Fonts.queue("bird3_zoom.bin");
                    }
                }
                if (levelData.containsType((byte) 24)) {
                    Fonts.queue("bird4.bin");
                    if (Config.zoomEnabled) {
                        Fonts.queue("bird4_zoom.bin");
                    }
                }
                // Materials 1, 2 and 3 need the glass, wood and stone object and destruction
                // sheets.
                if (levelData.containsMaterial((byte) 1)) {
                    Fonts.queue("objects_glass.bin");
                    Fonts.queue("destruct_glass.bin");
                    if (Config.zoomEnabled) {
                        Fonts.queue("objects_glass_zoom.bin");
                        Fonts.queue("destruct_glass_zoom.bin");
                    }
                }
                if (levelData.containsMaterial((byte) 2)) {
                    Fonts.queue("objects_wood.bin");
                    Fonts.queue("destruct_wood.bin");
                    if (Config.zoomEnabled) {
                        Fonts.queue("objects_wood_zoom.bin");
                        Fonts.queue("destruct_wood_zoom.bin");
                    }
                }
                if (levelData.containsMaterial((byte) 3)) {
                    Fonts.queue("objects_stone.bin");
                    Fonts.queue("destruct_stone.bin");
                    if (Config.zoomEnabled) {
                        Fonts.queue("objects_stone_zoom.bin");
                        Fonts.queue("destruct_stone_zoom.bin");
                    }
                }
                // The episode background image and, for episodes 0 and 3, the cloud sheet are
                // loaded only when backgrounds are on; the map object sheet is needed either way.
                if (Config.backgroundsEnabled) {
                    Fonts.queue((String) Strings.mapImageFiles.get(episodeIndex));
                    if (episodeIndex == 0) {
                        Fonts.queue("map1_cloud.bin");
                    } else if (episodeIndex == 3) {
                        Fonts.queue("map4_cloud.bin");
                    }
                }
                Fonts.queue((String) Strings.mapSpriteFiles.get(episodeIndex));
                if (Config.zoomEnabled) {
                    Fonts.queue((String) Strings.mapZoomSpriteFiles.get(episodeIndex));
                }
                // Step 1 starts at loadingProgress[0], 0 percent.
                loadingStep = 1;
                loadingLabel.setTextId(Strings.loadingResourcesText);
                progressBar.setValue(loadingProgress[loadingStep - 1]);
                loadingMenu.refresh();
            } else if (loadingStep == 1) {
                // Step 1 polls the queue; its 0 to 100 progress is mapped onto the 0 to 50 percent
                // span, e.g. 40 percent loaded shows 0 + 40 * 50 / 100 = 20.
                int progress = Fonts.loadProgress();
                loadingMenu.update();
                if (loadingMenu.isDone()) {
                    applyStateChange();
                }
                progressBar.setValue(loadingProgress[loadingStep - 1]
                    + progress * (loadingProgress[loadingStep] - loadingProgress[loadingStep - 1]) / 100);
                // Only a fully loaded queue moves on to building sprites.
                if (progress == 100) {
                    loadingStep = 2;
                    loadingLabel.setTextId(Strings.loadingSpritesText);
                    progressBar.setValue(loadingProgress[loadingStep - 1]);
                    loadingMenu.refresh();
                }
            } else if (loadingStep == 2) {
                // Step 2 builds the level's sprites from the loaded resources.
                levelData.prepare();
                // First levels show the tutorial overlay and load the extra sheets its picture
                // uses.
                if (levelIndex == 0) {
                    tutorialActive = true;
                    tutorialMenu = new Menu(this, Fonts.font, Strings.tutorialTitle, 0, false, false);
                    tutorialMenu.transparent = true;
                    tutorialHelper = new TextStyle("tutorial_helper.bin");
                    explosionSprite = new TextStyle("explosion.bin");
                    objectsWoodSprite = new TextStyle("objects_wood.bin");
                    destructWoodSprite = new TextStyle("destruct_wood.bin");
                }
                // The score digits come from the episode's own digit file.
                scoreNumbersSprite = new TextStyle(getNumbersFile());
                if (levelData.containsType((byte) 31)) {
                    sausageSprite = new Sprite(new TextStyle("bonus_sausage.bin"), 0, 1);
                    if (Config.zoomEnabled) {
                        sausageZoom = new Sprite(new TextStyle("bonus_sausage_zoom.bin"), 0, 1);
                    }
                }
                if (levelData.containsType((byte) 32)) {
                    cheeseSprite = new Sprite(new TextStyle("bonus_cheese.bin"), 0, 1);
                    if (Config.zoomEnabled) {
                        cheeseZoom = new Sprite(new TextStyle("bonus_cheese_zoom.bin"), 0, 1);
                    }
                }
                if (levelData.containsType((byte) 33)) {
                    milkSprite = new Sprite(new TextStyle("bonus_milk.bin"), 0, 1);
                    if (Config.zoomEnabled) {
                        milkZoom = new Sprite(new TextStyle("bonus_milk_zoom.bin"), 0, 1);
                    }
                }
                // Each cat, bird, bonus and material sprite is created only when the level data
                // uses it, matching the queue built on entry.
                if (levelData.containsType((byte) 11) || levelData.containsType((byte) 16)) {
                    catSprite1 = new Sprite(new TextStyle("cat1.bin"), 3, 10);
                    if (Config.zoomEnabled) {
                        catZoom1 = new Sprite(new TextStyle("cat1_zoom.bin"), 3, 1);
                    }
                }
                if (levelData.containsType((byte) 12)) {
                    catSprite2 = new Sprite(new TextStyle("cat2.bin"), 3, 10);
                    if (Config.zoomEnabled) {
                        catZoom2 = new Sprite(new TextStyle("cat2_zoom.bin"), 3, 1);
                    }
                }
                if (levelData.containsType((byte) 13)) {
                    catSprite3 = new Sprite(new TextStyle("cat3.bin"), 3, 10);
                    if (Config.zoomEnabled) {
                        catZoom3 = new Sprite(new TextStyle("cat3_zoom.bin"), 3, 1);
                    }
                }
                if (levelData.containsType((byte) 14)) {
                    catSprite4 = new Sprite(new TextStyle("cat4.bin"), 3, 10);
                    clawSprite = new Sprite(new TextStyle("claw.bin"), 0, 5);
                    if (Config.zoomEnabled) {
                        catZoom4 = new Sprite(new TextStyle("cat4_zoom.bin"), 3, 1);
                        clawZoom = new Sprite(new TextStyle("claw_zoom.bin"), 0, 5);
                    }
                }
                if (levelData.containsType((byte) 15) || levelData.containsType((byte) 42)) {
                    catSprite5 = new Sprite(new TextStyle("cat5.bin"), 3, 10);
                    catSpriteAlt5 = new Sprite(new TextStyle("cat5.bin"), 15, 1);
                    if (Config.zoomEnabled) {
                        catZoom5 = new Sprite(new TextStyle("cat5_zoom.bin"), 3, 1);
                        catZoomAlt5 = new Sprite(new TextStyle("cat5_zoom.bin"), 4, 1);
                    }
                }
                if (levelData.containsType((byte) 21)) {
                    birdSprite1 = new Sprite(new TextStyle("bird1.bin"), 0, 10, 10, 20, 0.0F);
                    if (Config.zoomEnabled) {
                        birdZoom1 = new Sprite(new TextStyle("bird1_zoom.bin"), 0, 1);
                    }
                }
                if (levelData.containsType((byte) 22)) {
                    birdSprite2 = new Sprite(new TextStyle("bird2.bin"), 0, 10, 10, 20, 0.0F);
                    if (Config.zoomEnabled) {
                        birdZoom2 = new Sprite(new TextStyle("bird2_zoom.bin"), 0, 1);
                    }
                }
                if (levelData.containsType((byte) 23)) {
                    birdSprite3 = new Sprite(new TextStyle("bird3.bin"), 0, 10, 10, 20, 0.0F);
                    if (Config.zoomEnabled) {
                        birdZoom3 = new Sprite(new TextStyle("bird3_zoom.bin"), 0, 1);
                    }
                }
                if (levelData.containsType((byte) 24)) {
                    birdSprite4 = new Sprite(new TextStyle("bird4.bin"), 0, 10, 10, 20, 0.0F);
                    if (Config.zoomEnabled) {
                        birdZoom4 = new Sprite(new TextStyle("bird4_zoom.bin"), 0, 1);
                    }
                }
                if (levelData.containsMaterial((byte) 1)) {
                    glassSpriteLeft = new Sprite(new TextStyle("objects_glass.bin"), 0, 15, 50, 100, 0.0F);
                    glassSpriteMid = new Sprite(new TextStyle("objects_glass.bin"), 15, 10, 65, 115, 0.0F);
                    glassSpriteRight = new Sprite(new TextStyle("objects_glass.bin"), 25, 10, 75, 125, 0.0F);
                    glassSpriteFar = new Sprite(new TextStyle("objects_glass.bin"), 35, 10, 85, 135, 0.0F);
                    glassSpriteEdge = new Sprite(new TextStyle("objects_glass.bin"), 45, 5, 95, 145, 0.0F);
                    if (Config.zoomEnabled) {
                        glassZoomLeft = new Sprite(new TextStyle("objects_glass_zoom.bin"), 0, 9, 29, 58, 0.0F);
                        glassZoomMid = new Sprite(new TextStyle("objects_glass_zoom.bin"), 9, 5, 38, 67, 0.0F);
                        glassZoomRight = new Sprite(new TextStyle("objects_glass_zoom.bin"), 14, 5, 43, 72, 0.0F);
                        glassZoomFar = new Sprite(new TextStyle("objects_glass_zoom.bin"), 19, 5, 48, 77,
                            -1.5707964F);
                        glassZoomEdge = new Sprite(new TextStyle("objects_glass_zoom.bin"), 24, 5, 53, 82, 0.0F);
                    }
                }
                if (levelData.containsMaterial((byte) 2)) {
                    woodSpriteLeft = new Sprite(new TextStyle("objects_wood.bin"), 0, 15, 50, 100, 0.0F);
                    woodSpriteMid = new Sprite(new TextStyle("objects_wood.bin"), 15, 10, 65, 115, 0.0F);
                    woodSpriteRight = new Sprite(new TextStyle("objects_wood.bin"), 25, 10, 75, 125, 0.0F);
                    woodSpriteFar = new Sprite(new TextStyle("objects_wood.bin"), 35, 10, 85, 135, 0.0F);
                    woodSpriteEdge = new Sprite(new TextStyle("objects_wood.bin"), 45, 5, 95, 145, 0.0F);
                    if (Config.zoomEnabled) {
                        woodZoomLeft = new Sprite(new TextStyle("objects_wood_zoom.bin"), 0, 9, 29, 58, 0.0F);
                        woodZoomMid = new Sprite(new TextStyle("objects_wood_zoom.bin"), 9, 5, 38, 67, 0.0F);
                        woodZoomRight = new Sprite(new TextStyle("objects_wood_zoom.bin"), 14, 5, 43, 72, 0.0F);
                        woodZoomFar = new Sprite(new TextStyle("objects_wood_zoom.bin"), 19, 5, 48, 77,
                            -1.5707964F);
                        woodZoomEdge = new Sprite(new TextStyle("objects_wood_zoom.bin"), 24, 5, 53, 82, 0.0F);
                    }
                }
                if (levelData.containsMaterial((byte) 3)) {
                    stoneSpriteLeft = new Sprite(new TextStyle("objects_stone.bin"), 0, 15, 50, 100, 0.0F);
                    stoneSpriteMid = new Sprite(new TextStyle("objects_stone.bin"), 15, 10, 65, 115, 0.0F);
                    stoneSpriteRight = new Sprite(new TextStyle("objects_stone.bin"), 25, 10, 75, 125, 0.0F);
                    stoneSpriteFar = new Sprite(new TextStyle("objects_stone.bin"), 35, 10, 85, 135, 0.0F);
                    stoneSpriteEdge = new Sprite(new TextStyle("objects_stone.bin"), 45, 5, 95, 145, 0.0F);
                    if (Config.zoomEnabled) {
                        stoneZoomLeft = new Sprite(new TextStyle("objects_stone_zoom.bin"), 0, 9, 29, 58, 0.0F);
                        stoneZoomMid = new Sprite(new TextStyle("objects_stone_zoom.bin"), 9, 5, 38, 67, 0.0F);
                        stoneZoomRight = new Sprite(new TextStyle("objects_stone_zoom.bin"), 14, 5, 43, 72, 0.0F);
                        stoneZoomFar = new Sprite(new TextStyle("objects_stone_zoom.bin"), 19, 5, 48, 77,
                            -1.5707964F);
                        stoneZoomEdge = new Sprite(new TextStyle("objects_stone_zoom.bin"), 24, 5, 53, 82, 0.0F);
                    }
                }
                // Frames 1 to 4 of the episode's map sheet become the static pieces drawn for
                // types 5 to 8.
                String mapSpriteFile = (String) Strings.mapSpriteFiles.get(episodeIndex);
                mapSprite1 = new Sprite(new TextStyle(mapSpriteFile), 1, 1);
                mapSprite2 = new Sprite(new TextStyle(mapSpriteFile), 2, 1);
                mapSprite3 = new Sprite(new TextStyle(mapSpriteFile), 3, 1);
                mapSprite4 = new Sprite(new TextStyle(mapSpriteFile), 4, 1);
                if (Config.zoomEnabled) {
                    String mapZoomFile = (String) Strings.mapZoomSpriteFiles.get(episodeIndex);
                    mapZoom1 = new Sprite(new TextStyle(mapZoomFile), 1, 1);
                    mapZoom2 = new Sprite(new TextStyle(mapZoomFile), 2, 1);
                    mapZoom3 = new Sprite(new TextStyle(mapZoomFile), 3, 1);
                    mapZoom4 = new Sprite(new TextStyle(mapZoomFile), 4, 1);
                }
                // The background layer is created once and reconfigured per level; it uses 42
                // instead of 32 for its second size argument on 640 and 352 pixel wide screens.
                if (Config.backgroundsEnabled) {
                    String mapFile = (String) Strings.mapFiles.get(episodeIndex);
                    String mapImageFile = (String) Strings.mapImageFiles.get(episodeIndex);
                    int screenWidth = Layout.screenWidth;
                    if (cloudLayer == null) {
                        cloudLayer = new CloudLayer(32, screenWidth != 640 && screenWidth != 352 ? 32 : 42, 0, 0,
                            Layout.screenWidth, Layout.screenHeight, (byte) 0);
                    }
                    cloudLayer.configure(32, screenWidth != 640 && screenWidth != 352 ? 32 : 42, 0, 0,
                        Layout.screenWidth, Layout.screenHeight);
                    cloudLayer.load(mapFile, (Image) Fonts.getResource(mapImageFile), null,
                        Strings.mapTileInfo[0], Strings.mapTileInfo[1]);
                    // Clouds exist only for episodes 0 and 3 and are rebuilt on every load.
                    clouds.clear();
                    if (episodeIndex == 0) {
                        mapCloudSprite1 = new TextStyle("map1_cloud.bin");
                        int cloudWidth = mapCloudSprite1.frameWidth(0);
                        // The first cloud starts at a random x between -cloudWidth and cloudWidth,
                        // since the remainder of a negative int is negative; each next one follows
                        // 2.0 to 2.749 cloud widths later, e.g. a width of 80 and a draw of 300
                        // gives a step of 80 * 2300 / 1000 = 184.
                        for (int x = Fonts.random.nextInt() % cloudWidth; x < levelData.width; x += cloudWidth
                            * (2000 + (Fonts.random.nextInt() >>> 1) % 750) / 1000) {
                            TextStyle cloud = new TextStyle("map1_cloud.bin");
                            cloud.frame = 0;
                            // Each cloud randomly gets transform 0 or 2, and a height from the
                            // first bound up to but not including the second, e.g. bounds 20 and
                            // 60 give 20 to 59.
                            cloud.transform = (Fonts.random.nextInt() >>> 1) % 2 == 0 ? (byte) 0 : (byte) 2;
                            cloud.x = x;
                            cloud.y = Background.cloudHeights1[0]
                                + (Fonts.random.nextInt() >>> 1)
                                % (Background.cloudHeights1[1] - Background.cloudHeights1[0]);
                            clouds.insert(clouds.cursor++, cloud);
                        }
                    } else if (episodeIndex == 3) {
                        mapCloudSprite4 = new TextStyle("map4_cloud.bin");
                        int cloudWidth = mapCloudSprite4.frameWidth(0);
                        for (int x = Fonts.random.nextInt() % cloudWidth; x < levelData.width; x += cloudWidth
                            * (2000 + (Fonts.random.nextInt() >>> 1) % 750) / 1000) {
                            TextStyle cloud = new TextStyle("map4_cloud.bin");
                            cloud.frame = 0;
                            cloud.transform = (Fonts.random.nextInt() >>> 1) % 2 == 0 ? (byte) 0 : (byte) 2;
                            cloud.x = x;
                            cloud.y = Background.cloudHeights4[0]
                                + (Fonts.random.nextInt() >>> 1)
                                % (Background.cloudHeights4[1] - Background.cloudHeights4[0]);
                            clouds.insert(clouds.cursor++, cloud);
                        }
                    }
                }
                // The catapult and trail point sprites are shared by every level.
                catapultBaseSprite = new TextStyle("catapult.bin");
                if (Config.zoomEnabled) {
                    catapultZoomSprite = new TextStyle("catapult_zoom.bin");
                }
                pointSprite = new TextStyle("point.bin");
                // A fresh recording, empty trail, zero score and a camera at the origin start
                // every attempt.
                statsSnapshot = new BodyState();
                trailXs.clear();
                trailYs.clear();
                levelScore = 0;
                cameraX = 0;
                cameraY = 0;
                // Step 3 shows 80 percent.
                loadingStep = 3;
                loadingLabel.setTextId(Strings.creatingWorldText);
                progressBar.setValue(loadingProgress[loadingStep - 1]);
                loadingMenu.refresh();
            } else if (loadingStep == 3) {
                // Step 3: the world spans the level in units of 100 pixels, e.g. a level 2000
                // pixels wide gives an upper x of 20.0; the lower y of -0.32 leaves room for the
                // ground.
                if (worldBounds == null) {
                    worldBounds = new WorldConfig();
                }
                worldBounds.lowerX = 0.0F;
                worldBounds.lowerY = -0.32F;
                worldBounds.upperX = levelData.width / 100.0F;
                worldBounds.upperY = levelData.height / 100.0F;
                if (world == null) {
                    world = new World();
                }
                // The world and its listeners are reused; the contact listener is cleared before
                // being attached again.
                world.init(worldBounds, 0.0F, -1.0F, true);
                physics.reset();
                world.setContactListener(physics);
                // The collision handler is a lazily created singleton.
                if (BodyResetter.INSTANCE == null) {
                    BodyResetter.INSTANCE = new BodyResetter();
                }
                world.setCollisionHandler(BodyResetter.INSTANCE);

                // The ground.
                Polygon ground = new Polygon();
                // The ground is a box across the whole level width placed at y -0.32 with high
                // friction; type -1 makes getSprite return null so it is never drawn as a body.
                ground.setAsBox(levelData.width / 100.0F, 0.32F);
                ground.friction = 10.0F;
                BodyDef groundDef = new BodyDef();
                groundDef.x = 0.0F;
                groundDef.y = -0.32F;
                Body groundBody = world.createBody(groundDef);
                groundBody.type = -1;
                groundBody.material = 0;
                groundBody.addShape(ground);
                // Step 4 starts with no objects created and shows 85 percent.
                loadedObjectCount = 0;
                loadingStep = 4;
                loadingLabel.setTextId(Strings.creatingObjectsText);
                progressBar.setValue(loadingProgress[loadingStep - 1]);
                loadingMenu.refresh();
            } else if (loadingStep == 4) {
                // One object per update: positions are converted from pixels to world units and
                // angles from degrees to radians.
                if (loadedObjectCount < levelData.objectTypes.length) {
                    createBody(levelData.objectXs[loadedObjectCount] / 100.0F,
                        levelData.objectYs[loadedObjectCount] / 100.0F,
                        levelData.objectAngles[loadedObjectCount] * 0.017453292F,
                        levelData.objectTypes[loadedObjectCount],
                        levelData.objectMaterials[loadedObjectCount]);
                    loadedObjectCount++;
                    // Progress inside step 4 runs from 85 to 100 percent; with 10 objects, after
                    // the third it is 85 + 100 * 3 / 10 * 15 / 100 = 89.
                    progressBar.setValue(loadingProgress[loadingStep - 1]
                        + 100 * loadedObjectCount / levelData.objectTypes.length
                        * (loadingProgress[loadingStep] - loadingProgress[loadingStep - 1]) / 100);
                    loadingMenu.refresh();
                } else {
                    // Step 5 starts play through state 5 on the next update.
                    loadingStep = 5;
                }
            } else if (loadingStep == 5) {
                changeState(5);
            }
        } else if (screenState == 5) {
            // Waiting for the player to aim.
            if (stateEntered) {
                // On entry to state 5 the music stops, the aim resets and the first bullet is
                // shown on the band with frame 3.
                System.gc();
                if (Layout.musicEnabled) {
                    Fonts.sound.stop();
                }
                aimAngle = 0.0F;
                levelData.selectedBullet = 0;
                if (levelData.selectedBullet >= 0
                    && levelData.selectedBullet < levelData.bulletSprites.cursor) {
                    TextStyle bullet = (TextStyle) levelData.bulletSprites.objects()[levelData.selectedBullet];
                    bullet.resetAnimation();
                    bullet.frame = 3;
                }
                // At most one queued medal is shown per entry; its OK (command 21) re-enters state
                // 5 so the rest follow one after another before the win and loss checks.
                checkAchievements();
                if (pendingMedals.cursor > 0) {
                    int medalText = pendingMedals.ints()[0];
                    pendingMedals.remove(0);
                    medalDialog = new OptionPanel(this);
                    WrappedText text = new WrappedText(Fonts.font, medalText);
                    // Medal texts between the all-stars text and the stone text get the medals
                    // sheet as icons.
                    if (medalText >= Strings.medalAllStarsText && medalText <= Strings.medalStoneText) {
                        text.setIcons("medals.bin");
                    }
                    medalDialog.setMessage(text);
                    medalDialog.setLeftOption(new WrappedText(Fonts.font, Strings.okText), 21);
                    medalPending = true;
                    return;
                }
                // With no birds left the unused bullets are scored (state 16); with no bullets and
                // birds left the result screen follows.
                if (allBirdsDestroyed()) {
                    changeState(16);
                } else if (isLevelLost()) {
                    changeState(15);
                }
            }
            if (!medalPending) {
                // While the tutorial shows, any key or pointer state 2 dismisses it and consumes
                // that input, so the same touch does not also aim or press a button.
                if (tutorialActive) {
                    if (Input.keyPressed || Input.pointerState == 2) {
                        Input.clearKeys();
                        Input.pointerState = 0;
                        tutorialActive = false;
                        return;
                    }
                    tutorialMenu.update();
                    if (tutorialMenu.isDone()) {
                        applyStateChange();
                    }
                }
                // A bullet from an earlier shot is no longer tracked while waiting.
                if (activeBullet != null) {
                    activeBullet = null;
                }
                // On touch screens frame 71 in the bottom right corner opens the pause menu (9)
                // and frame 72 at the top right toggles zoom (20); other devices get frame 65 for
                // the pause menu.
                if (Layout.touchScreen) {
                    handleButton(Fonts.buttons[index], 71, Layout.screenWidth, Layout.screenHeight, 9);
                    if (Config.zoomEnabled) {
                        handleButton(Fonts.buttons[index], 72, Layout.screenWidth - 1, 0, 20);
                    }
                } else {
                    handleButton(Fonts.buttons[index], 65, Layout.screenWidth, Layout.screenHeight, 9);
                }
                // Until the camera has reached the start, input is not used to move it.
                if (scrollToStart) {
                    scrollTowardsStart();
                } else {
                    moveCamera(true, true, true);
                }
                // The 0 key toggles zoom when zoom is enabled.
                if (Config.zoomEnabled && Input.keyPressed && Input.keyCode == Canvas.KEY_NUM0) {
                    Input.clearKeys();
                    onCommand(null, 20);
                }
                // The action key starts aiming; the menu key opens the pause menu.
                if (Input.actionPressed) {
                    Input.clearKeys();
                    changeState(6);
                }
                if (Input.menuPressed) {
                    Input.clearKeys();
                    onCommand(null, 9);
                }
                return;
            }
            // While a medal is pending only its dialog receives input.
            medalDialog.update();
            if (medalDialog.isDone()) {
                applyStateChange();
            }
        } else if (screenState == 6) {
            updateAiming();
        } else if (screenState == 7) {
            updateFlight();
        } else if (screenState == 8) {
            updateSettling();
        } else if (screenState == 9) {
            updateLevelEnd();
        } else if (screenState == 10) {
            // Replay of the shot.
            if (stateEntered) {
                float endTime = statsSnapshot.endTime;
                if (statsSnapshot.triggerTime > 0.0F) {
                    endTime = Math.min(endTime, statsSnapshot.triggerTime);
                }
                float skipped = (endTime - 1.0F) * 1000.0F;
                if (skipped < 0.0F) {
                    skipped = 0.0F;
                }
                statsSnapshot.startTime = Fonts.time - (int) skipped;
            }
            // The restart dialog can be opened during the replay; a pointer state 2 inside button
            // frame 52 at the bottom left also opens it.
            updateExitDialog();
            if (Input.pointerState == 2) {
                Input.pointerState = 0;
                Fonts.buttons[index].transform = 0;
                Fonts.buttons[index].frame = 52;
                Fonts.buttons[index].x = 0;
                Fonts.buttons[index].y = Layout.screenHeight;
                if (Fonts.buttons[index].contains(Fonts.buttons[index].x, Fonts.buttons[index].y,
                    Input.pointerX, Input.pointerY)) {
                    exitDialogShown = true;
                }
            }
            // The player may scroll during the replay; paint overrides the camera while the bullet
            // of the frame is known and followBullet is set.
            moveCamera(true, true, false);
        } else if (screenState == 11) {
            updateEpisodeSelection();
        } else if (screenState == 12) {
            updateLevelSelection();
        } else if (screenState == 13) {
            updateShop();
        } else if (screenState == 14) {
            // Pause menu.
            if (stateEntered) {
                ingameMenu = new Menu(this, Fonts.font, Strings.pauseTitle, 0, false, false);
                ingameMenu.setBackCommand(Strings.backText, 4);
                retryItem = new MenuItem(new WrappedText(Strings.retryText), new WrappedText(Strings.selectText),
                    10, index);
                levelsItem = new MenuItem(new WrappedText(Strings.levelsText), new WrappedText(Strings.selectText),
                    3, index);
                quitItem = new MenuItem(new WrappedText(Strings.quitText), new WrappedText(Strings.selectText),
                    1, index);
                ingameMenu.add(retryItem);
                ingameMenu.add(levelsItem);
                ingameMenu.add(quitItem);
                // The shop is reached from the pause menu.
                ingameMenu.add(new MenuItem(new WrappedText(Strings.shopTitle), new WrappedText(Strings.selectText),
                    8, index));
                ingameMenu.refresh();
            }
            ingameMenu.update();
            if (ingameMenu.isDone()) {
                applyStateChange();
            }
        } else if (screenState == 15) {
            // Result of the level.
            if (stateEntered) {
                // The title says lost when no bullets are left and birds remain.
                int title = isLevelLost() ? Strings.levelLostTitle : Strings.levelWonTitle;
                resultMenu = new Menu(this, Fonts.font, title, 0, false, false);
                // Stars come from the score thresholds first and only then from the birds, e.g.
                // with thresholds 20000 and 30000 a score of 25000 gives 2 stars, and a lower
                // score with every bird gone gives 1.
                int stars;
                if (levelScore >= levelData.threeStarScore) {
                    stars = 3;
                } else if (levelScore >= levelData.twoStarScore) {
                    stars = 2;
                } else if (allBirdsDestroyed()) {
                    stars = 1;
                } else {
                    stars = 0;
                }
                // The best stars and score are kept and saved before the menu is built.
                updateProgress(stars);
                starRating = new StarRating(stars);
                scoreItem = new ScoreItem(levelScore);
                resultRetryItem = new MenuItem(new WrappedText(Strings.retryText),
                    new WrappedText(Strings.selectText), 10, index);
                resultNextItem = new MenuItem(new WrappedText(Strings.nextLevelText),
                    new WrappedText(Strings.selectText), 16, index);
                resultLevelsItem = new MenuItem(new WrappedText(Strings.levelsText),
                    new WrappedText(Strings.selectText), 3, index);
                resultMenu.add(starRating);
                resultMenu.add(scoreItem);
                resultMenu.add(resultRetryItem);
                resultMenu.add(resultNextItem);
                resultMenu.add(resultLevelsItem);
                // Entry 3 of the menu is "next level", entry 2 "retry"; a level with stars
                // preselects the next one.
                resultMenu.setSelectedIndex(stars > 0 ? 3 : 2);
                resultMenu.refresh();
                // Sound 4 plays on earned stars, sound 3 otherwise.
                if (Layout.soundEnabled) {
                    if (stars > 0) {
                        Fonts.sound.play(4, 1);
                    } else {
                        Fonts.sound.play(3, 1);
                    }
                }
            }
            resultMenu.update();
            if (resultMenu.isDone()) {
                applyStateChange();
            }
        } else if (screenState == 16) {
            updateRemainingBullets();
        } else if (screenState == 17) {
            // Prepares the intro movie.
            if (!stateEntered) {
                if (Fonts.loadProgress() == 100) {
                    int screenWidth = Layout.screenWidth;
                    if (cloudLayer == null) {
                        cloudLayer = new CloudLayer(screenWidth != 640 && screenWidth != 352 ? 32 : 42, 32, 0, 0,
                            Layout.screenWidth, Layout.screenHeight, (byte) 0);
                    }
                    cloudLayer.configure(screenWidth != 640 && screenWidth != 352 ? 32 : 42, 32, 0, 0,
                        Layout.screenWidth, Layout.screenHeight);
                    cloudLayer.load("movie_map.map", (Image) Fonts.getResource("movie_map.png"), null,
                        Strings.movieMapTileInfo[0], Strings.movieMapTileInfo[1]);
                    movieSprite = new TextStyle("movie_objects.bin");
                    changeState(18);
                }
                return;
            }
            // The intro exists only for the first level of the first episode, when movies are
            // enabled.
            if (Config.moviesEnabled && episodeIndex == 0 && levelIndex == 0) {
                moviePanel = new Menu(this, Fonts.font, Strings.introTitle, index);
                movieLabel = new MenuItemWrapper(new WrappedText(Strings.introText), 1);
                moviePanel.add(movieLabel);
                moviePanel.refresh();
                // Movie resources are queued only when backgrounds are on as well; otherwise the
                // panel alone is shown in state 18.
                if (Config.moviesEnabled && Config.backgroundsEnabled) {
                    if (cloudLayer != null) {
                        cloudLayer.release();
                    }
                    Fonts.clearQueue();
                    Fonts.queue(Strings.commonResources);
                    Fonts.queue("movie_objects.bin");
                    Fonts.queue("movie_map.png");
                }
            } else {
                changeState(4);
            }
        } else if (screenState == 18) {
            // Intro movie.
            if (stateEntered && Config.moviesEnabled && Config.backgroundsEnabled) {
                movieStartTime = Fonts.time;
                movieState = -1;
                movieWidth = movieSprite.frameWidth(0);
                movieOffset = 0;
            }
            if (Config.moviesEnabled && Config.backgroundsEnabled) {
                if (movieState == -1) {
                    // Within this branch the command is 29, so OK starts the movie timeline
                    // instead of loading.
                    int command = Config.moviesEnabled && Config.backgroundsEnabled ? 29 : 28;
                    if (Input.menuPressed) {
                        Input.clearKeys();
                        onCommand(null, command);
                    }
                    handleButton(Fonts.buttons[index], 53,
                        Layout.screenWidth - Fonts.buttons[index].frameWidth(53), Layout.screenHeight, command);
                    moviePanel.update();
                    if (moviePanel.isDone()) {
                        applyStateChange();
                    }
                    return;
                }
                if (movieState == 0) {
                    // The movie holds for movieStartHold, pans for moviePanTime, then holds for
                    // movieEndHold before the level loads.
                    if (Fonts.time - movieStartTime > movieStartHold) {
                        movieStartTime = Fonts.time;
                        movieState = 1;
                        return;
                    }
                } else if (movieState == 1) {
                    // The pan offset grows linearly from 0 to movieWidth - screenWidth over
                    // moviePanTime; e.g. a 1000 wide sprite on a 240 screen halfway through gives
                    // 380.
                    movieOffset = (int) ((movieWidth - Layout.screenWidth) * (Fonts.time - movieStartTime)
                        / moviePanTime);
                    // When the pan ends the movie holds on the last frame.
                    if (Fonts.time - movieStartTime > moviePanTime) {
                        movieStartTime = Fonts.time;
                        movieState = 2;
                        return;
                    }
                } else if (movieState == 2 && Fonts.time - movieStartTime > movieEndHold) {
                    // After the end hold the level loads.
                    changeState(4);
                    return;
                }
            } else {
                // Without the movie the panel's OK sends 28, which loads the level because the
                // state is not 20.
                int command = Config.moviesEnabled && Config.backgroundsEnabled ? 29 : 28;
                if (Input.menuPressed) {
                    Input.clearKeys();
                    onCommand(null, command);
                }
                handleButton(Fonts.buttons[index], 53,
                    Layout.screenWidth - Fonts.buttons[index].frameWidth(53), Layout.screenHeight,
                    Config.moviesEnabled && Config.backgroundsEnabled ? 29 : 28);
                moviePanel.update();
                if (moviePanel.isDone()) {
                    applyStateChange();
                }
            }
        } else if (screenState == 19) {
            // Prepares the final movie.
            if (!stateEntered) {
                if (Fonts.loadProgress() == 100) {
                    int screenWidth = Layout.screenWidth;
                    if (cloudLayer == null) {
                        cloudLayer = new CloudLayer(screenWidth != 640 && screenWidth != 352 ? 32 : 42, 32, 0, 0,
                            Layout.screenWidth, Layout.screenHeight, (byte) 0);
                    }
                    cloudLayer.configure(screenWidth != 640 && screenWidth != 352 ? 32 : 42, 32, 0, 0,
                        Layout.screenWidth, Layout.screenHeight);
                    cloudLayer.load("movie_map.map", (Image) Fonts.getResource("movie_map.png"), null,
                        Strings.movieMapTileInfo[0], Strings.movieMapTileInfo[1]);
                    movieSprite = new TextStyle("movie_objects.bin");
                    movieFinalSprite = new TextStyle("movie_final_objects.bin");
                    changeState(20);
                }
                return;
            }
            moviePanel = new Menu(this, Fonts.font, -1, index);
            movieLabel = new MenuItemWrapper(new WrappedText(Strings.outroText), 1);
            moviePanel.add(movieLabel);
            moviePanel.refresh();
            if (Config.moviesEnabled && Config.backgroundsEnabled) {
                if (cloudLayer != null) {
                    cloudLayer.release();
                }
                Fonts.clearQueue();
                Fonts.queue(Strings.commonResources);
                Fonts.queue("movie_objects.bin");
                Fonts.queue("movie_final_objects.bin");
                Fonts.queue("movie_map.png");
            }
        } else if (screenState == 20) {
            // Final movie.
            if (stateEntered && Config.moviesEnabled && Config.backgroundsEnabled) {
                finalMovieStartTime = Fonts.time;
                finalMovieState = -1;
                finalMovieWidth = movieFinalSprite.frameWidth(0);
                finalMovieOffset = 0;
            }
            if (Config.moviesEnabled && Config.backgroundsEnabled) {
                if (finalMovieState == -1) {
                    int command = Config.moviesEnabled && Config.backgroundsEnabled ? 30 : 28;
                    if (Input.menuPressed) {
                        Input.clearKeys();
                        onCommand(null, command);
                    }
                    handleButton(Fonts.buttons[index], 53,
                        Layout.screenWidth - Fonts.buttons[index].frameWidth(53), Layout.screenHeight, command);
                    moviePanel.update();
                    if (moviePanel.isDone()) {
                        applyStateChange();
                    }
                    return;
                }
                if (finalMovieState == 0) {
                    if (Fonts.time - finalMovieStartTime > finalMovieStartHold) {
                        finalMovieStartTime = Fonts.time;
                        finalMovieState = 1;
                        return;
                    }
                } else if (finalMovieState == 1) {
                    // The pan grows linearly over 6 s, e.g. a 1240 pixel frame on a 240 pixel
                    // screen after 3 s gives (1240 - 240) * 3000 / 6000 = 500.
                    finalMovieOffset = (int) ((finalMovieWidth - Layout.screenWidth) * (Fonts.time - finalMovieStartTime)
                        / finalMoviePanTime);
                    if (Fonts.time - finalMovieStartTime > finalMoviePanTime) {
                        finalMovieStartTime = Fonts.time;
                        finalMovieState = 2;
                        return;
                    }
                } else if (finalMovieState == 2 && Fonts.time - finalMovieStartTime > finalMovieEndHold) {
                    // After the end hold the level's result is shown.
                    changeState(15);
                    return;
                }
            } else {
                // Without the movie the panel's OK sends 28, which shows the result because the
                // state is 20.
                int command = Config.moviesEnabled && Config.backgroundsEnabled ? 30 : 28;
                if (Input.menuPressed) {
                    Input.clearKeys();
                    onCommand(null, command);
                }
                handleButton(Fonts.buttons[index], 53,
                    Layout.screenWidth - Fonts.buttons[index].frameWidth(53), Layout.screenHeight,
                    Config.moviesEnabled && Config.backgroundsEnabled ? 30 : 28);
                moviePanel.update();
                if (moviePanel.isDone()) {
                    applyStateChange();
                }
            }
        }
    }

    /**
     * Awards the medals whose conditions are met.
     */
    private void checkAchievements() {
        // Each medal is granted only once: its flag is set and its text queued for state 5. Medal
        // 0 needs all 120 stars, 3 in each of the 40 levels.
        if (!Achievements.isUnlocked(0)) {
            int starCount = 0;
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 8; j++) {
                    starCount += starsGrid[i][j];
                }
            }
            if (starCount == 120) {
                Achievements.setUnlocked(0, true);
                pendingMedals.insert(pendingMedals.cursor++, Strings.medalAllStarsText);
            }
        }

        if (!Achievements.isUnlocked(1)) {
            // The birds-per-shot record is updated only while medal 1 is still locked; three birds
            // in one shot earn it.
            if (maxBirdsPerShot < birdsThisShot) {
                maxBirdsPerShot = birdsThisShot;
            }
            if (birdsThisShot >= 3) {
                Achievements.setUnlocked(1, true);
                pendingMedals.insert(pendingMedals.cursor++, Strings.medalBirdsText);
            }
        }

        // Two cat explosions in one shot earn medal 2.
        if (!Achievements.isUnlocked(2) && explosionsThisShot >= 2) {
            Achievements.setUnlocked(2, true);
            pendingMedals.insert(pendingMedals.cursor++, Strings.medalExplosionsText);
        }

        // Twenty bonus items over all games earn medal 3.
        if (!Achievements.isUnlocked(3) && bonusesCollected >= 20) {
            Achievements.setUnlocked(3, true);
            pendingMedals.insert(pendingMedals.cursor++, Strings.medalBonusesText);
        }

        if (!Achievements.isUnlocked(4)) {
            // The blocks-per-shot record is updated only while medal 4 is locked; twenty blocks in
            // one shot earn it.
            if (maxBlocksPerShot < blocksThisShot) {
                maxBlocksPerShot = blocksThisShot;
            }
            if (blocksThisShot >= 20) {
                Achievements.setUnlocked(4, true);
                pendingMedals.insert(pendingMedals.cursor++, Strings.medalBlocksText);
            }
        }

        // A hundred destroyed blocks of glass, wood or stone earn medals 5, 6 and 7.
        if (!Achievements.isUnlocked(5) && glassDestroyed >= 100) {
            Achievements.setUnlocked(5, true);
            pendingMedals.insert(pendingMedals.cursor++, Strings.medalGlassText);
        }

        if (!Achievements.isUnlocked(6) && woodDestroyed >= 100) {
            Achievements.setUnlocked(6, true);
            pendingMedals.insert(pendingMedals.cursor++, Strings.medalWoodText);
        }

        if (!Achievements.isUnlocked(7) && stoneDestroyed >= 100) {
            Achievements.setUnlocked(7, true);
            pendingMedals.insert(pendingMedals.cursor++, Strings.medalStoneText);
        }
    }

    /**
     * Lets the player aim and fires the bullet.
     */
    private void updateAiming() {
        // On entry the first bullet is placed on the band again, and non-touch devices scroll back
        // to the catapult.
        if (stateEntered) {
            levelData.selectedBullet = 0;
            if (levelData.selectedBullet >= 0
                && levelData.selectedBullet < levelData.bulletSprites.cursor) {
                TextStyle sprite = (TextStyle) levelData.bulletSprites.objects()[levelData.selectedBullet];
                sprite.resetAnimation();
                sprite.frame = 3;
            }

            if (!Layout.touchScreen) {
                scrollToStart = true;
            }
        }

        // Up and down change the aim by one degree (0.017453292 rad) per update; up lowers the
        // angle.
        if (Input.upPressed) {
            aimAngle -= 0.017453292F;
        }
        if (Input.downPressed) {
            aimAngle += 0.017453292F;
        }

        // While aiming only horizontal keys move the camera.
        if (scrollToStart) {
            scrollTowardsStart();
        } else {
            moveCamera(true, false, false);
        }

        // Select or pointer state 2 fires; the input is consumed so it does not also trigger the
        // bullet's ability in updateFlight.
        if (Input.selectPressed || Input.pointerState == 2) {
            Input.clearKeys();
            Input.pointerState = 0;

            aimMode = 0;
            aimDragging = false;

            // Per-shot counters restart with each bullet.
            birdsThisShot = 0;
            explosionsThisShot = 0;
            blocksThisShot = 0;

            // Every body is put to sleep before the bullet enters the world.
            Body body = world.bodies;
            for (int i = 0; i < world.bodyCount; i++) {
                body.putToSleep();
                body = body.next;
            }

            // State 5 leaves for the result when bullets run out, so firing with none left is an
            // error.
            if (levelData.selectedBullet >= levelData.bulletTypes.cursor) {
                throw new RuntimeException("No more bullets.");
            }

            // The bullet's type and sprites are taken out of the level lists at the same index, so
            // the three lists stay aligned.
            byte id = levelData.bulletTypes.bytes()[levelData.selectedBullet];
            bulletSprite = (TextStyle) levelData.bulletSprites.objects()[levelData.selectedBullet];
            bulletSprite.resetAnimation();
            levelData.bulletTypes.remove(levelData.selectedBullet);
            levelData.bulletSprites.remove(levelData.selectedBullet);
            if (Config.zoomEnabled) {
                bulletZoomSprite = (TextStyle) levelData.bulletZoomSprites.objects()[levelData.selectedBullet];
                bulletZoomSprite.resetAnimation();
                levelData.bulletZoomSprites.remove(levelData.selectedBullet);
            }
            // No bullet is on the band until state 5 or 6 selects the next one.
            levelData.selectedBullet = -1;

            // Create a circle for the bullet.
            Polygon polygon = new Polygon();
            polygon.density = Strings.typeDensities.getFloat(id) * Strings.materialDensities.getFloat(0);
            polygon.friction = 0.5F;
            if (id == 16) {
                polygon.restitution = 0.8F;
            }
            float r = Strings.typeRadii.getFloat(id) / 100.0F;
            for (int i = 0; i < 8; i++) {
                float ang = 6.2831855F * i / 8.0F;
                polygon.addVertex(new Vec2(r * (float) Math.cos(ang), r * (float) Math.sin(ang)));
            }
            // The bullet starts 50 pixels behind the launch point along the aim, e.g. at angle 0
            // it sits at catapultX + launchOffset[0] - 50 pixels, converted to world units.
            BodyDef bulletDef = new BodyDef();
            bulletDef.x = (levelData.catapultX + Background.launchOffset[0] - (float) Math.cos(aimAngle) * 50.0F)
                / 100.0F;
            bulletDef.y = (levelData.catapultY + Background.launchOffset[1] - (float) Math.sin(aimAngle) * 50.0F)
                / 100.0F;
            activeBullet = world.createBody(bulletDef);
            activeBullet.type = id;
            activeBullet.addShape(polygon);
            activeBullet.updateMass();
            // Health is mass over density, which is the shape's area, scaled by the type and
            // material strengths; maxHealth keeps the start value for the percent used in drawing.
            activeBullet.health = activeBullet.mass / polygon.density;
            activeBullet.health *= Strings.typeStrengths.getFloat(id) * Strings.materialStrengths.getFloat(0);
            activeBullet.maxHealth = activeBullet.health;

            // The speed table is in pixels; dividing by 100 gives world units, e.g. a speed of 800
            // at angle 0 gives a velocity of 8.0 along x.
            float vel = Strings.typeSpeeds.getFloat(activeBullet.type);
            activeBullet.velocityX = (float) Math.cos(aimAngle) * vel / 100.0F;
            activeBullet.velocityY = (float) Math.sin(aimAngle) * vel / 100.0F;
            activeBullet.friction = 0.2F;
            activeBullet.restitution = 1.0F;

            // World time restarts with each shot so trigger times are measured from launch.
            world.time = 0.0F;
            changeState(7);
        }

        // Dragging the pointer aims: the angle comes from Sprite.angleBetween of the pointer,
        // turned into level coordinates, and the launch point, both halved when zoomed.
        if (Input.pointerState == 3) {
            aimAngle = Sprite.angleBetween(
                Input.pointerX + (cameraX >> (zoomed ? 1 : 0)),
                Layout.screenHeight - 1 - Input.pointerY + (cameraY >> (zoomed ? 1 : 0)),
                (levelData.catapultX + Background.launchOffset[0]) >> (zoomed ? 1 : 0),
                (levelData.catapultY + Background.launchOffset[1]) >> (zoomed ? 1 : 0));
        }

        // The aim is kept between -45 degrees (0.7853982 rad) and 80 degrees (1.3962634 rad).
        if (aimAngle < -0.7853982F) {
            aimAngle = -0.7853982F;
        }
        if (aimAngle > 1.3962634F) {
            aimAngle = 1.3962634F;
        }
    }

    /**
     * Advances the world while the bullet is flying.
     */
    private void updateFlight() {
        // On entry the recording, trail and collision count restart, and the replay clock starts
        // now.
        if (stateEntered) {
            statsSnapshot.frames.clear();
            statsSnapshot.elapsed = 0.0F;
            statsSnapshot.lastFrameTime = 0.0F;
            statsSnapshot.triggerTime = 0.0F;
            statsSnapshot.endTime = 0.0F;
            statsSnapshot.startTime = Fonts.time;
            trailXs.clear();
            trailYs.clear();
            physics.reset();
        }

        updateExitDialog();

        // Any key or pointer activity during the flight triggers the bullet's ability once.
        if (Input.actionPressed
            || Input.pointerState == 1
            || Input.pointerState == 3
            || Input.pointerState == 2) {
            Input.clearKeys();
            Input.pointerState = 0;

            // Trigger the special ability of the bullet.
            if (!activeBullet.triggered) {
                // Type 12 speeds up by a factor 2.5; type 13 records when it was triggered, and
                // updateSettling blows it up 3 s later.
                if (activeBullet.type == 12) {
                    activeBullet.triggered = true;
                    activeBullet.velocityX *= 2.5F;
                    activeBullet.velocityY *= 2.5F;
                } else if (activeBullet.type == 13) {
                    activeBullet.triggered = true;
                    activeBullet.triggerTime = world.time;
                } else if (activeBullet.type == 14) {
                    activeBullet.triggered = true;
                    float vel = (float) Math.sqrt(activeBullet.velocityX * activeBullet.velocityX
                        + activeBullet.velocityY * activeBullet.velocityY) * 2.0F;
                    float angle0 = Sprite.angleBetween(0.0F, 0.0F, activeBullet.velocityX, -activeBullet.velocityY);

                    // Create two claws.
                    Polygon shape = new Polygon();
                    shape.setAsBox(0.05F, 0.05F);
                    // Claws are type 41 of material 3; both use one shape definition.
                    shape.density = Strings.typeDensities.getFloat(41) * Strings.materialDensities.getFloat(3);
                    shape.friction = 0.5F;
                    BodyDef def = new BodyDef();
                    def.angle = angle0 + 0.17453292F;
                    def.x = activeBullet.transform.x
                        + 1.5F * Strings.typeRadii.getFloat(activeBullet.type) * (float) Math.cos(def.angle) / 100.0F;
                    def.y = activeBullet.transform.y
                        - 1.5F * Strings.typeRadii.getFloat(activeBullet.type) * (float) Math.sin(def.angle) / 100.0F;
                    Body object = world.createBody(def);
                    object.type = 41;
                    object.material = 3;
                    object.velocityX = def.x - activeBullet.transform.x;
                    object.velocityY = def.y - activeBullet.transform.y;
                    float len = (float) Math.sqrt(object.velocityX * object.velocityX
                        + object.velocityY * object.velocityY);
                    // The offset to the bullet is normalised and scaled to the doubled speed.
                    object.velocityX /= len;
                    object.velocityY /= len;
                    object.velocityX *= vel;
                    object.velocityY *= vel;
                    object.addShape(shape);
                    object.updateMass();
                    object.health = object.mass / shape.density;
                    object.health *= Strings.typeStrengths.getFloat(object.type)
                        * Strings.materialStrengths.getFloat(object.material);
                    object.maxHealth = object.health;

                    BodyDef def2 = new BodyDef();
                    def2.angle = angle0 - 0.17453292F;
                    def2.x = activeBullet.transform.x
                        + 1.5F * Strings.typeRadii.getFloat(activeBullet.type) * (float) Math.cos(def2.angle)
                        / 100.0F;
                    def2.y = activeBullet.transform.y
                        - 1.5F * Strings.typeRadii.getFloat(activeBullet.type) * (float) Math.sin(def2.angle)
                        / 100.0F;
                    Body object2 = world.createBody(def2);
                    object2.type = 41;
                    object2.material = 3;
                    object2.velocityX = def2.x - activeBullet.transform.x;
                    object2.velocityY = def2.y - activeBullet.transform.y;
                    float len2 = (float) Math.sqrt(object2.velocityX * object2.velocityX
                        + object2.velocityY * object2.velocityY);
                    object2.velocityX /= len2;
                    object2.velocityY /= len2;
                    object2.velocityX *= vel;
                    object2.velocityY *= vel;
                    object2.addShape(shape);
                    object2.updateMass();
                    object2.health = object2.mass / shape.density;
                    object2.health *= Strings.typeStrengths.getFloat(object2.type)
                        * Strings.materialStrengths.getFloat(object2.material);
                    object2.maxHealth = object2.health;
                }

                // The replay uses this time to switch the bullet to its triggered frame.
                if (activeBullet.triggered) {
                    statsSnapshot.triggerTime = statsSnapshot.elapsed;
                    if (Layout.soundEnabled) {
                        world.playSound(0);
                        Fonts.sound.play(0, 1);
                    }
                }
            }
        }

        // Dead bodies are removed before stepping; two 1/60 s steps per update each record a
        // frame.
        removeDestroyedBodies();
        world.step(0.016666668F, 1);
        recordFrame();
        world.step(0.016666668F, 1);
        recordFrame();

        // The flight ends at the first collision, when the bullet has the resting flag 8, or 3 s
        // after a black hole was triggered.
        if (physics.collisionCount > 0
            || activeBullet != null && (activeBullet.flags & 8) == 8
            || activeBullet != null && activeBullet.type == 13 && activeBullet.triggered
            && world.time - activeBullet.triggerTime > 3.0F) {

            // A black hole that hits something untriggered is triggered by the hit.
            if (activeBullet != null && activeBullet.type == 13 && !activeBullet.triggered) {
                activeBullet.triggered = true;
                activeBullet.triggerTime = world.time;
            }

            // Resting flags and sleep timers are cleared so every body has to come to rest again
            // during settling.
            Body object = world.bodies;
            for (int j = 0; j < world.bodyCount; j++) {
                object.flags &= ~8;
                object.sleepTime = 0.0F;
                object = object.next;
            }

            // The replay skips relative to this end of the flight.
            statsSnapshot.endTime = statsSnapshot.elapsed;

            if (Layout.vibrationEnabled) {
                world.vibrate(300);
            }
            if (Layout.soundEnabled) {
                world.playSound(6);
            }
            changeState(8);
        }
    }

    /**
     * Advances the world after the first hit until everything rests.
     */
    private void updateSettling() {
        if (stateEntered) {
            // Settling shows the number game or a statistic; either menu is built once on entry.
            if (Layout.numberGameEnabled) {
                // Fill the board with random numbers.
                byte w = Strings.gridWidths.getByte(episodeIndex);
                byte h = Strings.gridHeights.getByte(episodeIndex);
                byte maxNumber = Strings.gridMaxValues.getByte(episodeIndex);
                int[] numbers = new int[w * h];
                numberGrid = new byte[w][h];
                for (int i = 0; i < numberGrid.length; i++) {
                    for (int j = 0; j < numberGrid[i].length; j++) {
                        numberGrid[i][j] = (byte) ((Fonts.random.nextInt() >>> 1) % maxNumber + 1);
                        numbers[j * w + i] = numberGrid[i][j];
                    }
                }

                // Get number to search.
                int x = (Fonts.random.nextInt() >>> 1) % w;
                int y = (Fonts.random.nextInt() >>> 1) % h;
                hiddenNumber = numberGrid[x][y];

                // Count how often the number occurs.
                targetCount = 0;
                for (int i = 0; i < numberGrid.length; i++) {
                    for (int j = 0; j < numberGrid[i].length; j++) {
                        targetCount += numberGrid[i][j] == hiddenNumber ? 1 : 0;
                    }
                }

                numberGame = new Menu(this, Fonts.font, Strings.numberGameTitle, index);
                numberBoard = new GridWidget(instance.smallNumbersSprite, numbers, h, w, null, -1, -1);
                numberHint = new MenuItemWrapper(new WrappedText(Strings.numberGameHint), 0);
                numberGame.add(numberBoard);
                numberGame.add(numberHint);
                numberGame.refresh();
            } else {
                // Show a random statistic or tip.
                factMenu = new Menu(this, Fonts.font, Strings.statsTitle, index);
                factLabel = new MenuItemWrapper(new WrappedText(""), 0);
                WrappedText msg = new WrappedText(Strings.statsHeader);
                msg.append(": ^");
                int mid = (Fonts.random.nextInt() >>> 1) % 20;
                if (mid == 0) {
                    msg.appendWrapped(new WrappedText(Strings.statBirdsText));
                    msg.append(": " + maxBirdsPerShot);
                } else if (mid == 1) {
                    msg.appendWrapped(new WrappedText(Strings.statBlocksText));
                    msg.append(": " + maxBlocksPerShot);
                } else if (mid == 2) {
                    msg.appendWrapped(new WrappedText(Strings.statBonusesText));
                    msg.append(": " + bonusesCollected);
                } else if (mid == 3) {
                    msg.appendWrapped(new WrappedText(Strings.statGlassText));
                    msg.append(": " + glassDestroyed);
                } else if (mid == 4) {
                    msg.appendWrapped(new WrappedText(Strings.statWoodText));
                    msg.append(": " + woodDestroyed);
                } else if (mid == 5) {
                    msg.appendWrapped(new WrappedText(Strings.statStoneText));
                    msg.append(": " + stoneDestroyed);
                } else if (mid == 6) {
                    msg.appendWrapped(new WrappedText(Strings.statPerfectText));
                    msg.append(": ");

                    // Counts levels with three stars.
                    int starCount = 0;
                    for (int i = 0; i < 5; i++) {
                        for (int j = 0; j < 8; j++) {
                            starCount += starsGrid[i][j] == 3 ? 1 : 0;
                        }
                    }
                    msg.append(Integer.toString(starCount));
                } else if (mid == 7) {
                    msg.appendWrapped(new WrappedText(Strings.statStarsText));
                    msg.append(": ");

                    int starCount = 0;
                    for (int i = 0; i < 5; i++) {
                        for (int j = 0; j < 8; j++) {
                            starCount += starsGrid[i][j];
                        }
                    }
                    msg.append(Integer.toString(starCount));
                } else if (mid == 8) {
                    msg.appendWrapped(new WrappedText(Strings.statEpisodeStarsText));
                    msg.append(": ^");

                    // Appends one line per episode with its star total.
                    for (int i = 0; i < 5; i++) {
                        int starCount = 0;
                        for (int j = 0; j < 8; j++) {
                            starCount += starsGrid[i][j];
                        }
                        msg.append((i + 1) + " ");
                        msg.appendWrapped(new WrappedText(Strings.episodeText));
                        msg.append(": " + starCount + " &0 ^");
                    }
                } else if (mid == 9) {
                    msg.appendWrapped(new WrappedText(Strings.tipText1));
                } else if (mid == 10) {
                    msg.appendWrapped(new WrappedText(Strings.tipText2));
                } else if (mid == 11) {
                    msg.appendWrapped(new WrappedText(Strings.tipText3));
                } else if (mid == 12) {
                    msg.appendWrapped(new WrappedText(Strings.tipText4));
                } else if (mid == 13) {
                    msg.appendWrapped(new WrappedText(Strings.tipText5));
                } else if (mid == 14) {
                    msg.appendWrapped(new WrappedText(Strings.tipText6));
                } else if (mid == 15) {
                    msg.appendWrapped(new WrappedText(Strings.tipText7));
                } else if (mid == 16) {
                    msg.appendWrapped(new WrappedText(Strings.tipText8));
                } else if (mid == 17) {
                    msg.appendWrapped(new WrappedText(Strings.tipText9));
                } else if (mid == 18) {
                    msg.appendWrapped(new WrappedText(Strings.tipText10));
                } else if (mid == 19) {
                    msg.appendWrapped(new WrappedText(Strings.tipText11));
                }

                factLabel.text = msg;
                factLabel.text.setIcons("medals.bin");
                factMenu.add(factLabel);
                factMenu.refresh();
            }
        }

        // The restart dialog can be opened while the shot settles.
        updateExitDialog();

        // With replay off no menu is shown and the world is drawn live.
        if (!Layout.replayDisabled) {
            if (Layout.numberGameEnabled) {
                numberGame.update();
                if (numberGame.isDone()) {
                    applyStateChange();
                }
            } else {
                factMenu.update();
                if (factMenu.isDone()) {
                    applyStateChange();
                }
            }
        }

        // Two physics steps per update, each followed by the explosions, conversions, removals and
        // a recorded frame.
        for (int i = 0; i < 2; i++) {
            world.step(0.016666668F, 10);

            // The black hole explodes after three seconds.
            if (activeBullet != null
                && activeBullet.type == 13
                && activeBullet.triggered
                && world.time - activeBullet.triggerTime > 3.0F) {
                if (Layout.soundEnabled) {
                    world.playSound(1);
                }
                // The black hole is removed and an explosion effect is placed where it was.
                float x = activeBullet.transform.x;
                float y = activeBullet.transform.y;
                world.removeBody(activeBullet);
                activeBullet = null;

                TextStyle sprite = new TextStyle("explosion.bin");
                sprite.startAnimation(0, false);
                world.effectXs.insert(world.effectXs.cursor++, x);
                world.effectYs.insert(world.effectYs.cursor++, y);
                world.effectSprites.insert(world.effectSprites.cursor++, sprite);

                // Push all objects that are close away from the explosion.
                for (Body object = world.bodies; object != null; object = object.next) {
                    for (Shape2 shape = object.fixtureList; shape != null; shape = shape.next) {
                        // Only polygon shapes (type 2) can be measured here.
                        if (shape.type != 2) {
                            throw new RuntimeException("Object type " + shape.type + " not supported.");
                        }

                        PolygonShape polygon = (PolygonShape) shape;
                        for (int j = 0; j < polygon.vertexCount; j++) {
                            float cx = shape.body.transform.x
                                + shape.body.transform.c1x * polygon.vertexX[j]
                                + shape.body.transform.c2x * polygon.vertexY[j];
                            float cy = shape.body.transform.y
                                + shape.body.transform.c1y * polygon.vertexX[j]
                                + shape.body.transform.c2y * polygon.vertexY[j];
                            float dx = cx - x;
                            float dy = cy - y;
                            float len = (float) Math.sqrt(dx * dx + dy * dy);
                            float dp = len * 100.0F;
                            if (dp < 120.0F) {
                                float force = 100.0F * (120.0F - dp) / 120.0F;
                                float vertexForce = force / polygon.vertexCount;
                                float fn = vertexForce / len;
                                object.applyImpulse(dx * fn, dy * fn, cx, cy);
                                if (object.bodyKind != 0) {
                                    object.health -= 0.005F * vertexForce;
                                }
                            }
                        }
                    }
                }
            }

            // Explode the triggered exploding cats.
            for (Body object = world.bodies; object != null; object = object.next) {
                // Triggered type 42 cats explode with the same radial push as the black hole and
                // count toward the explosion medal.
                if (object.type == 42 && object.triggered) {
                    explosionsThisShot++;

                    if (Layout.soundEnabled) {
                        world.playSound(1);
                    }
                    float x = object.transform.x;
                    float y = object.transform.y;
                    world.removeBody(object);

                    TextStyle sprite = new TextStyle("explosion.bin");
                    sprite.startAnimation(0, false);
                    world.effectXs.insert(world.effectXs.cursor++, x);
                    world.effectYs.insert(world.effectYs.cursor++, y);
                    world.effectSprites.insert(world.effectSprites.cursor++, sprite);

                    for (Body object2 = world.bodies; object2 != null; object2 = object2.next) {
                        for (Shape2 shape = object2.fixtureList; shape != null; shape = shape.next) {
                            if (shape.type != 2) {
                                throw new RuntimeException("Object type " + shape.type + " not supported.");
                            }

                            PolygonShape polygon = (PolygonShape) shape;
                            for (int j = 0; j < polygon.vertexCount; j++) {
                                float cx = shape.body.transform.x
                                    + shape.body.transform.c1x * polygon.vertexX[j]
                                    + shape.body.transform.c2x * polygon.vertexY[j];
                                float cy = shape.body.transform.y
                                    + shape.body.transform.c1y * polygon.vertexX[j]
                                    + shape.body.transform.c2y * polygon.vertexY[j];
                                float distX = cx - x;
                                float distY = cy - y;
                                float dp = (float) Math.sqrt(distX * distX + distY * distY) * 100.0F;
                                if (dp < 120.0F) {
                                    float force = 100.0F * (120.0F - dp) / 120.0F;
                                    float vertexForce = force / polygon.vertexCount;
                                    float dx = cx - x;
                                    float dy = cy - y;
                                    float fn = vertexForce / (float) Math.sqrt(dx * dx + dy * dy);
                                    object2.applyImpulse(dx * fn, dy * fn, cx, cy);
                                    if (object2.bodyKind != 0) {
                                        object2.health -= 0.005F * vertexForce;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Objects of type 17 that have lost more than 30% of their health change into type 43.
            for (Body object = world.bodies; object != null; object = object.next) {
                // E.g. health 60 of 100 is 60 percent, so the block is replaced at the same place
                // and angle by a type 43 body; createBody sets a new health, which is overwritten
                // to keep the damage.
                if (object.type == 17 && object.health * 100.0F / object.maxHealth < 70.0F) {
                    world.removeBody(object);
                    Body object2 = createBody(object.transform.x, object.transform.y, object.sweep.angle,
                        (byte) 43, object.material);
                    object2.health = object.health;
                    object2.maxHealth = object.maxHealth;
                }
            }

            // Without replay the player can scroll while the shot settles.
            if (Layout.replayDisabled) {
                moveCamera(true, true, false);
            }

            // A resting cat 15 turns into an exploding cat.
            if (activeBullet != null && (activeBullet.flags & 8) == 8 && activeBullet.type == 15) {
                // The resting cat becomes type 42 and gets animation 2 of the cat5 sheet as an
                // effect at its position.
                activeBullet.type = 42;

                TextStyle sprite = new TextStyle("cat5.bin");
                sprite.startAnimation(2, false);
                world.effectXs.insert(world.effectXs.cursor++, activeBullet.transform.x);
                world.effectYs.insert(world.effectYs.cursor++, activeBullet.transform.y);
                world.effectSprites.insert(world.effectSprites.cursor++, sprite);
            }

            // Removals and the frame record happen after every step; recordFrame may end the shot.
            removeDestroyedBodies();
            recordFrame();
        }
    }

    /**
     * Handles the end of a shot.
     */
    private void updateLevelEnd() {
        // On entry the medals are checked and the bullet is forgotten.
        if (stateEntered) {
            checkAchievements();
            activeBullet = null;

            if (!Layout.replayDisabled && Layout.numberGameEnabled) {
                // Show question in textbox.
                WrappedText msg = new WrappedText(Strings.guessQuestionText);
                msg.append(" \"" + Integer.toString(hiddenNumber) + "\"");
                guessLabel = new MenuItemWrapper(msg, 0);

                // Construct guess list.
                guessPanel = new Menu(this, Fonts.font, Strings.guessTitle, index);
                guessDoneItem = new MenuItem(new WrappedText(Strings.selectText), new WrappedText(Strings.selectText),
                    22, index);

                int count = numberGrid.length * numberGrid[0].length;
                WrappedText[] items = new WrappedText[count + 1];
                for (int i = 0; i <= count; i++) {
                    items[i] = new WrappedText("     " + Integer.toString(i) + "     ");
                }
                guessList = new ChoiceList(null, items, 0, -1, index);

                guessPanel.add(guessLabel);
                guessPanel.add(new Spacer(16));
                guessPanel.add(guessList);
                guessPanel.add(new Spacer(16));
                guessPanel.add(guessDoneItem);
                guessPanel.refresh();
            }

            // The camera returns to the catapult for the next shot.
            scrollToStart = true;
        }

        // Without replay the next shot starts right away.
        if (Layout.replayDisabled) {
            changeState(5);
            return;
        }
        // With the number game the replay waits for the guess (22, then 23); otherwise it starts
        // at once.
        if (Layout.numberGameEnabled) {
            guessPanel.update();
            if (guessPanel.isDone()) {
                applyStateChange();
            }
        } else {
            changeState(10);
        }
    }

    /**
     * Moves the camera according to user input.
     *
     * @param interactive   not used
     * @param allowVertical whether vertical scrolling and dragging are allowed
     * @param allowAim      whether touching near the bullet starts aiming
     */
    private void moveCamera(boolean interactive, boolean allowVertical, boolean allowAim) {
        // Scroll with left and right.
        if (Input.leftPressed) {
            // Keys scroll by 16 pixels per update.
            cameraX -= 16;
        }
        if (Input.rightPressed) {
            cameraX += 16;
        }

        if (allowVertical) {
            // Scroll with up and down.
            if (Input.upPressed) {
                cameraY += 16;
            }
            if (Input.downPressed) {
                cameraY -= 16;
            }
        }

        // With no pointer gesture active, a press or drag near the loaded bullet (less than 50
        // pixels, squared distance under 2500) starts aiming; anywhere else starts a camera drag.
        if (aimMode == 0) {
            if (allowAim && (Input.pointerState == 1 || Input.pointerState == 3)) {
                Input.pointerState = 0;

                // Check if the pointer is near the bullet.
                int x = Input.pointerX
                    + ((Background.launchOffset[0] - levelData.catapultX + cameraX)
                    + (int) (Math.cos(aimAngle) * 50.0) >> (zoomed ? 1 : 0));
                int y = -Input.pointerY + Layout.screenHeight - 1
                    + ((-Background.launchOffset[1] - levelData.catapultY + cameraY)
                    + (int) (Math.sin(aimAngle) * 50.0) >> (zoomed ? 1 : 0));
                int dist2 = x * x + y * y;
                if (dist2 < 2500) {
                    aimMode = 2;
                    changeState(6);
                } else {
                    aimMode = 1;
                }
            }
        } else if (aimMode == 1) {
            // Pointer state 2 ends the drag; while dragging, the camera moves by the pointer's
            // change since the last sample, and dragging only works where vertical scrolling is
            // allowed.
            if (Input.pointerState == 2) {
                Input.pointerState = 0;

                aimMode = 0;
                aimDragging = false;
            } else if (Input.pointerState == 3 && allowVertical) {
                if (!aimDragging) {
                    aimDragging = true;
                    dragStartX = Input.pointerX;
                    dragStartY = Input.pointerY;
                }
                int dx = Input.pointerX - dragStartX;
                int dy = Input.pointerY - dragStartY;
                dragStartX = Input.pointerX;
                dragStartY = Input.pointerY;

                // Screen y grows downwards while cameraY grows upwards, hence the opposite signs.
                cameraX -= dx;
                cameraY += dy;
            }
        }

        // The camera is kept within the level, e.g. a level 2000 pixels wide on a 240 pixel screen
        // allows 0 to 1759; the upper clamp is applied last.
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraX > levelData.width - 1 - Layout.screenWidth) {
            cameraX = levelData.width - 1 - Layout.screenWidth;
        }
        if (cameraY < -31) {
            cameraY = -31;
        }
        if (cameraY > levelData.height - 1 - Layout.screenHeight) {
            cameraY = levelData.height - 1 - Layout.screenHeight;
        }
    }

    /**
     * This method removes objects that have no health left.
     */
    private void removeDestroyedBodies() {
        // Only movable bodies (non-zero inverse mass) whose health is used up are removed.
        for (Body object = world.bodies; object != null; object = object.next) {
            if (object.invMass != 0.0F && object.health <= 0.0F) {

                // Blocks of types 0 to 4 leave a destruction animation of their material and count
                // toward the material medals.
                if (object.type == 0 || object.type == 1 || object.type == 2 || object.type == 3
                    || object.type == 4) {
                    // Place the destruction sprite.
                    float x = object.transform.x;
                    float y = object.transform.y;

                    TextStyle sprite = null;

                    if (object.material == 1) {
                        glassDestroyed++;
                        sprite = new TextStyle(zoomed ? "destruct_glass_zoom.bin" : "destruct_glass.bin");
                        // Glass and wood use one of five random transforms, stone one of two.
                        int r = (Fonts.random.nextInt() >>> 1) % 5;
                        if (r == 0) {
                            sprite.transform = 0;
                        } else if (r == 1) {
                            sprite.transform = 2;
                        } else if (r == 2) {
                            sprite.transform = 5;
                        } else if (r == 3) {
                            sprite.transform = 3;
                        } else if (r == 4) {
                            sprite.transform = 6;
                        }
                    } else if (object.material == 2) {
                        woodDestroyed++;
                        sprite = new TextStyle(zoomed ? "destruct_wood_zoom.bin" : "destruct_wood.bin");
                        int r = (Fonts.random.nextInt() >>> 1) % 5;
                        if (r == 0) {
                            sprite.transform = 0;
                        } else if (r == 1) {
                            sprite.transform = 2;
                        } else if (r == 2) {
                            sprite.transform = 5;
                        } else if (r == 3) {
                            sprite.transform = 3;
                        } else if (r == 4) {
                            sprite.transform = 6;
                        }
                    } else if (object.material == 3) {
                        stoneDestroyed++;
                        sprite = new TextStyle(zoomed ? "destruct_stone_zoom.bin" : "destruct_stone.bin");
                        int r = (Fonts.random.nextInt() >>> 1) % 2;
                        if (r == 0) {
                            sprite.transform = 0;
                        } else if (r == 1) {
                            sprite.transform = 2;
                        }
                    }

                    // Type 0 gets the effect at both ends, 0.15 world units from the centre along
                    // its angle; both entries share one sprite object.
                    if (object.type == 0) {
                        // Long planks get a sprite at both ends.
                        sprite.startAnimation(0, false);

                        float vx = (float) Math.cos(object.sweep.angle) * 30.0F * 0.5F / 100.0F;
                        float vy = (float) Math.sin(object.sweep.angle) * 30.0F * 0.5F / 100.0F;
                        world.effectXs.insert(world.effectXs.cursor++, x + vx);
                        world.effectYs.insert(world.effectYs.cursor++, y + vy);
                        world.effectSprites.insert(world.effectSprites.cursor++, sprite);

                        world.effectXs.insert(world.effectXs.cursor++, x - vx);
                        world.effectYs.insert(world.effectYs.cursor++, y - vy);
                        world.effectSprites.insert(world.effectSprites.cursor++, sprite);
                    } else {
                        sprite.startAnimation(0, false);

                        world.effectXs.insert(world.effectXs.cursor++, x);
                        world.effectYs.insert(world.effectYs.cursor++, y);
                        world.effectSprites.insert(world.effectSprites.cursor++, sprite);
                    }
                }

                // Cats are types 11 to 16, birds 21 to 23 and bonus items 31 to 33.
                boolean isCat = object.type == 11 || object.type == 12 || object.type == 13
                    || object.type == 14 || object.type == 15 || object.type == 16;

                boolean isBird = object.type == 21 || object.type == 22 || object.type == 23;

                boolean isBonus = object.type == 31 || object.type == 32 || object.type == 33;

                // Cats and birds vanish in a puff of cloud.
                if (isCat || isBird) {
                    float x = object.transform.x;
                    float y = object.transform.y;

                    TextStyle sprite = new TextStyle(zoomed ? "clouds_zoom.bin" : "clouds.bin");
                    sprite.startAnimation(0, false);

                    world.effectXs.insert(world.effectXs.cursor++, x);
                    world.effectYs.insert(world.effectYs.cursor++, y);
                    world.effectSprites.insert(world.effectSprites.cursor++, sprite);
                }

                // A destroyed cat vibrates 500 ms and plays sound 6; a destroyed bird vibrates 300
                // ms.
                if (isCat) {
                    if (Layout.vibrationEnabled) {
                        world.vibrate(500);
                    }
                    if (Layout.soundEnabled) {
                        world.playSound(6);
                    }
                }

                if (isBird && Layout.vibrationEnabled) {
                    world.vibrate(300);
                }

                if (isBird) {
                    birdsThisShot++;
                }

                if (object.type == 0 || object.type == 1 || object.type == 2 || object.type == 3
                    || object.type == 4) {
                    blocksThisShot++;
                }

                if (isBonus) {
                    bonusesCollected++;
                }

                float x = object.transform.x;
                float y = object.transform.y;
                byte type = object.type;
                byte material = object.material;
                // Points are the type score times the material score, e.g. 500 times 2 gives 1000;
                // -1 in either table means no score is defined and the game stops.
                int typeScore = Strings.typeScores.getInt(type);
                int materialScore = Strings.materialScores.getInt(material);
                if (typeScore == -1) {
                    throw new RuntimeException("Score for type " + type + " not supported.");
                }
                if (materialScore == -1) {
                    throw new RuntimeException("Score for material " + material + " not supported.");
                }
                addScore(x, y, typeScore * materialScore);

                world.removeBody(object);

                // The bullet reference is cleared so later code sees that the bullet is gone.
                if (activeBullet == object) {
                    activeBullet = null;
                }
            }
        }
    }

    /**
     * Add points.
     *
     * @param x      Horizontal position of points.
     * @param y      Vertical position of points.
     * @param points Amount of points to add.
     */
    private void addScore(float x, float y, int points) {
        // Upgrades multiply with integer division, e.g. 1000 becomes 1100 with extra points and
        // 1320 with both.
        if (hasExtraPoints[episodeIndex][levelIndex]) {
            points = points * 110 / 100;
        }
        if (hasBonusPoints[episodeIndex][levelIndex]) {
            points = points * 120 / 100;
        }

        levelScore += points;

        // Positive points are queued in the world so recordFrame can move them into the next frame
        // for the rising display.
        if (points > 0) {
            world.scoreXs.insert(world.scoreXs.cursor++, x);
            world.scoreYs.insert(world.scoreYs.cursor++, y);
            world.scoreValues.insert(world.scoreValues.cursor++, points);
        }
    }

    /**
     * Stores the world information so that it can be replayed later.
     */
    private void recordFrame() {
        // Reduce the size of the recording.
        if (Layout.replayDisabled) {
            // With replay off only the newest frames are kept, since paint draws the last one
            // only.
            for (int i = 0; i < statsSnapshot.frames.cursor - 2; i++) {
                statsSnapshot.frames.remove(0);
            }
        }

        // Each call adds 1/60 s; a snapshot is taken once more than 0.05 s passed since the last
        // one, and lastFrameTime moves by exactly 0.05 so frames stay on the 50 ms grid the replay
        // uses.
        statsSnapshot.elapsed += 0.016666668F;
        if (statsSnapshot.elapsed - statsSnapshot.lastFrameTime > 0.05F) {
            for (Body object = world.bodies; object != null; object = object.next) {
                // Trail points are added only while the bullet is undamaged.
                if (object == activeBullet && activeBullet.health == activeBullet.maxHealth) {
                    trailXs.insert(trailXs.cursor++, object.transform.x);
                    trailYs.insert(trailYs.cursor++, object.transform.y);
                }
            }

            statsSnapshot.lastFrameTime += 0.05F;

            // Each frame stores every body's position, angle, type, material and health in
            // percent, e.g. 30 of 120 health is stored as 25.
            Platform platform = new Platform(world.bodyCount, world.effectSprites.cursor, world.scoreValues.cursor);

            int restingCount = 0;
            Body object = world.bodies;
            for (int i = 0; i < world.bodyCount; i++) {
                // Store this object.
                platform.xs[i] = object.transform.x;
                platform.ys[i] = object.transform.y;
                platform.angles[i] = object.sweep.angle;
                platform.types[i] = object.type;
                platform.materials[i] = object.material;
                platform.healths[i] = (byte) (object.health * 100.0F / object.maxHealth);
                // Static bodies and bodies with flag 8 count as resting.
                if (object.invMass == 0.0F || (object.flags & 8) == 8) {
                    restingCount++;
                }

                if (object == activeBullet) {
                    platform.bulletIndex = i;
                }

                object = object.next;
            }

            // Effects and points are moved into the frame and cleared from the world, so each is
            // recorded once.
            for (int i = 0; i < world.effectSprites.cursor; i++) {
                platform.effectXs[i] = world.effectXs.floats()[i];
                platform.effectYs[i] = world.effectYs.floats()[i];
                platform.effectSprites[i] = (TextStyle) world.effectSprites.objects()[i];
            }

            world.effectXs.clear();
            world.effectYs.clear();
            world.effectSprites.clear();

            for (int i = 0; i < world.scoreValues.cursor; i++) {
                platform.scoreXs[i] = world.scoreXs.floats()[i];
                platform.scoreYs[i] = world.scoreYs.floats()[i];
                platform.scores[i] = world.scoreValues.ints()[i];
            }

            world.scoreXs.clear();
            world.scoreYs.clear();
            world.scoreValues.clear();

            // A vibration or sound request is stored with one frame and then reset.
            if (world.vibration > 0) {
                platform.vibration = world.vibration;
                world.vibration = 0;
            }

            if (world.soundId >= 0) {
                platform.soundId = world.soundId;
                world.soundId = -1;
            }

            // E.g. "# 12, 3 / 20, 4" is 12 frames, 3 of 20 bodies moving, 4 s since the shot
            // started.
            statusText = "# " + statsSnapshot.frames.cursor
                + ", " + (world.bodyCount - restingCount)
                + " / " + world.bodyCount
                + ", " + (Fonts.time - statsSnapshot.startTime) / 1000L;

            statsSnapshot.frames.insert(statsSnapshot.frames.cursor, platform);

            // The shot finishes when every body rests, but not while a black hole is counting
            // down, nor with replay off while effects or points are still pending.
            boolean finished = restingCount == world.bodyCount;

            if (activeBullet != null && activeBullet.type == 13 && activeBullet.triggered) {
                finished = false;
            }

            if (Layout.replayDisabled
                && (statsSnapshot.effectSprites.cursor > 0
                || statsSnapshot.scoreValues.cursor > 0
                || platform.effectSprites.length > 0
                || platform.scores.length > 0)) {
                finished = false;
            }

            // Remaining launched cats are destroyed before the shot ends.
            if (finished) {
                // Setting health to -1 lets removeDestroyedBodies remove the cats with their puff
                // and score, and keeps the shot running at least one more frame.
                for (Body cat = world.bodies; cat != null; cat = cat.next) {
                    if (cat.type == 11 || cat.type == 12 || cat.type == 13 || cat.type == 14
                        || cat.type == 15 || cat.type == 16) {
                        cat.health = -1.0F;
                        finished = false;
                    }
                }
            }

            if (finished) {
                // The shot ends with no leftover input.
                Input.clearKeys();
                statusText = statusText + ", finished.";
                changeState(9);
            }
        }
    }

    /**
     * Scrolls the camera towards the start of the level.
     *
     * @return true if the camera has moved
     */
    private boolean scrollTowardsStart() {
        // Moves the camera 16 pixels left and down per call until it rests at (0, -31), e.g. from
        // (40, 10) it goes to (24, -6), (8, -22), (0, -31) and the next call reports no move and
        // clears scrollToStart.
        int oldCameraX = cameraX;
        int oldCameraY = cameraY;
        cameraX -= 16;
        cameraY -= 16;
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraY < -31) {
            cameraY = -31;
        }
        boolean result = oldCameraX != cameraX || oldCameraY != cameraY;
        if (!result && cameraX == 0 && cameraY == -31) {
            scrollToStart = false;
        }
        return result;
    }

    /**
     * Draws this screen.
     *
     * @param g the graphics context to draw on.
     */
    protected final void paint(GraphicsContext g) {
        // Each state draws its own content; the loading state only draws the loading menu.
        if (screenState == 4) {
            loadingMenu.paint(g);
            return;
        }
        if (screenState == 5) {
            // While waiting the level is drawn with live bodies, plus the buttons matching
            // update's handleButton calls, the score at the top left and any overlay.
            drawLevel(g, false, true, null);

            if (tutorialActive) {
                drawButton(g, Fonts.buttons[index], 53,
                    Layout.screenWidth - Fonts.buttons[index].frameWidth(53), Layout.screenHeight);
            } else if (!medalPending) {
                if (Layout.touchScreen) {
                    drawButton(g, Fonts.buttons[index], 71, Layout.screenWidth, Layout.screenHeight);
                    if (Config.zoomEnabled) {
                        drawButton(g, Fonts.buttons[index], 72, Layout.screenWidth - 1, 0);
                    }
                } else {
                    drawButton(g, Fonts.buttons[index], 65, Layout.screenWidth, Layout.screenHeight);
                }
            }

            drawNumber(g, levelScore, 0, 0, instance.scoreNumbersSprite);

            // Show the tutorial helper.
            if (tutorialActive) {
                tutorialMenu.paint(g);

                // The tutorial picture is centred horizontally in the menu, with its bottom half
                // an image's margin above the menu's bottom, e.g. a menu at y 40 and 200 high with
                // a 120 high image gives y 40 - 40 + 200 = 200.
                int xpos = tutorialMenu.getX()
                    + (tutorialMenu.getWidth() - Background.tutorialImageSize[0]) / 2;
                int ypos = tutorialMenu.getY()
                    - (tutorialMenu.getHeight() - Background.tutorialImageSize[1]) / 2
                    + tutorialMenu.getHeight();

                // Each episode's picture stacks frames of several sheets at one point; the frame
                // numbers are fixed positions in those sheets.
                if (episodeIndex == 0) {
                    tutorialHelper.frame = 0;
                    tutorialHelper.x = xpos;
                    tutorialHelper.y = ypos;
                    tutorialHelper.paint(g);
                    mapSprite1.image.frame = 5;
                    mapSprite1.image.x = xpos;
                    mapSprite1.image.y = ypos;
                    mapSprite1.image.paint(g);
                    catapultBaseSprite.frame = 2;
                    catapultBaseSprite.x = xpos;
                    catapultBaseSprite.y = ypos;
                    catapultBaseSprite.paint(g);
                    catSprite1.image.frame = 18;
                    catSprite1.image.x = xpos;
                    catSprite1.image.y = ypos;
                    catSprite1.image.paint(g);
                    objectsWoodSprite.frame = 151;
                    objectsWoodSprite.x = xpos;
                    objectsWoodSprite.y = ypos;
                    objectsWoodSprite.paint(g);
                    birdSprite2.image.frame = 31;
                    birdSprite2.image.x = xpos;
                    birdSprite2.image.y = ypos;
                    birdSprite2.image.paint(g);
                    tutorialHelper.frame = 1;
                    tutorialHelper.x = xpos;
                    tutorialHelper.y = ypos;
                    tutorialHelper.paint(g);
                } else if (episodeIndex == 1) {
                    tutorialHelper.frame = 2;
                    tutorialHelper.x = xpos;
                    tutorialHelper.y = ypos;
                    tutorialHelper.paint(g);
                    mapSprite1.image.frame = 5;
                    mapSprite1.image.x = xpos;
                    mapSprite1.image.y = ypos;
                    mapSprite1.image.paint(g);
                    catSprite2.image.frame = 21;
                    catSprite2.image.x = xpos;
                    catSprite2.image.y = ypos;
                    catSprite2.image.paint(g);
                } else if (episodeIndex == 2) {
                    tutorialHelper.frame = 3;
                    tutorialHelper.x = xpos;
                    tutorialHelper.y = ypos;
                    tutorialHelper.paint(g);
                    mapSprite1.image.frame = 5;
                    mapSprite1.image.x = xpos;
                    mapSprite1.image.y = ypos;
                    mapSprite1.image.paint(g);
                    objectsWoodSprite.frame = 152;
                    objectsWoodSprite.x = xpos;
                    objectsWoodSprite.y = ypos;
                    objectsWoodSprite.paint(g);
                    catSprite3.image.frame = 22;
                    catSprite3.image.x = xpos;
                    catSprite3.image.y = ypos;
                    catSprite3.image.paint(g);
                    explosionSprite.frame = 4;
                    explosionSprite.x = xpos;
                    explosionSprite.y = ypos;
                    explosionSprite.paint(g);
                    destructWoodSprite.frame = 5;
                    destructWoodSprite.x = xpos;
                    destructWoodSprite.y = ypos;
                    destructWoodSprite.paint(g);
                } else if (episodeIndex == 3) {
                    tutorialHelper.frame = 4;
                    tutorialHelper.x = xpos;
                    tutorialHelper.y = ypos;
                    tutorialHelper.paint(g);
                    mapSprite1.image.frame = 5;
                    mapSprite1.image.x = xpos;
                    mapSprite1.image.y = ypos;
                    mapSprite1.image.paint(g);
                    catSprite4.image.frame = 16;
                    catSprite4.image.x = xpos;
                    catSprite4.image.y = ypos;
                    catSprite4.image.paint(g);
                    objectsWoodSprite.frame = 150;
                    objectsWoodSprite.x = xpos;
                    objectsWoodSprite.y = ypos;
                    objectsWoodSprite.paint(g);
                    birdSprite2.image.frame = 30;
                    birdSprite2.image.x = xpos;
                    birdSprite2.image.y = ypos;
                    birdSprite2.image.paint(g);
                } else if (episodeIndex == 4) {
                    tutorialHelper.frame = 5;
                    tutorialHelper.x = xpos;
                    tutorialHelper.y = ypos;
                    tutorialHelper.paint(g);
                    mapSprite1.image.frame = 5;
                    mapSprite1.image.x = xpos;
                    mapSprite1.image.y = ypos;
                    mapSprite1.image.paint(g);
                    catSprite5.image.frame = 25;
                    catSprite5.image.x = xpos;
                    catSprite5.image.y = ypos;
                    catSprite5.image.paint(g);
                }
            }

            if (medalPending) {
                medalDialog.paint(g);
            }
            return;
        }
        if (screenState == 6) {
            drawLevel(g, false, true, null);
            drawNumber(g, levelScore, 0, 0, instance.scoreNumbersSprite);
            return;
        }
        if (screenState == 7) {
            // During the flight the camera centres on the bullet until it rests, e.g. x 5.0 on a
            // 240 pixel screen gives 500 - 120 = 380, then the usual clamps apply.
            if (followBullet && activeBullet != null && (activeBullet.flags & 8) != 8) {
                // Center the camera on the bullet.
                cameraX = (int) (activeBullet.transform.x * 100.0F - Layout.screenWidth / 2);
                cameraY = (int) (activeBullet.transform.y * 100.0F - Layout.screenHeight / 2);
                if (cameraX < 0) {
                    cameraX = 0;
                }
                if (cameraX > levelData.width - 1 - Layout.screenWidth) {
                    cameraX = levelData.width - 1 - Layout.screenWidth;
                }
                if (cameraY < -31) {
                    cameraY = -31;
                }
                if (cameraY > levelData.height - 1 - Layout.screenHeight) {
                    cameraY = levelData.height - 1 - Layout.screenHeight;
                }
            }

            drawLevel(g, false, true, null);
            drawNumber(g, levelScore, 0, 0, instance.scoreNumbersSprite);
            drawExitButton(g);
            return;
        }
        if (screenState == 8) {
            // With replay off the latest recorded frame is drawn; otherwise the background and the
            // number game or statistic.
            if (Layout.replayDisabled) {
                Platform platform = (Platform) statsSnapshot.frames.objects()[statsSnapshot.frames.cursor - 1];
                if (followBullet && platform.bulletIndex != -1) {
                    cameraX = (int) (platform.xs[platform.bulletIndex] * 100.0F - Layout.screenWidth / 2);
                    cameraY = (int) (platform.ys[platform.bulletIndex] * 100.0F - Layout.screenHeight / 2);
                    if (cameraX < 0) {
                        cameraX = 0;
                    }
                    if (cameraX > levelData.width - 1 - Layout.screenWidth) {
                        cameraX = levelData.width - 1 - Layout.screenWidth;
                    }
                    if (cameraY < -31) {
                        cameraY = -31;
                    }
                    if (cameraY > levelData.height - 1 - Layout.screenHeight) {
                        cameraY = levelData.height - 1 - Layout.screenHeight;
                    }
                }

                drawLevel(g, false, false, platform);
                drawNumber(g, levelScore, 0, 0, instance.scoreNumbersSprite);
            } else {
                drawBackground(g);

                if (Layout.numberGameEnabled) {
                    numberGame.paint(g);
                } else {
                    factMenu.paint(g);
                }
            }

            drawExitButton(g);
            return;
        }
        if (screenState == 9) {
            // With replay on only the guess panel is drawn at the end of the shot.
            if (!Layout.replayDisabled) {
                drawBackground(g);

                if (Layout.numberGameEnabled) {
                    guessPanel.paint(g);
                }
                return;
            }
            // With replay off the last frame is drawn, following the bullet if the frame knows it.
            Platform platform = (Platform) statsSnapshot.frames.objects()[statsSnapshot.frames.cursor - 1];
            if (followBullet && platform.bulletIndex != -1) {
                cameraX = (int) (platform.xs[platform.bulletIndex] * 100.0F - Layout.screenWidth / 2);
                cameraY = (int) (platform.ys[platform.bulletIndex] * 100.0F - Layout.screenHeight / 2);
                if (cameraX < 0) {
                    cameraX = 0;
                }
                if (cameraX > levelData.width - 1 - Layout.screenWidth) {
                    cameraX = levelData.width - 1 - Layout.screenWidth;
                }
                if (cameraY < -31) {
                    cameraY = -31;
                }
                if (cameraY > levelData.height - 1 - Layout.screenHeight) {
                    cameraY = levelData.height - 1 - Layout.screenHeight;
                }
            }

            drawLevel(g, false, false, platform);
            drawNumber(g, levelScore, 0, 0, instance.scoreNumbersSprite);
            return;
        }
        if (screenState == 10) {
            // Replay: one frame every 50 milliseconds.
            int screenNumber = (int) ((Fonts.time - statsSnapshot.startTime) / 50L);
            boolean finished = screenNumber >= statsSnapshot.frames.cursor;
            if (finished) {
                screenNumber = statsSnapshot.frames.cursor - 1;
            }
            // Wait until all effects and points have been shown.
            if (statsSnapshot.effectSprites.cursor > 0 || statsSnapshot.scoreValues.cursor > 0) {
                finished = false;
            }

            Platform platform = (Platform) statsSnapshot.frames.objects()[screenNumber];
            if (followBullet && platform.bulletIndex != -1) {
                cameraX = (int) (platform.xs[platform.bulletIndex] * 100.0F - Layout.screenWidth / 2);
                cameraY = (int) (platform.ys[platform.bulletIndex] * 100.0F - Layout.screenHeight / 2);
                if (cameraX < 0) {
                    cameraX = 0;
                }
                if (cameraX > levelData.width - 1 - Layout.screenWidth) {
                    cameraX = levelData.width - 1 - Layout.screenWidth;
                }
                if (cameraY < -31) {
                    cameraY = -31;
                }
                if (cameraY > levelData.height - 1 - Layout.screenHeight) {
                    cameraY = levelData.height - 1 - Layout.screenHeight;
                }
            }

            drawLevel(g, false, false, platform);
            drawExitButton(g);

            // When all frames and animations have been shown, play returns to waiting.
            if (finished) {
                changeState(5);
            }
            return;
        }
        if (screenState == 11) {
            // Menu states draw the shared background first.
            Config.drawBackground(g, x, y, width, height, index);
            episodeMenu.paint(g);
            return;
        }
        if (screenState == 12) {
            Config.drawBackground(g, x, y, width, height, index);
            levelMenu.paint(g);
            return;
        }
        if (screenState == 13) {
            Config.drawBackground(g, x, y, width, height, index);
            shopMenu.paint(g);
            // The touch button frame 53 buys the selected item, matching updateShop.
            if (Layout.touchScreen) {
                drawButton(g, Fonts.buttons[index], 53,
                    Layout.screenWidth - Fonts.buttons[index].frameWidth(53), Layout.screenHeight);
            }
            return;
        }
        if (screenState == 14) {
            Config.drawBackground(g, x, y, width, height, index);
            ingameMenu.paint(g);
            return;
        }
        if (screenState == 15) {
            Config.drawBackground(g, x, y, width, height, index);
            resultMenu.paint(g);
            return;
        }
        if (screenState == 16) {
            drawLevel(g, false, true, null);
            drawNumber(g, levelScore, 0, 0, instance.scoreNumbersSprite);

            // Show rising points and remove them when they left the screen.
            for (int i = 0; i < statsSnapshot.scoreValues.cursor; i++) {
                int score = statsSnapshot.scoreValues.ints()[i];
                int startTime = statsSnapshot.scoreTimes.ints()[i];
                int xpos = (int) (statsSnapshot.scoreXs.floats()[i] * 100.0F) - cameraX;
                int ypos = Layout.screenHeight - 1 - (int) (statsSnapshot.scoreYs.floats()[i] * 100.0F) + cameraY;
                int height = (int) (200.0F * (Fonts.time - statsSnapshot.startTime - startTime) / 1000.0F);
                drawNumber(g, score, xpos, ypos - height, instance.scoreNumbersSprite);

                if (ypos - height < 0) {
                    statsSnapshot.scoreXs.remove(i);
                    statsSnapshot.scoreYs.remove(i);
                    statsSnapshot.scoreValues.remove(i);
                    statsSnapshot.scoreTimes.remove(i);
                    i--;
                }
            }
            drawExitButton(g);
            return;
        }
        if (screenState == 17) {
            Config.drawBackground(g, 0, 0, Layout.screenWidth, Layout.screenHeight, 0);
            return;
        }
        if (screenState == 18) {
            // Without movie or background only the text panel and its button are shown.
            if (!Config.moviesEnabled || !Config.backgroundsEnabled) {
                moviePanel.paint(g);
                drawButton(g, Fonts.buttons[index], 53,
                    Layout.screenWidth - Fonts.buttons[index].frameWidth(53), Layout.screenHeight);
                return;
            }
            int offsetX = 0;
            int offsetY = 0;
            int prevOffsetX;
            int prevOffsetY;

            // Scroll the background until it is in place.
            do {
                prevOffsetX = offsetX;
                prevOffsetY = offsetY;

                offsetX = movieOffset / 3 - cloudLayer.scrollX;
                offsetY = (cloudLayer.getHeight() - Layout.screenHeight >> 1) - cloudLayer.scrollY;

                cloudLayer.scrollBy(offsetX, offsetY);
            } while (prevOffsetX != offsetX || prevOffsetY != offsetY);

            cloudLayer.paint(g);

            // Frame 1 stays at the left edge while frame 0 slides left by the pan offset.
            movieSprite.frame = 1;
            movieSprite.x = 0;
            movieSprite.y = Layout.screenHeight >> 1;
            movieSprite.paint(g);

            movieSprite.frame = 0;
            movieSprite.x = -movieOffset;
            movieSprite.y = Layout.screenHeight >> 1;
            movieSprite.paint(g);

            // The text panel is drawn transparently over the first still of the movie.
            if (movieState == -1) {
                moviePanel.transparent = true;
                moviePanel.paint(g);
                drawButton(g, Fonts.buttons[index], 53,
                    Layout.screenWidth - Fonts.buttons[index].frameWidth(53), Layout.screenHeight);
            }
            return;
        }
        if (screenState == 19) {
            Config.drawBackground(g, 0, 0, Layout.screenWidth, Layout.screenHeight, 0);
            return;
        }
        if (screenState == 20) {
            if (Config.moviesEnabled && Config.backgroundsEnabled) {
                int offsetX = 0;
                int offsetY = 0;
                int prevOffsetX;
                int prevOffsetY;

                // Scroll the background until it is in place.
                do {
                    prevOffsetX = offsetX;
                    prevOffsetY = offsetY;

                    offsetX = finalMovieOffset / 3 - cloudLayer.scrollX;
                    offsetY = (cloudLayer.getHeight() - Layout.screenHeight >> 1) - cloudLayer.scrollY;

                    cloudLayer.scrollBy(offsetX, offsetY);
                } while (prevOffsetX != offsetX || prevOffsetY != offsetY);

                cloudLayer.paint(g);

                movieSprite.frame = 1;
                movieSprite.x = 0;
                movieSprite.y = Layout.screenHeight >> 1;
                movieSprite.paint(g);

                movieFinalSprite.frame = 0;
                movieFinalSprite.x = -finalMovieOffset;
                movieFinalSprite.y = Layout.screenHeight >> 1;
                movieFinalSprite.paint(g);

                if (finalMovieState == -1) {
                    moviePanel.transparent = true;
                    moviePanel.paint(g);
                    drawButton(g, Fonts.buttons[index], 53,
                        Layout.screenWidth - Fonts.buttons[index].frameWidth(53), Layout.screenHeight);
                }
                return;
            }
            moviePanel.paint(g);
            drawButton(g, Fonts.buttons[index], 53,
                Layout.screenWidth - Fonts.buttons[index].frameWidth(53), Layout.screenHeight);
        }
    }

    /**
     * Renders the background image of the level.
     *
     * @param g the graphics context to draw on.
     */
    private void drawBackground(GraphicsContext g) {
        // The bottom of the background is kept above the ground, whose height is taken from the
        // map sheet's frame 1.
        int groundHeight = mapSprite1.image.frameHeight(1);

        if (Config.backgroundsEnabled) {
            int offsetX = 0;
            int offsetY = 0;
            int prevOffsetX;
            int prevOffsetY;

            // Scroll the background until it is in place.
            do {
                // The background moves at a third of the camera's speed; offsets are recomputed
                // and applied until two passes agree.
                prevOffsetX = offsetX;
                prevOffsetY = offsetY;

                offsetX = cameraX / 3 - cloudLayer.scrollX;
                offsetY = cloudLayer.getHeight() - groundHeight - Layout.screenHeight - cameraY / 3
                    - cloudLayer.scrollY;

                cloudLayer.scrollBy(offsetX, offsetY);
            } while (prevOffsetX != offsetX || prevOffsetY != offsetY);

            cloudLayer.paint(g);

            if (clouds.cursor > 0) {
                for (int i = 0; i < clouds.cursor; i++) {
                    // Clouds move at half the camera's horizontal speed and a third of its
                    // vertical one; their stored y is upward, so it is flipped for the screen and
                    // restored after painting, since the sprites keep the level positions.
                    TextStyle cloud = (TextStyle) clouds.objects()[i];
                    int originalx = cloud.x;
                    int originaly = cloud.y;
                    cloud.x -= cameraX / 2;
                    cloud.y = -cloud.y + (Layout.screenHeight + cameraY / 3);
                    cloud.paint(g);
                    cloud.x = originalx;
                    cloud.y = originaly;
                }
            }
            return;
        }

        // Without a background image a light grid with lines every 100 pixels, one world unit, is
        // drawn.
        g.setColor(0xEEEEEE);
        g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);

        g.setColor(0xCCCCCC);

        for (int i = 0; i < levelData.width; i += 100) {
            g.drawLine(i - cameraX, Layout.screenHeight - 1 + cameraY, i - cameraX, cameraY);
        }

        for (int i = 0; i < Layout.screenHeight; i += 100) {
            g.drawLine(0 - cameraX, Layout.screenHeight - 1 - i + cameraY,
                levelData.width - 1 - cameraX, Layout.screenHeight - 1 - i + cameraY);
        }
    }

    /**
     * Renders the current state of the level.
     *
     * @param g        the graphics context to draw on.
     * @param isLevel  not used
     * @param isActive whether to draw the bodies of the world
     * @param platform recorded frame to draw, or null
     */
    private void drawLevel(GraphicsContext g, boolean isLevel, boolean isActive, Platform platform) {
        // A red frame is drawn around the screen before anything else.
        g.setColor(0xFF0000);
        g.drawRect(0, 0, Layout.screenWidth - 1, Layout.screenHeight - 1);

        // The ground is tiled with the width of frame 1; with zoom the zoom sheet's width is used.
        int tileWidth = mapSprite1.image.frameWidth(1);
        int zoomTileWidth = 1;
        if (Config.zoomEnabled) {
            zoomTileWidth = mapZoom1.image.frameWidth(1);
        }

        // Draw background.
        if (Config.backgroundsEnabled) {
            drawBackground(g);
        } else {
            g.setColor(Strings.backgroundColors[episodeIndex]);
            g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
        }

        // Draw the ground.
        if (zoomed) {
            int x = 0;
            mapZoom1.image.frame = 0;
            mapZoom1.image.transform = 0;
            mapZoom1.image.y = Layout.screenHeight + (cameraY >> 1);
            for (; x < levelData.width; x += zoomTileWidth) {
                mapZoom1.image.x = x - (cameraX >> 1);
                mapZoom1.image.paint(g);
            }
        } else {
            int x = 0;
            mapSprite1.image.frame = 0;
            mapSprite1.image.transform = 0;
            mapSprite1.image.y = Layout.screenHeight + cameraY;
            for (; x < levelData.width; x += tileWidth) {
                mapSprite1.image.x = x - cameraX;
                mapSprite1.image.paint(g);
            }
        }

        // Back part of the catapult.
        if (zoomed) {
            catapultZoomSprite.x = levelData.catapultX - cameraX >> (zoomed ? 1 : 0);
            catapultZoomSprite.y = Layout.screenHeight - 1
                + (-levelData.catapultY + cameraY >> (zoomed ? 1 : 0));
            catapultZoomSprite.frame = 0;
            catapultZoomSprite.paint(g);
        } else {
            catapultBaseSprite.x = levelData.catapultX - cameraX;
            catapultBaseSprite.y = Layout.screenHeight - 1 - levelData.catapultY + cameraY;
            catapultBaseSprite.frame = 0;
            catapultBaseSprite.paint(g);
        }

        // The loaded bullet with the rubber band.
        if (levelData.selectedBullet >= 0 && levelData.selectedBullet < levelData.bulletSprites.cursor) {
            // x1/y1 and x3/y3 are the band's front and back anchors, x2/y2 the launch point; the
            // bullet is drawn 50 pixels behind the launch point along the aim and the band meets
            // it one radius further, e.g. at angle 0 with a radius of 15 the bullet is at x2 - 50
            // and the band at x2 - 65.
            int x1 = (levelData.catapultX + Background.bandFrontOffset[0]) - cameraX
                >> (zoomed ? 1 : 0);
            int y1 = Layout.screenHeight - 1
                + (cameraY - (levelData.catapultY + Background.bandFrontOffset[1])
                >> (zoomed ? 1 : 0));
            int x2 = (levelData.catapultX + Background.launchOffset[0]) - cameraX
                >> (zoomed ? 1 : 0);
            int y2 = Layout.screenHeight - 1
                + (cameraY - (levelData.catapultY + Background.launchOffset[1])
                >> (zoomed ? 1 : 0));
            int x3 = (levelData.catapultX + Background.bandBackOffset[0]) - cameraX
                >> (zoomed ? 1 : 0);
            int y3 = Layout.screenHeight - 1
                + (cameraY - (levelData.catapultY + Background.bandBackOffset[1])
                >> (zoomed ? 1 : 0));

            byte type = levelData.bulletTypes.bytes()[levelData.selectedBullet];
            float radius = Strings.typeRadii.getFloat(type);
            int x5 = (int) (x2 - Math.cos(aimAngle) * 50.0 / (zoomed ? 2.0F : 1.0F));
            int y5 = (int) (y2 + Math.sin(aimAngle) * 50.0 / (zoomed ? 2.0F : 1.0F));
            int x4 = (int) (x2 - Math.cos(aimAngle) * (radius + 50.0F) / (zoomed ? 2.0F : 1.0F));
            int y4 = (int) (y2 + Math.sin(aimAngle) * (radius + 50.0F) / (zoomed ? 2.0F : 1.0F));

            // Beneath.
            g.setColor(0);
            g.drawLine(x4, y4, x3, y3);
            g.drawLine(x4, y4, x3, y3 + 1);
            g.drawLine(x4, y4, x3, y3 - 1);

            // Bullet at its current position.
            TextStyle current = zoomed
                ? (TextStyle) levelData.bulletZoomSprites.objects()[levelData.selectedBullet]
                : (TextStyle) levelData.bulletSprites.objects()[levelData.selectedBullet];
            current.x = x5;
            current.y = y5;
            current.paint(g);

            // Above.
            g.setColor(0);
            g.drawLine(x4, y4, x1, y1);
            g.drawLine(x4, y4, x1, y1 + 1);
            g.drawLine(x4, y4, x1, y1 - 1);
        }

        // Front part of the catapult.
        if (zoomed) {
            catapultZoomSprite.frame = 1;
            catapultZoomSprite.paint(g);
        } else {
            catapultBaseSprite.frame = 1;
            catapultBaseSprite.paint(g);
        }

        // Draw trail points.
        for (int j = 0; j < trailXs.cursor; j++) {
            int xpos = (int) (trailXs.floats()[j] * 100.0F) - cameraX >> (zoomed ? 1 : 0);
            int ypos = Layout.screenHeight - 1
                + (cameraY - (int) (trailYs.floats()[j] * 100.0F) >> (zoomed ? 1 : 0));
            pointSprite.x = xpos;
            pointSprite.y = ypos;
            pointSprite.paint(g);
        }

        // Draw the waiting bullets next to the catapult.
        if (zoomed) {
            int xpos = levelData.catapultX - cameraX >> 1;
            for (int i = 0; i < levelData.bulletZoomSprites.cursor; i++) {
                byte type = levelData.bulletTypes.bytes()[i];

                TextStyle sprite = (TextStyle) levelData.bulletZoomSprites.objects()[i];
                int spriteWidth = sprite.frameWidth(0);
                int ypos = (int) (Strings.typeRadii.getFloat(type) * 1.2F);

                sprite.x = xpos + (spriteWidth >> 1);
                xpos += spriteWidth;
                sprite.y = Layout.screenHeight - 1 + (-ypos + cameraY >> 1);

                if (i != levelData.selectedBullet) {
                    sprite.paint(g);
                    // Waiting bullets replay animation 0 and, with a 1 in 10 chance each time an
                    // animation ends, animation 1.
                    if (!sprite.hasAnimation()) {
                        sprite.startAnimation(0, false);
                    }
                    if (sprite.animationEnded()) {
                        // Pick a new animation.
                        int r = (Fonts.random.nextInt() >>> 1) % 10;
                        if (r == 0) {
                            sprite.startAnimation(1, false);
                        } else {
                            sprite.startAnimation(0, false);
                        }
                    }
                }
            }
        } else {
            int xpos = levelData.catapultX - cameraX;
            for (int i = 0; i < levelData.bulletSprites.cursor; i++) {
                byte type = levelData.bulletTypes.bytes()[i];

                TextStyle sprite = (TextStyle) levelData.bulletSprites.objects()[i];
                int spriteWidth = sprite.frameWidth(0);
                int ypos = (int) (Strings.typeRadii.getFloat(type) * 1.2F);

                sprite.x = xpos + (spriteWidth >> 1);
                xpos += spriteWidth;
                sprite.y = Layout.screenHeight - 1 - ypos + cameraY;

                if (i != levelData.selectedBullet) {
                    sprite.paint(g);
                    if (!sprite.hasAnimation()) {
                        sprite.startAnimation(0, false);
                    }
                    if (sprite.animationEnded()) {
                        // Pick a new animation.
                        int r = (Fonts.random.nextInt() >>> 1) % 10;
                        if (r == 0) {
                            sprite.startAnimation(1, false);
                        } else {
                            sprite.startAnimation(0, false);
                        }
                    }
                }
            }
        }

        // Live bodies are drawn only when asked; the bullet uses frame 2 once triggered and frame
        // 1 before.
        if (isActive) {
            // Draw all objects in the world.
            for (Body object = world.bodies; object != null; object = object.next) {
                int xpos = (int) (object.transform.x * 100.0F) - cameraX >> (zoomed ? 1 : 0);
                int ypos = Layout.screenHeight - 1
                    + (cameraY - (int) (object.transform.y * 100.0F) >> (zoomed ? 1 : 0));
                if (object == activeBullet) {
                    if (activeBullet.triggered) {
                        if (zoomed) {
                            bulletZoomSprite.frame = 2;
                            bulletZoomSprite.x = xpos;
                            bulletZoomSprite.y = ypos;
                            bulletZoomSprite.paint(g);
                        } else {
                            bulletSprite.frame = 2;
                            bulletSprite.x = xpos;
                            bulletSprite.y = ypos;
                            bulletSprite.paint(g);
                        }
                    } else if (zoomed) {
                        bulletZoomSprite.frame = 1;
                        bulletZoomSprite.x = xpos;
                        bulletZoomSprite.y = ypos;
                        bulletZoomSprite.paint(g);
                    } else {
                        bulletSprite.frame = 1;
                        bulletSprite.x = xpos;
                        bulletSprite.y = ypos;
                        bulletSprite.paint(g);
                    }
                } else {
                    // Other bodies are drawn by type and material with their angle and health in
                    // percent; the ground (type -1) has no sprite.
                    Sprite sprite = getSprite(object.type, object.material);
                    if (sprite != null) {
                        sprite.angle = object.sweep.angle;
                        sprite.paint(g, xpos, ypos, (int) (object.health * 100.0F / object.maxHealth));
                    }
                }
            }
        }

        // Draw all recorded objects in their state.
        if (platform != null) {
            for (int i = 0; i < platform.xs.length; i++) {
                Sprite sprite = getSprite(platform.types[i], platform.materials[i]);

                if (sprite != null) {
                    int xpos = (int) (platform.xs[i] * 100.0F) - cameraX >> (zoomed ? 1 : 0);
                    int ypos = Layout.screenHeight - 1
                        + (cameraY - (int) (platform.ys[i] * 100.0F) >> (zoomed ? 1 : 0));

                    float time;
                    if (i == platform.bulletIndex
                        && (time = (Fonts.time - statsSnapshot.startTime) / 1000.0F) < statsSnapshot.endTime) {
                        // The triggered frame is shown from the recorded trigger time on, and only
                        // if a trigger was recorded.
                        if (!(time < statsSnapshot.triggerTime) && !(statsSnapshot.triggerTime <= 0.0F)) {
                            // Show the triggered bullet.
                            if (zoomed) {
                                bulletZoomSprite.frame = 2;
                                bulletZoomSprite.x = xpos;
                                bulletZoomSprite.y = ypos;
                                bulletZoomSprite.paint(g);
                            } else {
                                bulletSprite.frame = 2;
                                bulletSprite.x = xpos;
                                bulletSprite.y = ypos;
                                bulletSprite.paint(g);
                            }
                        } else if (zoomed) {
                            // Show a normal bullet.
                            bulletZoomSprite.frame = 1;
                            bulletZoomSprite.x = xpos;
                            bulletZoomSprite.y = ypos;
                            bulletZoomSprite.paint(g);
                        } else {
                            bulletSprite.frame = 1;
                            bulletSprite.x = xpos;
                            bulletSprite.y = ypos;
                            bulletSprite.paint(g);
                        }
                    } else {
                        // Draw any other object.
                        sprite.angle = platform.angles[i];
                        sprite.paint(g, xpos, ypos, platform.healths[i]);
                    }
                }
            }

            // Take over the effects of this frame.
            if (platform.effectSprites != null) {
                for (int i = 0; i < platform.effectSprites.length; i++) {
                    statsSnapshot.effectXs.insert(statsSnapshot.effectXs.cursor++, platform.effectXs[i]);
                    statsSnapshot.effectYs.insert(statsSnapshot.effectYs.cursor++, platform.effectYs[i]);
                    TextStyle effect = platform.effectSprites[i];
                    effect.rewind();
                    statsSnapshot.effectSprites.insert(statsSnapshot.effectSprites.cursor++, effect);
                }
                platform.effectXs = null;
                platform.effectYs = null;
                platform.effectSprites = null;
            }

            // Draw effects.
            for (int i = 0; i < statsSnapshot.effectSprites.cursor; i++) {
                TextStyle sprite = (TextStyle) statsSnapshot.effectSprites.objects()[i];
                sprite.x = (int) (statsSnapshot.effectXs.floats()[i] * 100.0F) - cameraX >> (zoomed ? 1 : 0);
                sprite.y = Layout.screenHeight - 1
                    + (cameraY - (int) (statsSnapshot.effectYs.floats()[i] * 100.0F) >> (zoomed ? 1 : 0));
                sprite.paint(g);

                if (sprite.animationEnded()) {
                    statsSnapshot.effectXs.remove(i);
                    statsSnapshot.effectYs.remove(i);
                    statsSnapshot.effectSprites.remove(i);
                    i--;
                }
            }

            // Take over the points of this frame.
            if (platform.scores != null) {
                for (int i = 0; i < platform.scores.length; i++) {
                    statsSnapshot.scoreXs.insert(statsSnapshot.scoreXs.cursor++, platform.scoreXs[i]);
                    statsSnapshot.scoreYs.insert(statsSnapshot.scoreYs.cursor++, platform.scoreYs[i]);
                    statsSnapshot.scoreValues.insert(statsSnapshot.scoreValues.cursor++, platform.scores[i]);
                    statsSnapshot.scoreTimes.insert(statsSnapshot.scoreTimes.cursor++,
                        (int) (Fonts.time - statsSnapshot.startTime));
                }
                platform.scoreXs = null;
                platform.scoreYs = null;
                platform.scores = null;
            }

            // Draw rising points.
            for (int i = 0; i < statsSnapshot.scoreValues.cursor; i++) {
                int score = statsSnapshot.scoreValues.ints()[i];
                int startTime = statsSnapshot.scoreTimes.ints()[i];
                int xpos = (int) (statsSnapshot.scoreXs.floats()[i] * 100.0F) - cameraX >> (zoomed ? 1 : 0);
                int ypos = Layout.screenHeight - 1
                    + (cameraY - (int) (statsSnapshot.scoreYs.floats()[i] * 100.0F) >> (zoomed ? 1 : 0));
                int height = (int) (200.0F * (Fonts.time - statsSnapshot.startTime - startTime) / 1000.0F);
                drawNumber(g, score, xpos, ypos - height, instance.scoreNumbersSprite);

                if (ypos - height < 0) {
                    statsSnapshot.scoreXs.remove(i);
                    statsSnapshot.scoreYs.remove(i);
                    statsSnapshot.scoreValues.remove(i);
                    statsSnapshot.scoreTimes.remove(i);
                    i--;
                }
            }

            // A frame's vibration and sound run once, then are cleared on the frame.
            if (Layout.vibrationEnabled && platform.vibration > 0) {
                Midlet.vibrate(platform.vibration);
                platform.vibration = 0;
            }

            if (Layout.soundEnabled && platform.soundId >= 0) {
                Fonts.sound.play(platform.soundId, 1);
                platform.soundId = -1;
            }
        }
    }

    /**
     * Creates a body and adds it to the world.
     *
     * @param x        horizontal position
     * @param y        vertical position
     * @param angle    angle of body in radians
     * @param type     type of body to create
     * @param material material of body to create
     * @return the created body
     */
    private Body createBody(float x, float y, float angle, byte type, byte material) {
        // Sizes below are in world units (100 pixels each).
        BodyDef def = new BodyDef();
        def.x = x;
        def.y = y;
        def.angle = angle;

        Body object = world.createBody(def);
        object.type = type;
        object.material = material;

        FixtureDef shape;
        // Type 0 is a long plank, types 1 and 17 squares, type 2 a half-height block and type 4 an
        // octagon with radius 0.12.
        if (type == 0) {
            shape = new Polygon();
            ((Polygon) shape).setAsBox(0.3F, 0.05F);
        } else if (type == 1) {
            shape = new Polygon();
            ((Polygon) shape).setAsBox(0.12F, 0.12F);
        } else if (type == 2) {
            shape = new Polygon();
            ((Polygon) shape).setAsBox(0.15F, 0.075F);
        } else if (type == 3) {
            // The triangle vertices average to the origin, e.g. (-1/15 + 2/15 - 1/15) / 3 = 0 for
            // x, so the body's centre is the triangle's centroid; type 8 is the mirrored triangle.
            shape = new Polygon();
            ((Polygon) shape).addVertex(new Vec2(-0.06666666F, -0.06666666F));
            ((Polygon) shape).addVertex(new Vec2(0.13333333F, -0.06666666F));
            ((Polygon) shape).addVertex(new Vec2(-0.06666666F, 0.13333333F));
        } else if (type == 4) {
            shape = new Polygon();
            for (int i = 0; i < 8; i++) {
                float ang = 6.2831855F * i / 8.0F;
                ((Polygon) shape).addVertex(new Vec2(0.12F * (float) Math.cos(ang), 0.12F * (float) Math.sin(ang)));
            }
        } else if (type == 5 || type == 6 || type == 7) {
            // Types 5 to 7 are the larger static map pieces.
            shape = new Polygon();
            ((Polygon) shape).setAsBox(0.32F, 0.16F);
        } else if (type == 8) {
            shape = new Polygon();
            ((Polygon) shape).addVertex(new Vec2(0.06666666F, -0.06666666F));
            ((Polygon) shape).addVertex(new Vec2(0.06666666F, 0.13333333F));
            ((Polygon) shape).addVertex(new Vec2(-0.13333333F, -0.06666666F));
        } else if (type == 21 || type == 22 || type == 23 || type == 24 || type == 42 || type == 43) {
            // Birds and types 42 and 43 are octagons sized from the radius table.
            shape = new Polygon();
            float r = Strings.typeRadii.getFloat(type) / 100.0F;
            for (int i = 0; i < 8; i++) {
                float ang = 6.2831855F * i / 8.0F;
                ((Polygon) shape).addVertex(new Vec2(r * (float) Math.cos(ang), r * (float) Math.sin(ang)));
            }
        } else if (type == 17) {
            shape = new Polygon();
            ((Polygon) shape).setAsBox(0.15F, 0.15F);
        } else if (type == 31) {
            shape = new Polygon();
            ((Polygon) shape).setAsBox(0.15F, 0.1F);
        } else if (type == 32) {
            shape = new Polygon();
            ((Polygon) shape).setAsBox(0.15F, 0.1F);
        } else if (type == 33) {
            shape = new Polygon();
            ((Polygon) shape).setAsBox(0.1F, 0.16F);
        } else {
            // Types without a shape here stop the game.
            throw new RuntimeException("Object type " + type + " not supported.");
        }
        // Density is the product of the type and material factors.
        shape.density = Strings.typeDensities.getFloat(type) * Strings.materialDensities.getFloat(material);
        shape.friction = 0.5F;
        object.addShape(shape);
        // The static types 5 to 8 get no mass update and no health.
        if (type != -1 && type != 5 && type != 6 && type != 7 && type != 8) {
            object.updateMass();
            object.health = object.mass / shape.density;
            object.health *= Strings.typeStrengths.getFloat(type) * Strings.materialStrengths.getFloat(material);
            object.maxHealth = object.health;
        }
        // These body-level friction and restitution values are set in addition to the shape's
        // friction.
        object.friction = 0.2F;
        object.restitution = 1.0F;
        return object;
    }

    /**
     * Retrieves the sprite for the specified type of object. Block 17 and the round block 43 it
     * turns into are drawn as the material's square and round blocks, and cat 16 as cat 11.
     *
     * @param type     type of object
     * @param material material type of object
     * @return sprite instance for this object, or null for type -1
     */
    private Sprite getSprite(byte type, byte material) {
        Sprite sprite;
        // Zoomed or not, the chosen sprite is null if it was never built for this level.
        if (type == -1) {
            sprite = null;
        } else if (type == 0) {
            if (material == 1) {
                sprite = zoomed ? glassZoomLeft : glassSpriteLeft;
            } else if (material == 2) {
                sprite = zoomed ? woodZoomLeft : woodSpriteLeft;
            } else if (material == 3) {
                sprite = zoomed ? stoneZoomLeft : stoneSpriteLeft;
            } else {
                // Block types need material 1, 2 or 3.
                throw new RuntimeException("Object material " + material + " not supported.");
            }
        } else if (type == 1 || type == 17) {
            if (material == 1) {
                sprite = zoomed ? glassZoomMid : glassSpriteMid;
            } else if (material == 2) {
                sprite = zoomed ? woodZoomMid : woodSpriteMid;
            } else if (material == 3) {
                sprite = zoomed ? stoneZoomMid : stoneSpriteMid;
            } else {
                throw new RuntimeException("Object material " + material + " not supported.");
            }
        } else if (type == 2) {
            if (material == 1) {
                sprite = zoomed ? glassZoomRight : glassSpriteRight;
            } else if (material == 2) {
                sprite = zoomed ? woodZoomRight : woodSpriteRight;
            } else if (material == 3) {
                sprite = zoomed ? stoneZoomRight : stoneSpriteRight;
            } else {
                throw new RuntimeException("Object material " + material + " not supported.");
            }
        } else if (type == 3) {
            if (material == 1) {
                sprite = zoomed ? glassZoomFar : glassSpriteFar;
            } else if (material == 2) {
                sprite = zoomed ? woodZoomFar : woodSpriteFar;
            } else if (material == 3) {
                sprite = zoomed ? stoneZoomFar : stoneSpriteFar;
            } else {
                throw new RuntimeException("Object material " + material + " not supported.");
            }
        } else if (type == 4 || type == 43) {
            if (material == 1) {
                sprite = zoomed ? glassZoomEdge : glassSpriteEdge;
            } else if (material == 2) {
                sprite = zoomed ? woodZoomEdge : woodSpriteEdge;
            } else if (material == 3) {
                sprite = zoomed ? stoneZoomEdge : stoneSpriteEdge;
            } else {
                throw new RuntimeException("Object material " + material + " not supported.");
            }
        } else if (type == 5) {
            sprite = zoomed ? mapZoom1 : mapSprite1;
        } else if (type == 6) {
            sprite = zoomed ? mapZoom2 : mapSprite2;
        } else if (type == 7) {
            sprite = zoomed ? mapZoom3 : mapSprite3;
        } else if (type == 8) {
            sprite = zoomed ? mapZoom4 : mapSprite4;
        } else if (type == 11 || type == 16) {
            sprite = zoomed ? catZoom1 : catSprite1;
        } else if (type == 12) {
            sprite = zoomed ? catZoom2 : catSprite2;
        } else if (type == 13) {
            sprite = zoomed ? catZoom3 : catSprite3;
        } else if (type == 14) {
            sprite = zoomed ? catZoom4 : catSprite4;
        } else if (type == 15) {
            sprite = zoomed ? catZoom5 : catSprite5;
        } else if (type == 42) {
            sprite = zoomed ? catZoomAlt5 : catSpriteAlt5;
        } else if (type == 21) {
            sprite = zoomed ? birdZoom1 : birdSprite1;
        } else if (type == 22) {
            sprite = zoomed ? birdZoom2 : birdSprite2;
        } else if (type == 23) {
            sprite = zoomed ? birdZoom3 : birdSprite3;
        } else if (type == 24) {
            sprite = zoomed ? birdZoom4 : birdSprite4;
        } else if (type == 41) {
            sprite = zoomed ? clawZoom : clawSprite;
        } else if (type == 31) {
            sprite = zoomed ? sausageZoom : sausageSprite;
        } else if (type == 32) {
            sprite = zoomed ? cheeseZoom : cheeseSprite;
        } else if (type == 33) {
            sprite = zoomed ? milkZoom : milkSprite;
        } else {
            throw new RuntimeException("Object type " + type + " not supported.");
        }

        return sprite;
    }

    /**
     * Stores the game progress.
     *
     * @param out stream used for storing game data
     * @throws IOException if I/O errors occur
     */
    public final void save(DataOutputStream out) throws IOException {
        // The record has a fixed layout that load reads in the same order: 5 booleans, 40 star
        // bytes, 40 score ints, 40 booleans, 400 item bytes, 80 booleans and 6 ints, 749 bytes in
        // all.
        for (int i = 0; i < episodeLocked.length; i++) {
            out.writeBoolean(episodeLocked[i]);
        }
        for (int i = 0; i < starsGrid.length; i++) {
            for (int j = 0; j < starsGrid[i].length; j++) {
                out.writeByte(starsGrid[i][j]);
            }
        }
        for (int i = 0; i < scoreGrid.length; i++) {
            for (int j = 0; j < scoreGrid[i].length; j++) {
                out.writeInt(scoreGrid[i][j]);
            }
        }
        for (int i = 0; i < levelLocked.length; i++) {
            for (int j = 0; j < levelLocked[i].length; j++) {
                out.writeBoolean(levelLocked[i][j]);
            }
        }
        for (int i = 0; i < boughtItems.length; i++) {
            for (int j = 0; j < boughtItems[i].length; j++) {
                for (int k = 0; k < boughtItems[i][j].length; k++) {
                    out.writeByte(boughtItems[i][j][k]);
                }
            }
        }
        for (int i = 0; i < hasExtraPoints.length; i++) {
            for (int j = 0; j < hasExtraPoints[i].length; j++) {
                out.writeBoolean(hasExtraPoints[i][j]);
            }
        }
        for (int i = 0; i < hasBonusPoints.length; i++) {
            for (int j = 0; j < hasBonusPoints[i].length; j++) {
                out.writeBoolean(hasBonusPoints[i][j]);
            }
        }

        out.writeInt(glassDestroyed);
        out.writeInt(woodDestroyed);
        out.writeInt(stoneDestroyed);
        out.writeInt(bonusesCollected);
        out.writeInt(maxBirdsPerShot);
        out.writeInt(maxBlocksPerShot);
    }

    /**
     * Reads the game progress.
     *
     * @param in stream used for restoring game data
     * @throws IOException if I/O errors occur
     */
    public final void load(DataInputStream in) throws IOException {
        // Reads fields in exactly the order save writes them; the array sizes fixed in the
        // constructor determine how much is read.
        for (int i = 0; i < episodeLocked.length; i++) {
            episodeLocked[i] = in.readBoolean();
        }
        for (int i = 0; i < starsGrid.length; i++) {
            for (int j = 0; j < starsGrid[i].length; j++) {
                starsGrid[i][j] = in.readByte();
            }
        }
        for (int i = 0; i < scoreGrid.length; i++) {
            for (int j = 0; j < scoreGrid[i].length; j++) {
                scoreGrid[i][j] = in.readInt();
            }
        }
        for (int i = 0; i < levelLocked.length; i++) {
            for (int j = 0; j < levelLocked[i].length; j++) {
                levelLocked[i][j] = in.readBoolean();
            }
        }
        for (int i = 0; i < boughtItems.length; i++) {
            for (int j = 0; j < boughtItems[i].length; j++) {
                for (int k = 0; k < boughtItems[i][j].length; k++) {
                    boughtItems[i][j][k] = in.readByte();
                }
            }
        }
        for (int i = 0; i < hasExtraPoints.length; i++) {
            for (int j = 0; j < hasExtraPoints[i].length; j++) {
                hasExtraPoints[i][j] = in.readBoolean();
            }
        }
        for (int i = 0; i < hasBonusPoints.length; i++) {
            for (int j = 0; j < hasBonusPoints[i].length; j++) {
                hasBonusPoints[i][j] = in.readBoolean();
            }
        }

        glassDestroyed = in.readInt();
        woodDestroyed = in.readInt();
        stoneDestroyed = in.readInt();
        bonusesCollected = in.readInt();
        maxBirdsPerShot = in.readInt();
        maxBlocksPerShot = in.readInt();
    }

    /**
     * Draws a number with the specified digit frames.
     *
     * @param g      the graphics context to draw on, or null to only measure
     * @param number the number to draw
     * @param x      x position on screen
     * @param y      y position on screen
     * @param style  the sprite with the digits
     * @return the width of the number
     */
    public static int drawNumber(GraphicsContext g, int number, int x, int y, TextStyle style) {
        // Digits are collected from the last one, so 0 gives the single digit 0, and drawn from
        // the first, e.g. 305 is stored as 5, 0, 3 and drawn as 3, 0, 5.
        if (number < 0) {
            throw new RuntimeException("Number is negative.");
        }
        int dpos = 0;
        int n = number;
        // Collect all digits of this number.
        while (n >= 0) {
            digitBuffer[dpos] = n % 10;
            int rest = n / 10;
            n = rest == 0 ? -1 : rest;
            dpos++;
        }

        // Place all digits from left to right.
        int width = 0;
        for (int k = dpos - 1; k >= 0; k--) {
            style.frame = digitBuffer[k];
            style.x = x + width;
            style.y = y;
            if (g != null) {
                style.paint(g);
            }
            // The returned width is the sum of the digit frame widths, so a null graphics context
            // only measures.
            width += style.frameWidth(digitBuffer[k]);
        }
        return width;
    }

    /**
     * Sets up an icon and performs a command when it is touched.
     *
     * @param sprite    sprite for the icon
     * @param animation frame of the icon
     * @param x         x on-screen position of the icon
     * @param y         y on-screen position of the icon
     * @param id        command to perform if the user touches the icon
     */
    private static void handleButton(TextStyle sprite, int animation, int x, int y, int id) {
        // The frame is set first because the hit test uses the bounds of the current frame; a hit
        // consumes pointer state 2 so no other control reacts to it.
        sprite.frame = animation;
        sprite.transform = 0;
        if (Input.pointerState == 2 && sprite.contains(x, y, Input.pointerX, Input.pointerY)) {
            Input.pointerState = 0;
            instance.onCommand(null, id);
        }
    }

    /**
     * Draws an icon.
     *
     * @param g         the graphics context to draw on.
     * @param sprite    sprite for the icon
     * @param animation frame of the icon
     * @param x         x on-screen position of the icon
     * @param y         y on-screen position of the icon
     */
    private static void drawButton(GraphicsContext g, TextStyle sprite, int animation, int x, int y) {
        sprite.frame = animation;
        sprite.transform = 0;
        sprite.x = x;
        sprite.y = y;
        sprite.paint(g);
    }

    /**
     * Checks whether all bullets are used while birds are left.
     *
     * @return true if the level is lost
     */
    private boolean isLevelLost() {
        // Losing needs both an empty bullet list and a bird left, so using the last bullet to
        // clear the birds wins.
        return levelData.bulletTypes.cursor == 0 && !allBirdsDestroyed();
    }

    /**
     * Checks whether all birds are destroyed.
     *
     * @return true if no bird is left, false otherwise
     */
    private boolean allBirdsDestroyed() {
        // Bird types are 21 to 24; one found bird is enough to stop.
        boolean finished = true;
        for (Body object = world.bodies; object != null; object = object.next) {
            if (object.type == 21 || object.type == 22 || object.type == 23 || object.type == 24) {
                finished = false;
                break;
            }
        }
        return finished;
    }

    /**
     * Updates the score list and unlocks new episodes and levels.
     *
     * @param scoreCount amount of stars scored
     */
    private void updateProgress(int scoreCount) {
        // Only better stars and scores are stored, e.g. 2 stars after 3 keeps 3.
        if (starsGrid[episodeIndex][levelIndex] < scoreCount) {
            starsGrid[episodeIndex][levelIndex] = (byte) scoreCount;
        }
        if (scoreGrid[episodeIndex][levelIndex] < levelScore) {
            scoreGrid[episodeIndex][levelIndex] = levelScore;
        }
        // Unlocks are recounted over all levels: a level opens when the previous level in
        // episode-major order has a star, and an episode opens when the running star total through
        // it reaches its threshold.
        int totalStars = 0;
        byte prevStarCount = 0;
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 8; j++) {
                byte starCount = starsGrid[i][j];
                totalStars += starCount;
                if (prevStarCount > 0) {
                    levelLocked[i][j] = false;
                }
                prevStarCount = starCount;
            }
            if (totalStars >= Strings.starsToUnlock[i]) {
                episodeLocked[i] = false;
            }
        }

        Midlet.saveGame();
    }

    /**
     * Returns the name of the digits file of the current episode.
     */
    private String getNumbersFile() {
        // E.g. episode index 2 gives numbers3.act.
        int episode = episodeIndex + 1;
        return "numbers.bin/numbers.png/numbers" + episode + ".act";
    }

    /**
     * Retrieves the small digits sprite.
     */
    public static TextStyle getSmallNumbers() {
        return instance.smallNumbersSprite;
    }

    /**
     * Handles the dialog that asks whether to restart the level.
     */
    private void updateExitDialog() {
        // While the dialog shows it gets all input; its buttons send 24 or 25.
        if (exitDialogShown) {
            exitDialog.update();
            if (exitDialog.isDone()) {
                applyStateChange();
            }
            return;
        }
        // Pointer state 2 on frame 54 at the bottom left, or the back key, opens the restart
        // dialog.
        if (Input.pointerState == 2) {
            Fonts.buttons[index].transform = 0;
            Fonts.buttons[index].frame = 54;
            Fonts.buttons[index].x = 0;
            Fonts.buttons[index].y = Layout.screenHeight;
            if (Fonts.buttons[index].contains(Fonts.buttons[index].x, Fonts.buttons[index].y,
                Input.pointerX, Input.pointerY)) {
                Input.pointerState = 0;
                exitDialogShown = true;
            }
        }
        if (Input.backPressed) {
            Input.clearKeys();
            exitDialogShown = true;
        }
    }

    /**
     * Draws the restart dialog or the button that opens it.
     */
    private void drawExitButton(GraphicsContext g) {
        // The dialog replaces the button while it is open.
        if (exitDialogShown) {
            exitDialog.paint(g);
            return;
        }
        Fonts.buttons[index].transform = 0;
        Fonts.buttons[index].frame = 54;
        Fonts.buttons[index].x = 0;
        Fonts.buttons[index].y = Layout.screenHeight;
        Fonts.buttons[index].paint(g);
    }

    /**
     * Shows the episode selection.
     */
    private void updateEpisodeSelection() {
        if (stateEntered) {
            // Music 5 loops (-1) and is restarted only if something else was playing.
            if (Fonts.sound.current() != 5) {
                Fonts.sound.stop();
                if (Layout.musicEnabled) {
                    Fonts.sound.play(5, -1);
                }
            }
            episodeMenu = new Menu(this, Fonts.font, -1, 0, false, true);
            episodeMenu.setBackCommand(Strings.backText, 1);
            episodeGrid = new EpisodeGrid(5, new WrappedText(Strings.selectText), 6);
            // The grid grows its arrays by 10 when full; itemSize becomes the tallest icon plus 4.
            for (int i = 0; i < 5; i++) {
                // Add an episode icon, growing the arrays when they are full.
                if (episodeGrid.count == episodeGrid.items.length) {
                    int newLength = episodeGrid.items.length + 10;
                    TextStyle[] items = new TextStyle[newLength];
                    boolean[] locked = new boolean[newLength];
                    if (items.length > episodeGrid.items.length) {
                        System.arraycopy(episodeGrid.items, 0, items, 0, episodeGrid.items.length);
                        System.arraycopy(episodeGrid.locked, 0, locked, 0, episodeGrid.locked.length);
                    } else {
                        System.arraycopy(episodeGrid.items, 0, items, 0, items.length);
                        System.arraycopy(episodeGrid.locked, 0, locked, 0, locked.length);
                    }
                    episodeGrid.items = items;
                    episodeGrid.locked = locked;
                }
                episodeGrid.items[episodeGrid.count] = new TextStyle("episodes.bin");
                episodeGrid.items[episodeGrid.count].frame = i;
                episodeGrid.locked[episodeGrid.count] = episodeLocked[i];
                int size = episodeGrid.items[episodeGrid.count]
                    .frameHeight(episodeGrid.items[episodeGrid.count].frame) + 4;
                if (size > episodeGrid.itemSize) {
                    episodeGrid.itemSize = size;
                }
                episodeGrid.count++;
            }
            // The grid starts on the current episode; command 5 then fills the star and name
            // labels for it.
            episodeGrid.selected = episodeIndex;
            episodeMenu.add(episodeGrid);
            TextStyle icon = new TextStyle("ingame_gui.bin");
            icon.frame = 62;
            starCountLabel = new HudLabel(icon, new WrappedText(""));
            episodeMenu.add(starCountLabel);
            episodeLabel = new MenuItemWrapper(new WrappedText(""), 1);
            episodeMenu.add(episodeLabel);
            onCommand(episodeGrid, 5);
        }
        episodeMenu.update();
        if (episodeMenu.isDone()) {
            applyStateChange();
        }
    }

    /**
     * Shows the level selection.
     */
    private void updateLevelSelection() {
        if (stateEntered) {
            if (Fonts.sound.current() != 5) {
                Fonts.sound.stop();
                if (Layout.musicEnabled) {
                    Fonts.sound.play(5, -1);
                }
            }
            // Locked levels show frame 57 and open ones 58 plus their stars, i.e. 58 to 61.
            int[] frames = new int[8];
            for (int i = 0; i < 8; i++) {
                if (levelLocked[episodeIndex][i]) {
                    frames[i] = 57;
                } else {
                    frames[i] = 58 + starsGrid[episodeIndex][i];
                }
            }
            levelMenu = new Menu(this, Fonts.font, Strings.levelsTitle, 0, false, false);
            levelMenu.setBackCommand(Strings.backText, 2);
            // Touch screens other than 320 by 240 get a 2 by 4 grid, others a 3 by 3 one.
            if (Layout.touchScreen && (Layout.screenWidth != 320 || Layout.screenHeight != 240)) {
                levelPicker = new GridWidget(Fonts.buttons[index], frames, 2, 4,
                    new WrappedText(Strings.selectText), 7, -1);
            } else {
                levelPicker = new GridWidget(Fonts.buttons[index], frames, 3, 3,
                    new WrappedText(Strings.selectText), 7, -1);
            }
            levelPicker.selectedIndex = levelIndex;
            levelMenu.add(levelPicker);
            // An automatic start picks the current level right away.
            if (autoStartLevel) {
                autoStartLevel = false;
                onCommand(levelPicker, 7);
            }
        }
        levelMenu.update();
        if (levelMenu.isDone()) {
            applyStateChange();
        }
    }

    /**
     * Shows the shop.
     */
    private void updateShop() {
        if (stateEntered) {
            // Only items of the episode's list appear; the point upgrades are hidden once bought
            // for this level.
            shopMenu = new Menu(this, Fonts.font, Strings.shopTitle, 0, false, true);
            shopMenu.setBackCommand(Strings.backText, 4);
            buyList = new BuyList(11, new WrappedText(Strings.selectText), 12);
            byte[] items = (byte[]) Strings.shopItems.get(episodeIndex);
            for (int i = 0; i < items.length; i++) {
                byte type = items[i];
                // Point upgrades are only offered once.
                if ((type != 34 || !hasExtraPoints[episodeIndex][levelIndex])
                    && (type != 35 || !hasBonusPoints[episodeIndex][levelIndex])) {
                    String file = (String) Strings.itemSpriteFiles.get(type);
                    int frame = 0;
                    // Upgrade 35 and removal 44 use other frames of their sheets.
                    if (type == 35) {
                        frame = 1;
                    } else if (type == 44) {
                        frame = 54;
                    }
                    // The list grows by 10 when full; itemSize becomes the tallest icon plus 4.
                    if (buyList.count == buyList.items.length) {
                        int newLength = buyList.items.length + 10;
                        TextStyle[] sprites = new TextStyle[newLength];
                        byte[] types = new byte[newLength];
                        if (sprites.length > buyList.items.length) {
                            System.arraycopy(buyList.items, 0, sprites, 0, buyList.items.length);
                            System.arraycopy(buyList.types, 0, types, 0, buyList.types.length);
                        } else {
                            System.arraycopy(buyList.items, 0, sprites, 0, sprites.length);
                            System.arraycopy(buyList.types, 0, types, 0, types.length);
                        }
                        buyList.items = sprites;
                        buyList.types = types;
                    }
                    buyList.items[buyList.count] = new TextStyle(file);
                    buyList.items[buyList.count].frame = frame;
                    buyList.types[buyList.count] = type;
                    int size = buyList.items[buyList.count].frameHeight(buyList.items[buyList.count].frame) + 4;
                    if (size > buyList.itemSize) {
                        buyList.itemSize = size;
                    }
                    buyList.count++;
                }
            }
            shopMenu.add(buyList);
            itemInfoLabel = new MenuItemWrapper(new WrappedText(""), 0);
            shopMenu.add(itemInfoLabel);
            itemCostLabel = new MenuItemWrapper(new WrappedText(""), 0);
            shopMenu.add(itemCostLabel);
            // Command 11 fills the labels for the first item.
            onCommand(buyList, 11);
        }
        // On touch screens frame 53 buys the selected item (12).
        if (Layout.touchScreen) {
            handleButton(Fonts.buttons[index], 53,
                Layout.screenWidth - Fonts.buttons[index].frameWidth(53), Layout.screenHeight, 12);
        }
        shopMenu.update();
        if (shopMenu.isDone()) {
            applyStateChange();
        }
    }

    /**
     * Awards points for the unused bullets and shows the rising points.
     */
    private void updateRemainingBullets() {
        // The camera scrolls back first; on the update it arrives, each unused bullet, including
        // one on the band, scores 5000 at its drawn position turned back into world units.
        if (stateEntered) {
            scrollToStart = true;
        }
        if (scrollToStart) {
            if (!scrollTowardsStart()) {
                if (levelData.selectedBullet >= 0 && levelData.selectedBullet < levelData.bulletSprites.cursor) {
                    int launchX = (levelData.catapultX + Background.launchOffset[0]) - cameraX;
                    int launchY = -(levelData.catapultY + Background.launchOffset[1])
                        + Layout.screenHeight - 1 + cameraY;
                    int bulletX = (int) (launchX - Math.cos(aimAngle) * 50.0);
                    int bulletY = (int) (launchY + Math.sin(aimAngle) * 50.0);
                    // E.g. with both upgrades each bullet adds 5000 * 110 / 100 * 120 / 100 =
                    // 6600.
                    addScore((bulletX + cameraX) / 100.0F, (Layout.screenHeight - 1 - bulletY + cameraY) / 100.0F,
                        5000);
                }
                // The positions repeat drawLevel's layout of the waiting bullets.
                int xpos = levelData.catapultX - cameraX;
                for (int i = 0; i < levelData.bulletSprites.cursor; i++) {
                    byte type = levelData.bulletTypes.bytes()[i];
                    TextStyle sprite = (TextStyle) levelData.bulletSprites.objects()[i];
                    int spriteWidth = sprite.frameWidth(0);
                    int ypos = (int) (Strings.typeRadii.getFloat(type) * 1.2F);
                    sprite.x = xpos + (spriteWidth >> 1);
                    xpos += spriteWidth;
                    sprite.y = Layout.screenHeight - 1 - ypos + cameraY;
                    float x = (sprite.x + cameraX) / 100.0F;
                    float y = (Layout.screenHeight - 1 - sprite.y + cameraY) / 100.0F;
                    if (i != levelData.selectedBullet) {
                        addScore(x, y, 5000);
                    }
                }
            }
            return;
        }
        updateExitDialog();
        // New points move into the rising list with the current replay time; paint raises and
        // drops them.
        for (int i = 0; i < world.scoreValues.cursor; i++) {
            statsSnapshot.scoreXs.insert(statsSnapshot.scoreXs.cursor++, world.scoreXs.floats()[i]);
            statsSnapshot.scoreYs.insert(statsSnapshot.scoreYs.cursor++, world.scoreYs.floats()[i]);
            statsSnapshot.scoreValues.insert(statsSnapshot.scoreValues.cursor++, world.scoreValues.ints()[i]);
            statsSnapshot.scoreTimes.insert(statsSnapshot.scoreTimes.cursor++,
                (int) (Fonts.time - statsSnapshot.startTime));
        }
        world.scoreXs.clear();
        world.scoreYs.clear();
        world.scoreValues.clear();
        // When every point has left the screen the level ends.
        if (statsSnapshot.scoreValues.cursor == 0) {
            // Counts levels with stars, counting the current one as done.
            int completedLevels = 0;
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 8; j++) {
                    completedLevels += starsGrid[i][j] > 0 || i == episodeIndex && j == levelIndex ? 1 : 0;
                }
            }
            // The final movie follows the last level once every level is completed, this won play
            // included (its stars are stored by the result).
            if (episodeIndex == 4 && levelIndex == 7 && completedLevels == 40) {
                changeState(19);
                return;
            }
            changeState(15);
        }
    }
}
