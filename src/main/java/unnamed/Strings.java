package unnamed;

/**
 * Text ids (line numbers of texts.txt; the medal texts in medal order) and the game's data tables.
 */
public final class Strings {
	public static final int backText = 0;
	public static final int selectText = 1;
	public static final int okText = 2;
	public static final int yesText = 3;
	public static final int noText = 4;
	public static final int retryText = 5;
	public static final int nextLevelText = 6;
	public static final int levelsText = 7;
	public static final int quitText = 8;
	public static final int pauseTitle = 9;
	public static final int levelsTitle = 10;
	public static final int shopTitle = 11;
	public static final int loadingTitle = 12;
	public static final int tutorialTitle = 13;
	public static final int introTitle = 14;
	public static final int guessTitle = 15;
	public static final int numberGameTitle = 16;
	public static final int statsTitle = 17;
	public static final int levelWonTitle = 18;
	public static final int levelLostTitle = 19;
	public static final int episodeText = 20;
	public static final int starsMissingText = 21;
	public static final int restartQuestion = 22;
	public static final int slotsFullText = 23;
	public static final int removeItemsQuestion = 24;
	public static final int itemBoughtText = 25;
	public static final int guessQuestionText = 26;
	public static final int guessRightText = 27;
	public static final int guessWrongText = 28;
	public static final int numberGameHint = 29;
	public static final int loadingResourcesText = 30;
	public static final int loadingSpritesText = 31;
	public static final int creatingWorldText = 32;
	public static final int creatingObjectsText = 33;
	public static final int introText = 34;
	public static final int outroText = 35;
	public static final int statsHeader = 36;
	public static final int statBirdsText = 37;
	public static final int statBlocksText = 38;
	public static final int statBonusesText = 39;
	public static final int statGlassText = 40;
	public static final int statWoodText = 41;
	public static final int statStoneText = 42;
	public static final int statPerfectText = 43;
	public static final int statStarsText = 44;
	public static final int statEpisodeStarsText = 45;
	public static final int tipText1 = 46;
	public static final int tipText2 = 47;
	public static final int tipText3 = 48;
	public static final int tipText4 = 49;
	public static final int tipText5 = 50;
	public static final int tipText6 = 51;
	public static final int tipText7 = 52;
	public static final int tipText8 = 53;
	public static final int tipText9 = 54;
	public static final int tipText10 = 55;
	public static final int tipText11 = 56;
	public static final int medalAllStarsText = 57;
	public static final int medalBirdsText = 58;
	public static final int medalExplosionsText = 59;
	public static final int medalBonusesText = 60;
	public static final int medalBlocksText = 61;
	public static final int medalGlassText = 62;
	public static final int medalWoodText = 63;
	public static final int medalStoneText = 64;
	public static final int WAP_TITLE = 65;
	public static final int NUMBER_SAMPLE = 66;
	public static final int PHONE_NUMBER = 67;
	public static final int ENTER_NUMBER = 68;
	public static final int CONTACTS = 69;
	public static final int SEND = 70;
	public static final int SENDING = 71;
	public static final int NO_CONTACTS = 72;

	/** The dialog fill of each style. */
	public static final int[] colors = { 0x203060 };
}
