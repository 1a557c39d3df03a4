/*
 * Shop list whose items each carry a type byte; types needs an entry for every item index.
 */
package unnamed;

/**
 * The shop's items with their types.
 */
public final class BuyList extends ListWidget {
	public byte[] types = new byte[0];

	public BuyList(int changeCommand, WrappedText selectLabel, int actionCommand) {
		super(changeCommand, selectLabel, actionCommand);
	}

	public final byte getSelectedType() {
		return types[selected];
	}
}
