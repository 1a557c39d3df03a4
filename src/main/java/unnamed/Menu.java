/*
 * Stacks a screen's widgets in a scrolling page and lays them out again whenever items or focus
 * change. Keys and pointer releases go to the focused or touched item, and every item and dialog
 * command is forwarded to the owning screen. A message dialog, when set, takes all update input
 * and paints above everything. Hit tests in update and drawing in paint both read the positions
 * that layout stores, so refresh is the way to reposition after outside changes.
 */
package unnamed;

/**
 * A page of items stacked under a title over the owner's area, with one focused item, a back
 * command and an optional message dialog on top. Item events go to the owner.
 */
public final class Menu extends Widget2 {
	private static final int MARGIN = 4;

	private final BaseScreen owner;
	private final TextEncoder font;
	private WrappedText title;
	private Widget2[] items = new Widget2[4];
	private int count;
	private int focusIndex = -1;
	private int backCommand = -1;
	private WrappedText backLabel;
	private OptionPanel message;
	/**
	 * How far the items are shifted up, in pixels; layout keeps it between 0 and the amount by
	 * which the items overflow the free space.
	 */
	private int scroll;

	/** Set where the owner draws a scene behind the menu, which the menu's fill would hide. */
	public boolean transparent;

	/**
	 * Covers the owner's whole area; a titleId of -1 leaves the page without a title.
	 */
	public Menu(BaseScreen owner, TextEncoder font, int titleId, int style) {
		super(owner.x, owner.y, owner.width, owner.height, style);
		this.owner = owner;
		this.font = font;
		if (titleId != -1) {
			title = new WrappedText(font, titleId);
		}
	}

	public Menu(BaseScreen owner, TextEncoder font, int titleId, int style, boolean unused, boolean hasList) {
		this(owner, font, titleId, style);
	}

	public final void add(Widget2 item) {
		// Doubles the array when it is full, so adding never runs out of room.
		if (count == items.length) {
			Widget2[] grown = new Widget2[2 * count];
			System.arraycopy(items, 0, grown, 0, count);
			items = grown;
		}
		items[count++] = item;
		// Only the first focusable item that is added takes the focus; later items leave it
		// unchanged.
		if (focusIndex == -1 && item.focusable) {
			focusIndex = count - 1;
		}
		layout();
	}

	public final void setTitle(WrappedText title) {
		this.title = title;
		markDirty();
	}

	public final void setBackCommand(int textId, int command) {
		backLabel = new WrappedText(font, textId);
		backCommand = command;
	}

	/** Focuses item i, counting the items that take no focus too. */
	public final void setSelectedIndex(int i) {
		focusIndex = i;
		layout();
	}

	public final void refresh() {
		layout();
		markDirty();
	}

	public final void show() {
		visible = true;
		markDirty();
	}

	/** The item's horizontal size; a grid keeps it in height (see GridWidget.setHeight). */
	private static int across(Widget2 item) {
		return item instanceof GridWidget ? item.height : item.width;
	}

	/** The item's vertical size. */
	private static int down(Widget2 item) {
		return item instanceof GridWidget ? item.width : item.height;
	}

	private int itemsTop() {
		return y + MARGIN + (title != null ? title.getHeight() + MARGIN : 0);
	}

	private int itemsBottom() {
		// Keeps one text line free at the bottom for the back label.
		return y + height - MARGIN - font.charHeight;
	}

	/**
	 * Fits the items to the inner width and stacks them, centred in the free space or scrolled to
	 * keep the focused item in view.
	 */
	public final void layout() {
		int inner = width - 2 * MARGIN;
		if (title != null) {
			title.wrapLines(inner);
		}
		// total is the sum of every item's vertical size plus one margin after each.
		int total = 0;
		for (int i = 0; i < count; i++) {
			items[i].fit(inner);
			items[i].x = x + MARGIN + (inner - across(items[i])) / 2;
			total += down(items[i]) + MARGIN;
		}
		int top = itemsTop(), bottom = itemsBottom();
		// Centres the block when it fits: top 20, bottom 200 and total 100 give base 60. When it
		// does not fit, base stays at top and scrolling takes over.
		int base = top + Math.max(0, (bottom - top - total) / 2);
		int position = base;
		for (int i = 0; i < count; i++) {
			// Scrolls just enough to bring the focused item inside top and bottom; if the item is
			// taller than the space, its top edge wins, because that check runs second.
			if (i == focusIndex) {
				if (position + down(items[i]) - scroll > bottom) scroll = position + down(items[i]) - bottom;
				if (position - scroll < top) scroll = position - top;
			}
			position += down(items[i]) + MARGIN;
		}
		// After the loop, position - base equals total, so scroll is capped at total minus the
		// free space and becomes 0 whenever everything fits.
		scroll = Math.max(0, Math.min(scroll, position - base - (bottom - top)));
		position = base - scroll;
		for (int i = 0; i < count; i++) {
			items[i].y = position;
			position += down(items[i]) + MARGIN;
		}
	}

	public final void showMessage(String text, int leftTextId, int leftCommand, int rightTextId, int rightCommand) {
		message = new OptionPanel(this);
		message.setMessage(new WrappedText(font, text));
		message.setLeftOption(new WrappedText(leftTextId), leftCommand);
		if (rightCommand != -1) {
			message.setRightOption(new WrappedText(rightTextId), rightCommand);
		}
	}

	public final void showMessage(int textId, int leftTextId, int leftCommand, int rightTextId, int rightCommand) {
		showMessage(new WrappedText(font, textId).toString(), leftTextId, leftCommand, rightTextId, rightCommand);
	}

	public final void closeMessage() {
		message = null;
		markDirty();
	}

	public final OptionPanel getMessageDialog() {
		return message;
	}

	public final void onCommand(Object src, int id) {
		owner.onCommand(src, id);
	}

	private void moveFocus(int step) {
		// Moves to the nearest focusable item in the step's direction; past either end the focus
		// stays where it is.
		for (int i = focusIndex + step; i >= 0 && i < count; i += step) {
			if (items[i].focusable) {
				focusIndex = i;
				layout();
				markDirty();
				return;
			}
		}
	}

	public final void update() {
		// While a dialog is shown, the items see no input until closeMessage.
		if (message != null) {
			message.update();
			return;
		}
		if (focusIndex >= 0 && focusIndex < count) {
			// Key flags stay set until release, so the clearKeys calls here and in the items stop
			// one press from acting again on later updates.
			items[focusIndex].handleKeyInput(this);
		}
		if (Input.upPressed) {
			Input.clearKeys();
			moveFocus(-1);
		}
		if (Input.downPressed) {
			Input.clearKeys();
			moveFocus(1);
		}
		if (Input.backPressed && backCommand != -1) {
			Input.clearKeys();
			onCommand(this, backCommand);
			return;
		}
		// Only a pointer release selects; setting the state to 0 after use keeps the same release
		// from being handled twice.
		if (Input.pointerState == 2) {
			int px = Input.pointerX, py = Input.pointerY;
			TextStyle buttons = Fonts.buttons[index];
			buttons.frame = 54;
			buttons.transform = 0;
			// On touch screens, the back button that paint draws at x 0, y screenHeight takes the
			// release before any item does.
			if (Layout.touchScreen && backCommand != -1 && buttons.contains(0, Layout.screenHeight, px, py)) {
				Input.pointerState = 0;
				onCommand(this, backCommand);
				return;
			}
			for (int i = 0; i < count; i++) {
				Widget2 item = items[i];
				if (item.focusable && px >= item.x && px < item.x + across(item) && py >= item.y && py < item.y + down(item)
						&& py >= itemsTop() && py < itemsBottom()) {
					focusIndex = i;
					item.handlePress(this, px, py);
					Input.pointerState = 0;
					markDirty();
					return;
				}
			}
		}
	}

	protected final void paint(GraphicsContext g) {
		owner.focus = this;
		if (!transparent) {
			g.setColor(Strings.colors[index]);
			g.fillRect(x, y, width, height);
		}
		if (title != null) {
			title.draw(g, x + MARGIN, y + MARGIN, 0);
		}
		int top = itemsTop();
		// Keeps items inside the scrolling area so they do not draw over the title or back label;
		// the clip is reset to the full screen before the back control and the dialog.
		g.graphics.setClip(x, top, width, itemsBottom() - top);
		for (int i = 0; i < count; i++) {
			if (items[i].visible) {
				items[i].paint(g);
			}
		}
		if (focusIndex >= 0 && focusIndex < count) {
			Widget2 item = items[focusIndex];
			g.setColor(0xFFFFFF);
			g.drawRect(item.x - 2, item.y - 2, across(item) + 3, down(item) + 3);
		}
		g.graphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
		if (backCommand != -1) {
			if (Layout.touchScreen) {
				TextStyle buttons = Fonts.buttons[index];
				buttons.frame = 54;
				buttons.transform = 0;
				buttons.x = 0;
				buttons.y = Layout.screenHeight;
				buttons.paint(g);
			} else {
				backLabel.draw(g, x - MARGIN, y + height - font.charHeight - 1, 2);
			}
		}
		if (message != null) {
			message.paint(g);
		}
		dirty = false;
	}
}
