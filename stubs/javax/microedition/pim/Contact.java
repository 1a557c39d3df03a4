package javax.microedition.pim;

/**
 * Stand-in for JSR-75: a contact, with its name and telephone numbers (see PIM).
 */
public interface Contact extends PIMItem {
	int FORMATTED_NAME = 105;
	int TEL = 115;
}
