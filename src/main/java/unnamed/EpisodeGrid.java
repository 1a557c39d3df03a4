/*
 * Episode picture list that puts the lock icon over each locked episode, centred on that item.
 */
package unnamed;

/**
 * The episode pictures; a locked episode carries the lock icon (GUI frame 57).
 */
public final class EpisodeGrid extends ListWidget {
	public boolean[] locked = new boolean[0];

	public EpisodeGrid(int changeCommand, WrappedText selectLabel, int actionCommand) {
		super(changeCommand, selectLabel, actionCommand);
	}

	protected void paint(GraphicsContext g) {
		super.paint(g);
		TextStyle lock = Fonts.buttons[index];
		lock.frame = 57;
		lock.transform = 0;
		// locked needs at least count entries.
		for (int i = 0; i < count; i++) {
			if (locked[i]) {
				// The lock is centred on the item's middle across, and within the itemSize band
				// below y.
				lock.x = centerX(i) - lock.frameWidth(57) / 2;
				lock.y = y + (itemSize - lock.frameHeight(57)) / 2;
				lock.paint(g);
			}
		}
	}
}
