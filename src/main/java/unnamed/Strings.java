/*
 * Holds integer ids for the interface texts and fixed lookup tables indexed by episode, item type,
 * body type or material. Most type tables come from byType, which spreads a flat list of type and
 * value pairs into a 45-entry array, so a type reads its value by direct index. The shop lists
 * give item types per episode, and those same numbers index the item description, price and sprite
 * file tables.
 */
package unnamed;

/**
 * Text ids (line numbers of texts.txt; the medal texts in medal order) and the game's data tables.
 */
public final class Strings {
	/**
	 * The ids run from 0 to 86 without gaps, one per text line. A text added in the middle of the
	 * file shifts every later id, so each constant after it must shift too.
	 */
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
	/**
	 * There are eleven tip texts, with ids 46 to 56.
	 */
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
	/**
	 * There are eight medal texts, ids 57 to 64, in the same order as the medals.
	 */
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
	/**
	 * There are five episode names, ids 73 to 77, which episodeNames gathers in order.
	 */
	public static final int episodeName1 = 73;
	public static final int episodeName2 = 74;
	public static final int episodeName3 = 75;
	public static final int episodeName4 = 76;
	public static final int episodeName5 = 77;
	/**
	 * These are the item texts: ids 78 to 85 pair with item types 11 to 15, 34, 35 and 44 in
	 * itemDescriptions.
	 */
	public static final int itemCatText = 78;
	public static final int itemSpeedCatText = 79;
	public static final int itemBombCatText = 80;
	public static final int itemClawCatText = 81;
	public static final int itemFuseCatText = 82;
	public static final int itemExtraPointsText = 83;
	public static final int itemBonusPointsText = 84;
	public static final int itemRemoveText = 85;
	public static final int priceText = 86;

	/** Per episode: its name. */
	public static final ContactList episodeNames = new ContactList(new int[] {
			episodeName1, episodeName2, episodeName3, episodeName4, episodeName5 });

	/** The stars needed in all to open each episode. */
	public static final int[] starsToUnlock = { 0, 10, 25, 40, 60 };

	/** Per episode: the items of the shop. */
	public static final ContactList shopItems = new ContactList(new Object[] {
			new byte[] { 11, 12, 34, 35, 44 }, new byte[] { 11, 12, 13, 34, 35, 44 },
			new byte[] { 11, 13, 14, 34, 35, 44 }, new byte[] { 12, 14, 15, 34, 35, 44 },
			new byte[] { 11, 12, 13, 14, 15, 34, 35, 44 } });

	/** Per item type: its description, its price label and its picture files. */
	public static final ContactList itemDescriptions = new ContactList(byType(new int[] {
			11, itemCatText, 12, itemSpeedCatText, 13, itemBombCatText, 14, itemClawCatText,
			15, itemFuseCatText, 34, itemExtraPointsText, 35, itemBonusPointsText, 44, itemRemoveText }, 0));
	/**
	 * Every sold item shares the single price label, and types not in the list read 0.
	 */
	public static final ContactList itemPrices = new ContactList(byType(new int[] {
			11, priceText, 12, priceText, 13, priceText, 14, priceText, 15, priceText, 34, priceText,
			35, priceText, 44, priceText }, 0));
	/**
	 * The table is indexed directly by item type over 45 entries. Types 11 to 15 use cat1 to cat5,
	 * 16 reuses cat1, 34 and 35 use point and medals, 44 uses the interface sheet, and every other
	 * entry is null.
	 */
	public static final ContactList itemSpriteFiles = new ContactList(new Object[] {
			null, null, null, null, null, null, null, null, null, null, null, "cat1.bin", "cat2.bin",
			"cat3.bin", "cat4.bin", "cat5.bin", "cat1.bin", null, null, null, null, null, null, null, null, null,
			null, null, null, null, null, null, null, null, "point.bin", "medals.bin", null, null, null, null,
			null, null, null, null, "ingame_gui.bin" });
	/**
	 * This table covers indices 0 to 16 only, the cat types, and type 16 again reuses the cat1
	 * file.
	 */
	public static final ContactList itemZoomSpriteFiles = new ContactList(new Object[] {
			null, null, null, null, null, null, null, null, null, null, null, "cat1_zoom.bin",
			"cat2_zoom.bin", "cat3_zoom.bin", "cat4_zoom.bin", "cat5_zoom.bin", "cat1_zoom.bin" });

	/** Per episode: the number game's board and the points for a right guess. */
	public static final ContactList gridWidths = new ContactList(new byte[] { 3, 3, 4, 4, 4 });
	/**
	 * The three byte tables and guessBonuses have five entries each, one per episode. Example: the
	 * third episode has a 4 by 3 board, values up to 5 and a bonus of 4000 points.
	 */
	public static final ContactList gridHeights = new ContactList(new byte[] { 2, 3, 3, 3, 4 });
	public static final ContactList gridMaxValues = new ContactList(new byte[] { 3, 4, 5, 6, 7 });
	public static final ContactList guessBonuses = new ContactList(new int[] {
			2000, 3000, 4000, 5000, 6000 });

	/**
	 * Per body type: 0-4 blocks, 5-8 static pieces, 11-16 cats, 17 and 43 a block before and after
	 * its change, 21-24 birds, 31-33 bonuses, 41 claw, 42 exploding cat. Radii and speeds are in
	 * pixels, speeds per second.
	 */
	public static final ContactList typeDensities = new ContactList(byType(new float[] {
			0, 1, 1, 1, 2, 1, 3, 1, 4, 1, 5, 1, 6, 1, 7, 1, 8, 1, 11, 2, 12, 2, 13, 2, 14, 2, 15, 2, 16, 2,
			17, 1, 21, 1, 22, 1, 23, 1, 24, 1, 31, 0.5f, 32, 0.5f, 33, 0.5f, 41, 2, 42, 2, 43, 1 }));
	/**
	 * Types absent here, such as the blocks 0 to 4, read a radius of 0.
	 */
	public static final ContactList typeRadii = new ContactList(byType(new float[] {
			11, 12, 12, 12, 13, 12, 14, 26, 15, 12, 16, 12, 21, 12, 22, 14, 23, 16, 24, 18, 42, 12,
			43, 12 }));
	/**
	 * Only the cat types 11 to 16 have a speed, 300, and every other type reads 0.
	 */
	public static final ContactList typeSpeeds = new ContactList(byType(new float[] {
			11, 300, 12, 300, 13, 300, 14, 300, 15, 300, 16, 300 }));
	/**
	 * The cats and the exploding cat have strength 20, the claw 5, the birds 0.8 and the bonuses
	 * 0.5.
	 */
	public static final ContactList typeStrengths = new ContactList(byType(new float[] {
			0, 1, 1, 1, 2, 1, 3, 1, 4, 1, 11, 20, 12, 20, 13, 20, 14, 20, 15, 20, 16, 20, 17, 1, 21, 0.8f,
			22, 0.8f, 23, 0.8f, 24, 0.8f, 31, 0.5f, 32, 0.5f, 33, 0.5f, 41, 5, 42, 20, 43, 1 }));
	/**
	 * Absent types read -1, unlike in the float tables. The cats, claw and exploding cat score 0,
	 * birds give 5000, bonuses 3000 and blocks 500.
	 */
	public static final ContactList typeScores = new ContactList(byType(new int[] {
			0, 500, 1, 500, 2, 500, 3, 500, 4, 500, 11, 0, 12, 0, 13, 0, 14, 0, 15, 0, 16, 0, 17, 500,
			21, 5000, 22, 5000, 23, 5000, 24, 5000, 31, 3000, 32, 3000, 33, 3000, 41, 0, 42, 0,
			43, 500 }, -1));

	/** Per material: 0 none (cats, birds, bonuses), 1 glass, 2 wood, 3 stone. */
	public static final ContactList materialDensities = new ContactList(new float[] { 1, 0.8f, 1, 2.5f });
	/**
	 * These tables have four entries each, indexed by the material numbers 0 to 3 named above.
	 */
	public static final ContactList materialStrengths = new ContactList(new float[] { 1, 0.5f, 1, 3 });
	public static final ContactList materialScores = new ContactList(new int[] { 1, 1, 2, 3 });

	/** Per episode: the background map, its tiles, and the sheets of the ground and the zoomed ground. */
	public static final ContactList mapFiles = new ContactList(new Object[] {
			"map1.map", "map2.map", "map3.map", "map4.map", "map5.map" });
	/**
	 * These map tables, like mapFiles, hold five entries, one per episode, in the same order.
	 */
	public static final ContactList mapImageFiles = new ContactList(new Object[] {
			"map1.png", "map2.png", "map3.png", "map4.png", "map5.png" });
	public static final ContactList mapSpriteFiles = new ContactList(new Object[] {
			"map1_sprites.bin", "map2_sprites.bin", "map3_sprites.bin", "map4_sprites.bin",
			"map5_sprites.bin" });
	public static final ContactList mapZoomSpriteFiles = new ContactList(new Object[] {
			"map1_sprites_zoom.bin", "map2_sprites_zoom.bin", "map3_sprites_zoom.bin",
			"map4_sprites_zoom.bin", "map5_sprites_zoom.bin" });
	public static final int[] mapTileInfo = { 0, 0 };
	public static final int[] movieMapTileInfo = { 0, 0 };

	/** The fill behind the level of each episode when backgrounds are off. */
	public static final int[] backgroundColors = { 0x80C0F0, 0xA0D0E0, 0x90B0D0, 0xC0C0E0, 0x606090 };

	/** The resources every level and movie needs. */
	public static final String[] commonResources = { "ingame_gui.bin", "medals.bin" };

	/**
	 * A table over the body types 0 to 44 from type and value pairs; other types get the default.
	 */
	private static int[] byType(int[] pairs, int absent) {
		// Every entry is set to absent first, so any type not listed reads that value.
		int[] table = new int[45];
		for (int i = 0; i < table.length; i++) {
			table[i] = absent;
		}
		// The list is read two at a time, type then value. A later pair for the same type
		// overwrites an earlier one, and a type outside 0 to 44 throws. Example: pairs {21, 5000}
		// with absent -1 give table[21] = 5000 and -1 everywhere else.
		for (int i = 0; i < pairs.length; i += 2) {
			table[pairs[i]] = pairs[i + 1];
		}
		return table;
	}

	/**
	 * The float form has no default value, so unlisted types keep Java's 0.0f.
	 */
	private static float[] byType(float[] pairs) {
		float[] table = new float[45];
		for (int i = 0; i < pairs.length; i += 2) {
			// The type is stored as a float and cast back, so 31 reads index 31.
			table[(int) pairs[i]] = pairs[i + 1];
		}
		return table;
	}

	/** The dialog fill of each style. */
	public static final int[] colors = { 0x203060 };
}
