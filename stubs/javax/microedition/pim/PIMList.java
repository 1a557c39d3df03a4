package javax.microedition.pim;

import java.util.Enumeration;

/**
 * Stand-in for JSR-75: an open list of the phone's items (see PIM).
 */
public interface PIMList {
	Enumeration items() throws PIMException;

	void close() throws PIMException;
}
