package unnamed;

/**
 * A growable list of one element type (1 byte, 3 int, 4 float, 5 object), or a read-only
 * table over a ready array. cursor is the element count and the next free index.
 */
public final class ContactList {
	public int cursor;

	private Object data;

	public ContactList(byte mode, byte type, int capacity) {
		if (type == 1) {
			data = new byte[capacity];
		} else if (type == 3) {
			data = new int[capacity];
		} else if (type == 4) {
			data = new float[capacity];
		} else {
			data = new Object[capacity];
		}
	}

	/**
	 * A table over a byte, int, float or object array.
	 */
	public ContactList(Object array) {
		data = array;
		cursor = length(array);
	}

	private static int length(Object array) {
		if (array instanceof byte[]) return ((byte[]) array).length;
		if (array instanceof int[]) return ((int[]) array).length;
		if (array instanceof float[]) return ((float[]) array).length;
		return ((Object[]) array).length;
	}

	/**
	 * Grows the array to hold index i, and counts i as used.
	 */
	private void reserve(int i) {
		int length = length(data);
		if (i >= length) {
			// Doubling keeps repeated appends cheap, while a far index grows straight to fit. For
			// example, length 4 and i 10 gives 11.
			int size = Math.max(i + 1, length * 2);
			Object grown;
			if (data instanceof byte[]) grown = new byte[size];
			else if (data instanceof int[]) grown = new int[size];
			else if (data instanceof float[]) grown = new float[size];
			else grown = new Object[size];
			System.arraycopy(data, 0, grown, 0, length);
			data = grown;
		}
		// cursor only grows here; inserting below it overwrites in place and moves nothing.
		if (i >= cursor) {
			cursor = i + 1;
		}
	}

	public final void insert(int i, int value) {
		reserve(i);
		// A byte list keeps only the low eight bits of the value.
		if (data instanceof byte[]) ((byte[]) data)[i] = (byte) value;
		else ((int[]) data)[i] = value;
	}

	public final void insert(int i, float value) {
		reserve(i);
		((float[]) data)[i] = value;
	}

	public final void insert(int i, Object value) {
		reserve(i);
		((Object[]) data)[i] = value;
	}

	/**
	 * Removes element i and moves the later ones down.
	 */
	public final void remove(int i) {
		// i must be below cursor. For objects the freed last slot is cleared so it holds no
		// reference.
		System.arraycopy(data, i + 1, data, i, cursor - i - 1);
		cursor--;
		if (data instanceof Object[]) {
			((Object[]) data)[cursor] = null;
		}
	}

	public final void clear() {
		// Only the used object slots are nulled; numeric arrays keep their old values.
		if (data instanceof Object[]) {
			Object[] objects = (Object[]) data;
			for (int i = 0; i < cursor; i++) {
				objects[i] = null;
			}
		}
		cursor = 0;
	}

	public final byte[] bytes() {
		return (byte[]) data;
	}

	public final int[] ints() {
		return (int[]) data;
	}

	public final float[] floats() {
		return (float[]) data;
	}

	public final Object[] objects() {
		return (Object[]) data;
	}

	public final int getInt(int i) {
		// Byte elements come back sign-extended.
		if (data instanceof byte[]) return ((byte[]) data)[i];
		return ((int[]) data)[i];
	}

	public final byte getByte(int i) {
		return (byte) getInt(i);
	}

	public final short getShort(int i) {
		return (short) getInt(i);
	}

	public final float getFloat(int i) {
		return ((float[]) data)[i];
	}

	public final Object get(int i) {
		return ((Object[]) data)[i];
	}
}
