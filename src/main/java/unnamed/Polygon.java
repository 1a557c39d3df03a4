package unnamed;

/**
 * The polygon shape
 */
public final class Polygon extends Shape {
	
	/**
	 * Contact list of vertices
	 */
	public ContactList vertices;
	
	/**
	 * Default constructor.
	 */
	public Polygon() {
		// A kind of 2 marks this shape as a polygon.
		kind = 2;
		vertices = new ContactList((byte) 3, (byte) 5, 4);
	}
	
	/**
	 * Adds a vertex
	 * @param vertex the vertex
	 */
	public final void addVertex(Vector2 vertex) {
		// The count is advanced in the same expression, so each vertex goes to the next free slot.
		vertices.insert(vertices.count++, vertex);
	}
	
	/**
	 * Adds a rectangle
	 * @param hx half-width
	 * @param hy half-height
	 */
	public final void addRect(float hx, float hy) {
		// The list is cleared first, so a rectangle always replaces earlier vertices with four
		// corners centred on the origin.
		vertices.clear();
		vertices.insert(vertices.count++, new Vector2(-hx, -hy));
		vertices.insert(vertices.count++, new Vector2( hx, -hy));
		vertices.insert(vertices.count++, new Vector2( hx,  hy));
		vertices.insert(vertices.count++, new Vector2(-hx,  hy));
	}
}
