package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Stand-in for the phone's JSR-75 PIM API, which MicroEmulator lacks: the contact list is a phone
 * book read from a text file, one contact a line, "Name: number, number". The file is the system
 * property contacts.file (default stubs/contacts.txt); without it the phone book is empty.
 */
public class PIM {
	public static final int CONTACT_LIST = 1;
	public static final int READ_ONLY = 1;

	private static final PIM instance = new PIM();

	protected PIM() {
	}

	public static PIM getInstance() {
		return instance;
	}

	/**
	 * Type and mode are ignored, and every call rereads the file; JSR-75 checks both.
	 */
	public PIMList openPIMList(int type, int mode) throws PIMException {
		final Vector contacts = new Vector();
		try {
			BufferedReader in = new BufferedReader(new FileReader(System.getProperty("contacts.file", "stubs/contacts.txt")));
			for (String line; (line = in.readLine()) != null;) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					String[] numbers = line.substring(colon + 1).split(",");
					for (int i = 0; i < numbers.length; i++) {
						numbers[i] = numbers[i].trim();
					}
					contacts.addElement(new Entry(line.substring(0, colon).trim(), numbers));
				}
			}
			in.close();
		} catch (IOException e) {
			// No phone book file: no contacts.
		}
		return new ContactList() {
			public Enumeration items() {
				return contacts.elements();
			}

			public void close() {
			}
		};
	}

	/** One contact of the file. */
	private static final class Entry implements Contact {
		private final String name;
		private final String[] numbers;

		Entry(String name, String[] numbers) {
			this.name = name;
			this.numbers = numbers.length == 1 && numbers[0].length() == 0 ? new String[0] : numbers;
		}

		public int countValues(int field) {
			return field == FORMATTED_NAME ? 1 : field == TEL ? numbers.length : 0;
		}

		public String getString(int field, int index) {
			if (field == FORMATTED_NAME && index == 0) {
				return name;
			}
			if (field == TEL) {
				return numbers[index];
			}
			throw new IndexOutOfBoundsException();
		}
	}
}
