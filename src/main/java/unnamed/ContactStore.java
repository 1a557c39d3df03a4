package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;

/**
 * The phone book, read through the PIM API: the contacts that have a name and a telephone number.
 */
public final class ContactStore {
	public int count;

	private final Vector names = new Vector();
	private final Vector numbers = new Vector();

	public ContactStore(byte mode, byte type, int capacity) {
	}

	/**
	 * Reads the phone book; an empty one where the phone has none or it cannot be read.
	 */
	public static ContactStore load() {
		ContactStore store = new ContactStore((byte) 5, (byte) 5, 20);
		try {
			javax.microedition.pim.ContactList list = (javax.microedition.pim.ContactList) PIM.getInstance()
					.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
			for (Enumeration e = list.items(); e.hasMoreElements();) {
				Contact contact = (Contact) e.nextElement();
				int n = contact.countValues(Contact.TEL);
				// Keeps only contacts with both a telephone number and a formatted name, so names
				// and numbers stay index for index.
				if (n > 0 && contact.countValues(Contact.FORMATTED_NAME) > 0) {
					String[] phones = new String[n];
					for (int i = 0; i < n; i++) {
						phones[i] = contact.getString(Contact.TEL, i);
					}
					store.names.addElement(contact.getString(Contact.FORMATTED_NAME, 0));
					store.numbers.addElement(phones);
				}
			}
			list.close();
		} catch (Throwable e) {
			// Read what could be read.
		}
		// Set after the catch, so a failed read keeps the contacts read before the failure.
		store.count = store.names.size();
		return store;
	}

	public final Object[] getNames() {
		Object[] result = new Object[count];
		names.copyInto(result);
		return result;
	}

	/** Per contact, its numbers as a String[]. */
	public final Object[] getNumbers() {
		Object[] result = new Object[count];
		numbers.copyInto(result);
		return result;
	}
}
