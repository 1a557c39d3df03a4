package unnamed;

/**
 * Polygon against polygon collision: finds the axis of least penetration on either polygon, takes
 * the most opposed edge of the other as the incident edge and clips it to the reference edge.
 * Scratch values are static, so only one collision may run at a time.
 */
public final class ContactSolver {
	/**
	 * The edge found by the last findMaxSeparation. It must be read right after each call, because
	 * the next call overwrites it.
	 */
	private static int edge;
	private static float[] clipX = new float[2], clipY = new float[2];
	private static int[] clipEdge = new int[2], clipVertex = new int[2];
	private static float[] outX = new float[2], outY = new float[2];
	private static int[] outEdge = new int[2], outVertex = new int[2];

	/**
	 * Writes 0 to 2 points into m; the normal points from s1 to s2.
	 */
	public static void collide(Listener m, PolygonShape s1, Transform xf1, PolygonShape s2, Transform xf2) {
		m.count = 0;
		float separation1 = findMaxSeparation(s1, xf1, s2, xf2);
		int edge1 = edge;
		// A positive separation on any axis means the polygons are apart, and m is left empty.
		if (separation1 > 0.0f) return;
		float separation2 = findMaxSeparation(s2, xf2, s1, xf1);
		int edge2 = edge;
		if (separation2 > 0.0f) return;

		PolygonShape poly1 = s1, poly2 = s2;
		Transform t1 = xf1, t2 = xf2;
		int flip = 0;
		// The second polygon's edge is taken only when it is clearly better, so the choice is stable.
		if (separation2 > 0.98f * separation1 + 0.001f) {
			poly1 = s2;
			poly2 = s1;
			t1 = xf2;
			t2 = xf1;
			edge1 = edge2;
			flip = 1;
		}

		// The incident edge of poly2 is the one whose normal is most opposed to the reference normal.
		float nx = t1.c1x * poly1.normalX[edge1] + t1.c2x * poly1.normalY[edge1];
		float ny = t1.c1y * poly1.normalX[edge1] + t1.c2y * poly1.normalY[edge1];
		// Rotated into poly2's frame by the transposed rotation, so the normal compares directly
		// with poly2's local normals.
		float lx = t2.c1x * nx + t2.c1y * ny;
		float ly = t2.c2x * nx + t2.c2y * ny;
		int incident = 0;
		float minDot = Float.MAX_VALUE;
		for (int i = 0; i < poly2.vertexCount; i++) {
			float dot = lx * poly2.normalX[i] + ly * poly2.normalY[i];
			if (dot < minDot) {
				minDot = dot;
				incident = i;
			}
		}
		for (int k = 0; k < 2; k++) {
			// The incident edge runs from its vertex to the next one, wrapping to 0 after the
			// last.
			int i = k == 0 ? incident : (incident + 1 < poly2.vertexCount ? incident + 1 : 0);
			clipX[k] = t2.x + t2.c1x * poly2.vertexX[i] + t2.c2x * poly2.vertexY[i];
			clipY[k] = t2.y + t2.c1y * poly2.vertexX[i] + t2.c2y * poly2.vertexY[i];
			clipEdge[k] = i;
			// clipVertex 0 or 1 records which end of the incident edge a point came from.
			clipVertex[k] = k;
		}

		int i2 = edge1 + 1 < poly1.vertexCount ? edge1 + 1 : 0;
		float v11x = t1.x + t1.c1x * poly1.vertexX[edge1] + t1.c2x * poly1.vertexY[edge1];
		float v11y = t1.y + t1.c1y * poly1.vertexX[edge1] + t1.c2y * poly1.vertexY[edge1];
		float v12x = t1.x + t1.c1x * poly1.vertexX[i2] + t1.c2x * poly1.vertexY[i2];
		float v12y = t1.y + t1.c1y * poly1.vertexX[i2] + t1.c2y * poly1.vertexY[i2];
		float sideX = v12x - v11x, sideY = v12y - v11y;
		float length = (float) Math.sqrt(sideX * sideX + sideY * sideY);
		sideX /= length;
		sideY /= length;
		// The side turned a quarter turn clockwise, which points outward for vertices wound
		// counter-clockwise.
		float frontX = sideY, frontY = -sideX;
		float frontOffset = frontX * v11x + frontY * v11y;

		// Clip the incident edge to both side planes of the reference edge.
		if (clip(-sideX, -sideY, -(sideX * v11x + sideY * v11y)) < 2) return;
		// Fewer than two points after either clip leaves m empty.
		if (clip(sideX, sideY, sideX * v12x + sideY * v12y) < 2) return;

		// Negated when the roles were swapped, so the normal still points from s1 to s2.
		m.normalX = flip == 1 ? -frontX : frontX;
		m.normalY = flip == 1 ? -frontY : frontY;
		for (int k = 0; k < 2; k++) {
			float separation = frontX * clipX[k] + frontY * clipY[k] - frontOffset;
			// Only points on or behind the reference face are kept, so m.count ends at 0, 1 or 2.
			if (separation <= 0.0f) {
				ManifoldPoint p = m.points[m.count++];
				p.separation = separation;
				// The local points use xf1 and xf2, not t1 and t2, so point 1 stays on s1 even
				// after a flip.
				float dx = clipX[k] - xf1.x, dy = clipY[k] - xf1.y;
				p.localPoint1X = xf1.c1x * dx + xf1.c1y * dy;
				p.localPoint1Y = xf1.c2x * dx + xf1.c2y * dy;
				dx = clipX[k] - xf2.x;
				dy = clipY[k] - xf2.y;
				p.localPoint2X = xf2.c1x * dx + xf2.c1y * dy;
				p.localPoint2Y = xf2.c2x * dx + xf2.c2y * dy;
				// These feature ids are read together with flip to know which polygon held the
				// reference edge.
				p.referenceEdge = edge1;
				p.incidentEdge = clipEdge[k];
				p.incidentVertex = clipVertex[k];
				p.flip = flip;
			}
		}
	}

	/**
	 * Keeps the part of the clip segment behind the line normal . p = offset; returns the points kept.
	 */
	private static int clip(float nx, float ny, float offset) {
		// Works in place on the clip arrays; the out arrays are scratch.
		int count = 0;
		float d0 = nx * clipX[0] + ny * clipY[0] - offset;
		float d1 = nx * clipX[1] + ny * clipY[1] - offset;
		for (int k = 0; k < 2; k++) {
			if ((k == 0 ? d0 : d1) <= 0.0f) {
				outX[count] = clipX[k];
				outY[count] = clipY[k];
				outEdge[count] = clipEdge[k];
				outVertex[count++] = clipVertex[k];
			}
		}
		// Opposite signs mean the segment crosses the line, and the crossing is added at t along
		// it. For example, d0 = 2 and d1 = -2 gives t = 0.5, the midpoint.
		if (d0 * d1 < 0.0f) {
			float t = d0 / (d0 - d1);
			// The new point takes the feature ids of the end that was outside.
			int from = d0 > 0.0f ? 0 : 1;
			outX[count] = clipX[0] + t * (clipX[1] - clipX[0]);
			outY[count] = clipY[0] + t * (clipY[1] - clipY[0]);
			outEdge[count] = clipEdge[from];
			outVertex[count++] = clipVertex[from];
		}
		for (int k = 0; k < count; k++) {
			clipX[k] = outX[k];
			clipY[k] = outY[k];
			clipEdge[k] = outEdge[k];
			clipVertex[k] = outVertex[k];
		}
		return count;
	}

	/**
	 * The largest separation of poly2 from an edge of poly1, found by walking from the edge that
	 * faces poly2's centroid; the edge is left in the static edge.
	 */
	private static float findMaxSeparation(PolygonShape poly1, Transform xf1, PolygonShape poly2, Transform xf2) {
		// The offset between the centroids in world space, then turned into poly1's frame.
		float dx = xf2.x + xf2.c1x * poly2.centroidX + xf2.c2x * poly2.centroidY
				- (xf1.x + xf1.c1x * poly1.centroidX + xf1.c2x * poly1.centroidY);
		float dy = xf2.y + xf2.c1y * poly2.centroidX + xf2.c2y * poly2.centroidY
				- (xf1.y + xf1.c1y * poly1.centroidX + xf1.c2y * poly1.centroidY);
		float lx = xf1.c1x * dx + xf1.c1y * dy;
		float ly = xf1.c2x * dx + xf1.c2y * dy;
		int count = poly1.vertexCount;
		int best = 0;
		float maxDot = -Float.MAX_VALUE;
		// Starts from the edge whose normal points most toward poly2.
		for (int i = 0; i < count; i++) {
			float dot = poly1.normalX[i] * lx + poly1.normalY[i] * ly;
			if (dot > maxDot) {
				maxDot = dot;
				best = i;
			}
		}
		float s = edgeSeparation(poly1, xf1, best, poly2, xf2);
		int prev = best - 1 >= 0 ? best - 1 : count - 1;
		float sPrev = edgeSeparation(poly1, xf1, prev, poly2, xf2);
		int next = best + 1 < count ? best + 1 : 0;
		float sNext = edgeSeparation(poly1, xf1, next, poly2, xf2);
		int increment;
		// Climbs toward the neighbour with more separation; an increment of count - 1 steps
		// backward modulo count.
		if (sPrev > s && sPrev > sNext) {
			increment = count - 1;
			best = prev;
			s = sPrev;
		} else if (sNext > s) {
			increment = 1;
			best = next;
			s = sNext;
		} else {
			// Neither neighbour is better, so this edge is a local maximum.
			edge = best;
			return s;
		}
		// Stops once the separation turns positive, since one separating axis is enough to reject
		// the pair.
		while (s <= 0.0f) {
			int i = (best + increment) % count;
			float si = edgeSeparation(poly1, xf1, i, poly2, xf2);
			if (si <= s) break;
			best = i;
			s = si;
		}
		edge = best;
		return s;
	}

	/**
	 * The separation of poly2's deepest vertex from edge i of poly1.
	 */
	private static float edgeSeparation(PolygonShape poly1, Transform xf1, int i, PolygonShape poly2, Transform xf2) {
		float nx = xf1.c1x * poly1.normalX[i] + xf1.c2x * poly1.normalY[i];
		float ny = xf1.c1y * poly1.normalX[i] + xf1.c2y * poly1.normalY[i];
		float lx = xf2.c1x * nx + xf2.c1y * ny;
		float ly = xf2.c2x * nx + xf2.c2y * ny;
		// The vertex of poly2 furthest against the edge normal is its deepest point.
		int index = 0;
		float minDot = Float.MAX_VALUE;
		for (int j = 0; j < poly2.vertexCount; j++) {
			float dot = poly2.vertexX[j] * lx + poly2.vertexY[j] * ly;
			if (dot < minDot) {
				minDot = dot;
				index = j;
			}
		}
		float v1x = xf1.x + xf1.c1x * poly1.vertexX[i] + xf1.c2x * poly1.vertexY[i];
		float v1y = xf1.y + xf1.c1y * poly1.vertexX[i] + xf1.c2y * poly1.vertexY[i];
		float v2x = xf2.x + xf2.c1x * poly2.vertexX[index] + xf2.c2x * poly2.vertexY[index];
		float v2y = xf2.y + xf2.c1y * poly2.vertexX[index] + xf2.c2y * poly2.vertexY[index];
		// A negative value is the penetration depth along the edge normal.
		return (v2x - v1x) * nx + (v2y - v1y) * ny;
	}
}
