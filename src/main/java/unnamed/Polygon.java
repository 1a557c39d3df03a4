package unnamed;

/**
 * The polygon shape
 */
public final class Polygon extends FixtureDef {
	
	/**
	 * Contact list of vertices
	 */
	public ContactList vertices;
	
	/**
	 * Default constructor.
	 */
	public Polygon() {
		// A kind of 2 marks this shape as a polygon.
		type = 2;
		vertices = new ContactList((byte) 3, (byte) 5, 4);
	}
	
	/**
	 * Adds a vertex
	 * @param vertex the vertex
	 */
	public final void addVertex(Vec2 vertex) {
		// The count is advanced in the same expression, so each vertex goes to the next free slot.
		vertices.insert(vertices.cursor++, vertex);
	}
	
	/**
	 * Adds a rectangle
	 * @param hx half-width
	 * @param hy half-height
	 */
	public final void setAsBox(float hx, float hy) {
		// The list is cleared first, so a rectangle always replaces earlier vertices with four
		// corners centred on the origin.
		vertices.clear();
		vertices.insert(vertices.cursor++, new Vec2(-hx, -hy));
		vertices.insert(vertices.cursor++, new Vec2( hx, -hy));
		vertices.insert(vertices.cursor++, new Vec2( hx,  hy));
		vertices.insert(vertices.cursor++, new Vec2(-hx,  hy));
	}
}
