package unnamed;

/**
 * Simplex state lives in static fields shared by every call, so only one distance computation may
 * run at a time.
 */
public final class DistanceSolver
{
	// Simplex state: support points on A and B and their differences
	// (w = support_B - support_A) for up to three vertices.
	private static float v1AX, v1AY, v2AX, v2AY, v3AX, v3AY, v1BX, v1BY,
			v2BX, v2BY, v3BX, v3BY, w1X, w1Y, w2X, w2Y, w3X, w3Y;

	/**
	 * Computes the minimum distance between two polygon shapes using the
	 * Gilbert-Johnson-Keerthi (GJK) algorithm on their support points.
	 * Any other pair of shape types yields zero.
	 *
	 * @param pointA
	 *            Output closest point on shape A
	 * @param pointB
	 *            Output closest point on shape B
	 * @param shapeA
	 *            First shape
	 * @param xfA
	 *            Transform of shape A
	 * @param shapeB
	 *            Second shape
	 * @param xfB
	 *            Transform of shape B
	 * @return The minimum distance between the two shapes, zero when they overlap
	 */
	public static float computeDistance(final Vec2 pointA, final Vec2 pointB,
			final Shape2 shapeA, final Transform xfA, final Shape2 shapeB,
			final Transform xfB)
	{
		// Write directly to output vectors (no allocation).
		final Vec2 v0 = pointA;
		final Vec2 v1 = pointB;

		// Only handle polygon-polygon.
		final int typeA = shapeA.type;
		final int typeB = shapeB.type;

		if (typeA != 2 || typeB != 2)
		{
			return 0.0f;
		}

		// These casts are only reached when both type codes equal 2.
		final PolygonShape polyA = (PolygonShape) shapeA;
		final PolygonShape polyB = (PolygonShape) shapeB;

		final Transform transformA = xfA;
		final Transform transformB = xfB;

		// Reset the simplex vertices.
		v1AX=0; v1AY=0; v2AX=0; v2AY=0; v3AX=0; v3AY=0;
		v1BX=0; v1BY=0; v2BX=0; v2BY=0; v3BX=0; v3BY=0;
		w1X=0; w1Y=0; w2X=0; w2Y=0; w3X=0; w3Y=0;

		int counter = 0;

		// Start from the first vertex of each shape in world space.
		final float[] va = polyA.getWorldFirstVertex(transformA);
		final float[] vb = polyB.getWorldFirstVertex(transformB);
		v0.x = va[0];v0.y = va[1];
		v1.x = vb[0];v1.y = vb[1];

		float lenSq = 0.0f;

		// At most 20 iterations. If none of them stops early, the distance from the last
		// closest-point estimate is returned.
		for (int iter = 0; iter < 20; ++iter)
		{
			// Search direction from the closest point on A towards the one on B.
			final float dx = v1.x - v0.x;
			final float dy = v1.y - v0.y;
			lenSq = dx * dx + dy * dy;

			// Support on A along direction
			final float[] sa = polyA.getSupportPoint(transformA, dx, dy);
			final float supAX = sa[0];
			final float supAY = sa[1];

			// Support on B along negated direction
			final float[] sb = polyB.getSupportPoint(transformB, -dx, -dy);
			final float supBX = sb[0];
			final float supBY = sb[1];

			// Compute difference vector (d = support_B - support_A)
			final float diffX = supBX - supAX;
			final float diffY = supBY - supAY;

			// Check for convergence (the new vertex brings no real progress
			// along the search direction).
			final float projection = dx * diffX + dy * diffY;
			// Example: with lenSq = 100, the loop converges once the projection reaches 99 or
			// more.
			final boolean converged = lenSq - projection <= 0.01f * lenSq;

			// Check for cycling (new point too close to any previous)
			boolean inHull = false;

			if (!converged)
			{
				// Relative tolerance per coordinate. For coordinates near 10, values within about
				// 1.3e-4 count as the same vertex.
				if (Math.abs(diffX - w1X) < 1.1920929e-05f * (Math.max(Math.abs(diffX), Math.abs(w1X)) + 1.0f)
						&& Math.abs(diffY - w1Y) < 1.1920929e-05f * (Math.max(Math.abs(diffY), Math.abs(w1Y)) + 1.0f))
				{
					inHull = true;
				} else if (Math.abs(diffX - w2X) < 1.1920929e-05f * (Math.max(Math.abs(diffX), Math.abs(w2X)) + 1.0f)
						&& Math.abs(diffY - w2Y) < 1.1920929e-05f * (Math.max(Math.abs(diffY), Math.abs(w2Y)) + 1.0f))
				{
					inHull = true;
				} else if (Math.abs(diffX - w3X) < 1.1920929e-05f * (Math.max(Math.abs(diffX), Math.abs(w3X)) + 1.0f)
						&& Math.abs(diffY - w3Y) < 1.1920929e-05f * (Math.max(Math.abs(diffY), Math.abs(w3Y)) + 1.0f))
				{
					inHull = true;
				}
			}
			if (converged || inHull)
			{
				// With an empty simplex the outputs still hold the first vertices, so they are
				// replaced by this iteration's support points.
				if (counter == 0)
				{
					v0.x = supAX;
					v0.y = supAY;
					v1.x = supBX;
					v1.y = supBY;
				}
				return (float) Math.sqrt(lenSq);
			}
			// Add new vertex to simplex (use next available slot)
			switch (counter)
			{
				case 0:
					v1AX = supAX;
					v1AY = supAY;
					v1BX = supBX;
					v1BY = supBY;
					w1X = diffX;
					w1Y = diffY;
					v0.x = v1AX;
					v0.y = v1AY;
					v1.x = v1BX;
					v1.y = v1BY;
					counter += 1;
					break;
				case 1:
					v2AX = supAX;
					v2AY = supAY;
					v2BX = supBX;
					v2BY = supBY;
					w2X = diffX;
					w2Y = diffY;

					// Closest point on segment P1-P2 to origin
					{
						final Vec2 temp = v1;
						final Vec2 temp2 = v0;
						final float wX = w1X - w2X;
						final float wY = w1Y - w2Y;
						final float wLen = (float) Math.sqrt(wX * wX + wY * wY);
						// order is how far the origin lies from w2 along the unit direction toward
						// w1. Example: w2 = (2,0) and w1 = (-2,0) give wLen 4, order 2 and t 0.5,
						// the midpoint.
						final float order = -w2X * (wX / wLen) - w2Y * (wY / wLen);
						// If the origin lies behind w2, or the segment has collapsed, the simplex
						// shrinks to vertex 2 alone, stored in slot 1.
						if (order <= 0.0f || wLen < 1.1920929e-07f)
						{
							temp2.x = v2AX;
							temp2.y = v2AY;
							temp.x = v2BX;
							temp.y = v2BY;
							v1AX = v2AX;
							v1AY = v2AY;
							v1BX = v2BX;
							v1BY = v2BY;
							w1X = w2X;
							w1Y = w2Y;
							counter = 1;
							// Leaves the switch with counter still 1.
							break;
						}
						final float t = order / wLen;
						temp2.x = v2AX + t * (v1AX - v2AX);
						temp2.y = v2AY + t * (v1AY - v2AY);
						temp.x = v2BX + t * (v1BX - v2BX);
						temp.y = v2BY + t * (v1BY - v2BY);
					}
					counter = 2;
					break;
				case 2:
					v3AX = supAX;
					v3AY = supAY;
					v3BX = supBX;
					v3BY = supBY;
					w3X = diffX;
					w3Y = diffY;
					// Closest point on triangle P1-P2-P3 to origin
					final Vec2 out1 = v1;
					final Vec2 out2 = v0;
					final float t1x = w1X;
					final float t1y = w1Y;
					final float t2x = w2X;
					final float t2y = w2Y;
					final float t3x = w3X;
					final float t3y = w3Y;
					final float edge1x = t2x - t1x;
					final float edge1y = t2y - t1y;
					final float edge2x = t3x - t1x;
					final float edge2y = t3y - t1y;
					final float edge3x = t3x - t2x;
					final float edge3y = t3y - t2y;
					final float d12p1 = -t1x * edge2x - t1y * edge2y;
					final float d12p2 = t3x * edge2x + t3y * edge2y;
					final float d23p1 = -t2x * edge3x - t2y * edge3y;
					final float d23p2 = t3x * edge3x + t3y * edge3y;

					// The origin lies beyond vertex 3 along both edges meeting there, so only
					// vertex 3 is kept.
					if (d12p2 <= 0.0f && d23p2 <= 0.0f)
					{
						counter = 1;
						out2.x = v3AX;
						out2.y = v3AY;
						out1.x = v3BX;
						out1.y = v3BY;
						v1AX = v3AX;
						v1AY = v3AY;
						v1BX = v3BX;
						v1BY = v3BY;
						w1X = w3X;
						w1Y = w3Y;
						break;
					}

					// Multiplying by the triangle's signed area makes tA, tB and tC positive
					// inside the triangle for either winding.
					final float cross123 = edge1x * edge2y - edge1y * edge2x;
					final float tA = cross123 * (t1x * t2y - t1y * t2x);
					final float tB = cross123 * (t2x * t3y - t2y * t3x);

					// Edge 2-3 region: slot 1 takes vertex 3 and slot 2 keeps vertex 2.
					if (tB <= 0.0f && d23p1 >= 0.0f && d23p2 >= 0.0f && (d23p1 + d23p2) > 0.0f)
					{
						counter = 2;
						final float s = d23p1 / (d23p1 + d23p2);
						out2.x = v2AX + s * (v3AX - v2AX);
						out2.y = v2AY + s * (v3AY - v2AY);
						out1.x = v2BX + s * (v3BX - v2BX);
						out1.y = v2BY + s * (v3BY - v2BY);
						v1AX = v3AX;
						v1AY = v3AY;
						v1BX = v3BX;
						v1BY = v3BY;
						w1X = w3X;
						w1Y = w3Y;
						break;
					}
					final float tC = cross123 * (t3x * t1y - t3y * t1x);
					// Edge 1-3 region: slot 2 takes vertex 3 and slot 1 keeps vertex 1.
					if (tC <= 0.0f && d12p1 >= 0.0f && d12p2 >= 0.0f && (d12p1 + d12p2) > 0.0f)
					{
						counter = 2;
						final float s = d12p1 / (d12p1 + d12p2);
						out2.x = v1AX + s * (v3AX - v1AX);
						out2.y = v1AY + s * (v3AY - v1AY);
						out1.x = v1BX + s * (v3BX - v1BX);
						out1.y = v1BY + s * (v3BY - v1BY);
						v2AX = v3AX;
						v2AY = v3AY;
						v2BX = v3BX;
						v2BY = v3BY;
						w2X = w3X;
						w2Y = w3Y;
						break;
					}

					// All three weights point inside the triangle. cA + cB + cC = 1, and a full
					// simplex means the shapes overlap.
					final float denom = tA + tB + tC;
					final float cA = tB / denom;
					final float cB = tC / denom;
					final float cC = 1.0f - cA - cB;
					out2.x = cA * v1AX + cB * v2AX + cC * v3AX;
					out2.y = cA * v1AY + cB * v2AY + cC * v3AY;
					out1.x = cA * v1BX + cB * v2BX + cC * v3BX;
					out1.y = cA * v1BY + cB * v2BY + cC * v3BY;
					counter = 3;
					break;
				default:
					break;
			}

			if (counter == 3)
			{
				// Overlap.
				return 0.0f;
			}

			// Stop when the distance is negligible against the simplex size.
			{
				float maxWeight = -Float.MAX_VALUE;
				maxWeight = Math.max(maxWeight, w1X * w1X + w1Y * w1Y);
				maxWeight = Math.max(maxWeight, w2X * w2X + w2Y * w2Y);
				maxWeight = Math.max(maxWeight, w3X * w3X + w3Y * w3Y);

				// lenSq comes from the start of this iteration. Example: if the largest squared
				// vertex length is 100, the loop stops once lenSq is at most 0.00119.
				if (counter == 3 || lenSq <= 1.1920929e-05f * maxWeight)
				{
					// Recomputed from the updated outputs so the returned distance matches pointA
					// and pointB.
					float deltaX = v1.x - v0.x;
					float deltaY = v1.y - v0.y;
					lenSq = deltaX * deltaX + deltaY * deltaY;
					break;
				}
			}
		}

		return (float) Math.sqrt(lenSq);
	}
}
