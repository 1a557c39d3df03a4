package javax.microedition.pim;

/**
 * Stand-in for JSR-75: an item of a list, with the values of its fields (see PIM).
 */
public interface PIMItem {
	int countValues(int field);

	String getString(int field, int index);
}
