package unnamed;

import java.util.Hashtable;

/**
 * The broad phase: each shape's box is a proxy whose x extent is a pair of bounds in one sorted
 * array (sweep and prune). Pairs of proxies that overlap get a contact from the factory when the
 * filter lets them collide; a pair that stops overlapping loses its contact.
 */
public final class ContactManager {
	public Contact2 contactList;
	public int contactCount;

	private final WorldConfig worldBounds = new WorldConfig();
	private final ContactFactory factory = new PolygonContact();
	private final Comparator filter = new OverlapChecker();
	private final Hashtable pairs = new Hashtable();

	// Per proxy: the shape, its quantized box (lower x, lower y, upper x, upper y) and x bounds.
	private Shape2[] shapes = new Shape2[16];
	private int[] boxes = new int[64];
	private BoundVariable[] lowerBounds = new BoundVariable[16], upperBounds = new BoundVariable[16];
	private int proxyCount;

	// The x bounds of all proxies, sorted by value; lower values are even and upper values odd.
	private BoundVariable[] bounds = new BoundVariable[32];
	private int boundCount;
	private int[] active = new int[16];

	// Quantization steps per world unit.
	private static final float SCALE = 1000.0f;

	public ContactManager(WorldConfig bounds) {
		worldBounds.lowerX = bounds.lowerX;
		worldBounds.lowerY = bounds.lowerY;
		worldBounds.upperX = bounds.upperX;
		worldBounds.upperY = bounds.upperY;
	}

	/**
	 * True when the box overlaps the world.
	 */
	public final boolean canContain(WorldConfig box) {
		return box.lowerX < worldBounds.upperX && worldBounds.lowerX < box.upperX
				&& box.lowerY < worldBounds.upperY && worldBounds.lowerY < box.upperY;
	}

	private int quantize(float value, float lower, float upper) {
		// Values outside the world are clamped to its edges, so shapes far outside pile up at the
		// border.
		value = Math.max(lower, Math.min(value, upper));
		return (int) ((value - lower) * SCALE);
	}

	private void setBox(int id, WorldConfig box) {
		// Lower bounds are rounded down to even and upper bounds up to odd. The sweep tells them
		// apart by the low bit, and no box has zero width. For example, 2.5 units past the lower
		// edge gives 2500 as lower and 2501 as upper.
		boxes[4 * id] = quantize(box.lowerX, worldBounds.lowerX, worldBounds.upperX) & ~1;
		boxes[4 * id + 1] = quantize(box.lowerY, worldBounds.lowerY, worldBounds.upperY) & ~1;
		boxes[4 * id + 2] = quantize(box.upperX, worldBounds.lowerX, worldBounds.upperX) | 1;
		boxes[4 * id + 3] = quantize(box.upperY, worldBounds.lowerY, worldBounds.upperY) | 1;
		lowerBounds[id].value = boxes[4 * id];
		upperBounds[id].value = boxes[4 * id + 2];
	}

	/**
	 * Adds a proxy for the shape with a copy of the box, and returns its id.
	 */
	public final int addProxy(WorldConfig box, Shape2 shape) {
		int id = 0;
		// Reuses the first freed slot below proxyCount, so the ids of other proxies never change.
		while (id < proxyCount && shapes[id] != null) {
			id++;
		}
		// The arrays grow only when every slot is in use, and all per-proxy arrays double
		// together. active is made fresh without a copy because updatePairs refills it.
		if (id == shapes.length) {
			Shape2[] grownShapes = new Shape2[2 * id];
			System.arraycopy(shapes, 0, grownShapes, 0, id);
			shapes = grownShapes;
			int[] grownBoxes = new int[8 * id];
			System.arraycopy(boxes, 0, grownBoxes, 0, 4 * id);
			boxes = grownBoxes;
			BoundVariable[] grown = new BoundVariable[2 * id];
			System.arraycopy(lowerBounds, 0, grown, 0, id);
			lowerBounds = grown;
			grown = new BoundVariable[2 * id];
			System.arraycopy(upperBounds, 0, grown, 0, id);
			upperBounds = grown;
			grown = new BoundVariable[4 * id];
			System.arraycopy(bounds, 0, grown, 0, boundCount);
			bounds = grown;
			active = new int[2 * id];
		}
		if (id == proxyCount) {
			proxyCount++;
		}
		shapes[id] = shape;
		lowerBounds[id] = new BoundVariable();
		lowerBounds[id].proxyId = id;
		upperBounds[id] = new BoundVariable();
		upperBounds[id].proxyId = id;
		setBox(id, box);
		bounds[boundCount++] = lowerBounds[id];
		bounds[boundCount++] = upperBounds[id];
		return id;
	}

	/**
	 * Removes the proxy and the contacts of its shape.
	 */
	public final void removeProxy(int id) {
		// Contacts are destroyed before shapes[id] is cleared, because destroy reaches the bodies
		// through the shapes.
		for (Contact2 c = contactList; c != null;) {
			Contact2 next = c.next;
			// The pair key holds the lower id in the high 16 bits and the higher id in the low 16,
			// so ids must stay below 65536.
			if (c.key >>> 16 == id || (c.key & 0xFFFF) == id) {
				destroy(c);
			}
			c = next;
		}
		int k = 0;
		// Compacting keeps the order of the remaining bounds, so the array stays sorted.
		for (int i = 0; i < boundCount; i++) {
			if (bounds[i].proxyId != id) {
				bounds[k++] = bounds[i];
			}
		}
		boundCount = k;
		shapes[id] = null;
		lowerBounds[id] = null;
		upperBounds[id] = null;
	}

	public final void updateProxy(int id, WorldConfig box) {
		// Only the box changes here; contacts follow at the next updatePairs.
		setBox(id, box);
	}

	private boolean overlaps(int a, int b) {
		return boxes[4 * a] < boxes[4 * b + 2] && boxes[4 * b] < boxes[4 * a + 2]
				&& boxes[4 * a + 1] < boxes[4 * b + 3] && boxes[4 * b + 1] < boxes[4 * a + 3];
	}

	private void destroy(Contact2 c) {
		// Only touching contacts wake their bodies when they are lost.
		if (c.touching) {
			wake(c.shape1.body);
			wake(c.shape2.body);
		}
		if (c.prev != null) {
			c.prev.next = c.next;
		} else {
			contactList = c.next;
		}
		if (c.next != null) {
			c.next.prev = c.prev;
		}
		// Removing the key lets the pair get a new contact when the boxes overlap again.
		pairs.remove(new Integer(c.key));
		contactCount--;
	}

	private static void wake(Body b) {
		b.flags &= ~8;
		b.sleepTime = 0.0f;
	}

	/**
	 * Drops the contacts whose boxes no longer overlap and makes contacts for new overlapping pairs.
	 */
	public final void updatePairs() {
		for (Contact2 c = contactList; c != null;) {
			Contact2 next = c.next;
			// Tests the boxes from the last setBox, on both axes.
			if (!overlaps(c.key >>> 16, c.key & 0xFFFF)) {
				destroy(c);
			}
			c = next;
		}

		// Insertion sort, cheap because the order changes little between steps.
		for (int i = 1; i < boundCount; i++) {
			BoundVariable bound = bounds[i];
			int j = i - 1;
			while (j >= 0 && bounds[j].value > bound.value) {
				bounds[j + 1] = bounds[j];
				j--;
			}
			bounds[j + 1] = bound;
		}

		// Sweep along x, keeping the proxies whose intervals are open.
		int activeCount = 0;
		for (int i = 0; i < boundCount; i++) {
			BoundVariable bound = bounds[i];
			bound.stabbingCount = activeCount;
			int id = bound.proxyId;
			// An odd value is an upper bound: the proxy's interval closes, and the proxy leaves
			// the active set by swapping with the last entry.
			if ((bound.value & 1) == 1) {
				for (int j = 0; j < activeCount; j++) {
					if (active[j] == id) {
						active[j] = active[--activeCount];
						break;
					}
				}
				continue;
			}
			// A lower bound tests its proxy against every open interval on both axes before
			// joining them.
			for (int j = 0; j < activeCount; j++) {
				int other = active[j];
				if (overlaps(id, other)) {
					addPair(id < other ? id : other, id < other ? other : id);
				}
			}
			active[activeCount++] = id;
		}
	}

	private void addPair(int id1, int id2) {
		Integer key = new Integer(id1 << 16 | id2);
		// A pair found at every step keeps its one contact.
		if (pairs.containsKey(key)) {
			return;
		}
		Shape2 s1 = shapes[id1], s2 = shapes[id2];
		// There is no contact within one body or between two bodies of kind 0.
		if (s1.body == s2.body || s1.body.bodyKind == 0 && s2.body.bodyKind == 0
				|| !filter.collides(s1, s2)) {
			return;
		}
		Contact2 c = factory.createContact(s1, s2);
		c.key = key.intValue();
		pairs.put(key, c);
		// New contacts go to the front of the list.
		c.next = contactList;
		if (contactList != null) {
			contactList.prev = c;
		}
		contactList = c;
		contactCount++;
	}
}
