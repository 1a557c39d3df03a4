package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound effects and music: one player at a time over the resource sound<id>.wav. Without an audio
 * device the sounds are skipped and the game goes on.
 */
public final class Audio {
	private static Player player;
	private int current = -1;

	/** The loop count of the sound last started (-1 for ever). */
	int loops;

	/**
	 * Plays sound id, loops times (-1 for ever), after stopping the one playing.
	 */
	public final void play(int id, int loops) {
		// Stopping first closes the old player, so at most one is open.
		stop();
		current = id;
		this.loops = loops;
		try {
			// Any failure, such as a missing resource or no audio device, falls into the catch and
			// leaves player null, so isBusy is false.
			player = Manager.createPlayer(phone.Midlet.getResourceStream("sound" + id + ".wav"), "audio/x-wav");
			player.setLoopCount(loops);
			player.start();
		} catch (Exception e) {
			player = null;
		}
	}

	public final void stop() {
		current = -1;
		if (player != null) {
			try {
				player.close();
			} catch (Exception e) {
				// Nothing to stop.
			}
			player = null;
		}
	}

	/** The sound playing or last started, -1 after stop. */
	public final int current() {
		return current;
	}

	/** Whether a sound is playing now. */
	public static boolean isBusy() {
		return player != null && player.getState() == Player.STARTED;
	}
}
