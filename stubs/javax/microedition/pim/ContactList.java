package javax.microedition.pim;

/**
 * Stand-in for JSR-75: the phone book (see PIM).
 */
public interface ContactList extends PIMList {
}
