package javax.microedition.pim;

/**
 * Stand-in for JSR-75: a failure of the phone book (see PIM).
 */
public class PIMException extends Exception {
}
