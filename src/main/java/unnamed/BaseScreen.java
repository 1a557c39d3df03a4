package unnamed;

/**
 * A full screen with a state machine: a state set by setState or changeState takes effect at the
 * next applyStateChange, and stateEntered is true for that one update.
 */
public abstract class BaseScreen extends Widget2 {
	public int screenState = -1;
	public boolean stateEntered;
	public boolean closeRequested;
	public int page;
	public boolean layoutPending;

	/** The menu drawn last, which gets the input. */
	Widget2 focus;

	private int nextState = -1;

	public BaseScreen(int x, int y, int width, int height, int index) {
		super(x, y, width, height, index);
	}

	/**
	 * Starts over in state s, on page 0.
	 */
	public void setState(int s) {
		// This takes effect only at the next applyStateChange; until then screenState keeps the
		// old value.
		nextState = s;
		page = 0;
		closeRequested = false;
	}

	/**
	 * Enters state s at the next update, even when s is the current state.
	 */
	public void changeState(int s) {
		nextState = s;
	}

	public void applyStateChange() {
		if (nextState != -1) {
			// stateEntered is true only for the update that applied the change, and the next call
			// clears it.
			screenState = nextState;
			nextState = -1;
			stateEntered = true;
		} else {
			stateEntered = false;
		}
	}

	public void showPage(int p) {
		page = p;
		layoutPending = true;
		refreshMenu();
	}

	public void redraw() {
		markDirty();
	}

	public void buildMenu() {
	}

	protected void refreshMenu() {
	}

	protected void drawMenu(GraphicsContext g) {
	}

	public void update() {
		// Applied before the focus updates, so the focus sees stateEntered for the new state.
		applyStateChange();
		if (focus != null) {
			focus.update();
		}
	}

	protected void paint(GraphicsContext g) {
		drawMenu(g);
		// Cleared after drawing, so a layout asked for by showPage lasts for one paint.
		layoutPending = false;
	}
}
