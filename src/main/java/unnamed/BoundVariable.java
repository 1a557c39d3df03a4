/*
 * Holds an integer value with a proxy id and stabbing count; the copy constructor copies all three
 * fields, and toString prints each on its own line.
 */
package unnamed;

public final class BoundVariable {
	public BoundVariable() {
        this.value = 0;
        this.proxyId = 0;
        this.stabbingCount = 0;
    }
	
	public BoundVariable(final BoundVariable bound) {
		this.value = bound.value;
		this.proxyId = bound.proxyId;
		this.stabbingCount = bound.stabbingCount;
	}
	
	public final String toString() {
		String result = "Bound variable:\n";
		
		result += "value: " + value + "\n";
		result += "proxyId: " + proxyId + "\n";
		result += "stabbing count: " + stabbingCount + "\n";
		
		return result;
	}
	
	public int value;
	
	int proxyId;
	int stabbingCount;
}
