package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import phone.Midlet;

/**
 * The game that phone.Midlet runs: it loads the shared resources, shows the level screen from the
 * episode selection on, then the screen that sends the link to a friend, and saves the progress in
 * one record of the record store "progress". An update and a paint never run at the same time.
 */
public final class Game {
	private static LevelScreen level;
	/** The looping sound that pause stopped, for resume; -1 for none. */
	private static int stoppedMusic = -1;
	private WapScreen wap;
	private BaseScreen current;

	public Game(int a, int b, int c, int d) {
	}

	public void init() {
	}

	/**
	 * Loads the font, texts, GUI sheet and sound, then the level screen with the saved progress.
	 */
	public void start() {
		Fonts.init();
		level = new LevelScreen();
		level.initResources();
		// Progress starts reset, because an empty store makes load return true without reading
		// anything.
		level.resetProgress();
		// A record that fails partway may already have changed the unlock flag, the medals or part
		// of the progress, so the progress is reset again.
		if (!load()) {
			level.resetProgress();
		}
		current = level;
	}

	public synchronized void update() {
		current.update();
		if (current == level && level.closeRequested) {
			// Leaving the game offers to send the link to a friend.
			level.closeRequested = false;
			wap = new WapScreen(0);
			wap.buildMenu();
			current = wap;
		} else if (current == wap) {
			if (wap.dirty) {
				wap.onCommand(null, 5);
				wap.buildMenu();
			}
			if (wap.closeRequested) {
				Midlet.quit();
			}
		}
	}

	public boolean needsRepaint() {
		return true;
	}

	synchronized void paint(GraphicsContext g) {
		if (current != null) {
			current.paint(g);
		}
	}

	public static void pause() {
		if (Fonts.sound != null) {
			// Only a looping sound (loops -1) is kept for resume. A sound that plays once is
			// stopped and not started again.
			stoppedMusic = Fonts.sound.loops == -1 ? Fonts.sound.current() : -1;
			Fonts.sound.stop();
		}
	}

	/** Starts again the looping sound that pause stopped. */
	public void resume() {
		if (stoppedMusic != -1) {
			// stoppedMusic is kept after this, so every resume restarts the same sound until the
			// next pause.
			Fonts.sound.play(stoppedMusic, -1);
		}
	}

	public void stop() {
		save();
	}

	public static void dispose() {
	}

	public void handleError(Exception e) {
	}

	/**
	 * Writes the unlock flag, the medals and the level progress; a failure is only reported.
	 */
	public static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// This is format version 1, and load rejects any other first byte. The writes below
			// must stay in the order load reads them.
			out.writeByte(1);
			out.writeBoolean(Config.unlockFlag);
			for (int i = 0; i < 8; i++) {
				out.writeBoolean(Achievements.isUnlocked(i));
			}
			level.save(out);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("progress", true);
			// The store holds one record, id 1. The first save creates it and later saves
			// overwrite it.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads what save wrote; false when there is none or it cannot be read.
	 */
	private static boolean load() {
		try {
			RecordStore store = RecordStore.openRecordStore("progress", true);
			// An empty store counts as a successful load and leaves the progress as it was reset.
			byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
			store.closeRecordStore();
			if (data == null) {
				return true;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			if (in.readByte() != 1) {
				return false;
			}
			// These reads follow the order in which save writes.
			Config.unlockFlag = in.readBoolean();
			for (int i = 0; i < 8; i++) {
				Achievements.setUnlocked(i, in.readBoolean());
			}
			level.load(in);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
