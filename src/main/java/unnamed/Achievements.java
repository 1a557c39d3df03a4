package unnamed;

/**
 * The eight medals: 0 all stars, 1 birds, 2 explosions, 3 bonuses, 4 blocks, 5 glass, 6 wood,
 * 7 stone.
 */
public final class Achievements {
	private static boolean[] unlocked = new boolean[8];

	public static boolean isUnlocked(int medal) {
		// medal must be 0 to 7; any other value throws ArrayIndexOutOfBoundsException.
		return unlocked[medal];
	}

	public static void setUnlocked(int medal, boolean value) {
		unlocked[medal] = value;
	}
}
