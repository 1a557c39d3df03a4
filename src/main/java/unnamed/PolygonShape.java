/*
 * Convex polygon collision shape built from a polygon definition. The constructor copies the
 * vertices, then derives a unit normal per edge, the area centroid, a minimum-area oriented box,
 * and core vertices pulled 0.04 inward from every edge. The core vertices back computeRadius,
 * getSupportPoint and getWorldFirstVertex; the oriented box backs computeAabb and
 * computeSweptAabb; computeMass works from the original vertices. With counter-clockwise winding
 * the normals point outward and area and mass come out positive.
 */
package unnamed;

public final class PolygonShape extends Shape2 implements Shape {
	
	public PolygonShape(FixtureDef description) {
		super(description);
		
		// Any other definition type throws; Shape2.create only calls this for type 2.
		if (description.type != 2) throw new RuntimeException();
		super.type = 2;
		
		// Get the polygon.
		Polygon polyDef = (Polygon) description;

		// The count is the list's cursor, so its first cursor entries must all be Vec2 instances.
		vertexCount = polyDef.vertices.cursor;

		// Create the shape vertices.
		vertexX = new float[vertexCount];
		vertexY = new float[vertexCount];
		normalX = new float[vertexCount];
		normalY = new float[vertexCount];
		localX = new float[vertexCount];
		localY = new float[vertexCount];
		
		boundingBox = new OrientedBox();
		
		for (int i = 0; i < vertexCount; i++) {
			final Vec2 tempVec = (Vec2)polyDef.vertices.objects()[i];
			
			vertexX[i] = tempVec.x;
			vertexY[i] = tempVec.y;
		}

		// Compute normals.
		for (int i = 0; i < vertexCount;  i++) {
			// Edge i runs from vertex i to the next, wrapping to vertex 0; its normal is the edge
			// turned clockwise at unit length. For counter-clockwise (0,0) to (1,0) the edge is
			// (1,0) and the normal (0,-1), pointing outward. Two equal adjacent vertices give
			// length 0 and NaN normals.
			int i1 = i;
			int i2 = i + 1 < vertexCount ? i + 1 : 0;
			
			float edgeX = vertexX[i2] - vertexX[i1]; 
			float edgeY = vertexY[i2] - vertexY[i1]; 
			float length;
			
			length = (float)Math.sqrt(edgeX*edgeX+edgeY*edgeY);
			normalX[i] = edgeY / length;
			normalY[i] = -edgeX / length;
		}

		float[] tempArr = computeCentroid(polyDef.vertices);
		centroidX = tempArr[0];
		centroidY = tempArr[1];
		
		// The box is fitted to the original vertices, not the core ones.
		computeBoundingBox(boundingBox, vertexX, vertexY);

		// Compute the core vertices, moved inward from each edge by the slop.
		for (int i = 0; i < vertexCount; i++) {
			// Vertex i joins edge i-1 (the last edge when i is 0) and edge i, so its core vertex
			// lies on both edges shifted inward.
			int i1 = i - 1 >= 0 ? i - 1 : vertexCount - 1;
			int i2 = i;
			float normal1X = normalX[i1];
			float normal1Y = normalY[i1];
			float normal2X = normalX[i2];
			float normal2Y = normalY[i2];
			float vertexX = this.vertexX[i] - centroidX;
			float vertexY = this.vertexY[i] - centroidY;
			// Each offset is the vertex's distance along that normal, measured from the centroid,
			// minus the 0.04 slop.
			float offset1 = normal1X * vertexX + normal1Y * vertexY - 0.04f;
			float offset2 = normal2X * vertexX + normal2Y * vertexY - 0.04f;

			// Compute the corner.
			// solve (normal1 * delta = offset1, normal2 * delta = offset2)
			float invDet = 1.0f / (normal1X * normal2Y - normal1Y * normal2X);
			// Cramer's rule on the 2x2 system. For a square of half-size 1 centred at the origin,
			// vertex (1,1) has normals (1,0) and (0,1), both offsets are 0.96, invDet is 1, and
			// the core vertex is (0.96, 0.96). Parallel adjacent edges make the determinant zero.
			float solX = invDet * (normal2Y * offset1 - normal1Y * offset2);
			float solY = invDet * (normal1X * offset2 - normal2X * offset1);

			localX[i] = solX + centroidX;
			localY[i] = solY + centroidY;
		}
	}
	
	private static boolean SHIFT_TO_LOCAL = false;
	
	
	/**
	 * The result is the greatest distance from the given centre to any core vertex; with no
	 * vertices it stays 0.
	 */
	@Override public final void computeRadius(float centerX, float centerY) {
        radius = 0.0f;
        
        for (int i = 0; i < vertexCount; i++) {
            float dX = localX[i] - centerX;
            float dY = localY[i] - centerY; 
            float distance = (float) Math.sqrt(dX*dX + dY*dY); 
            
            radius = radius > distance ? radius : distance;
        }
	}
	
	@Override public final float[] getSupportPoint(Transform transform, final float targetX, final float targetY) {
	    // The direction is brought into the shape frame by dotting it with each rotation column,
	    // the transpose, since the vertices are stored in that frame.
	    float dX = targetX * transform.c1x + targetY * transform.c1y;
	    float dY = targetX * transform.c2x + targetY * transform.c2y;
	    
	    int minIndex = 0;
	    float maxValue = localX[0] * dX + localY[0] * dY;
	    
	    for (int i = 1; i < vertexCount; i++) {
	        float value = localX[i] * dX + localY[i] * dY;
	        
	        // Strict comparison keeps the lowest index among vertices tied for the greatest
	        // projection.
	        if (value > maxValue) {
	            minIndex = i;
	            maxValue = value;
	        }
	    }
	    
	    return new float[]{
	    	transform.x + transform.c1x * localX[minIndex] + transform.c2x * localY[minIndex],
	    	transform.y + transform.c1y * localX[minIndex] + transform.c2y * localY[minIndex]
	    };
	}
	
	/** Compute the centroid of the supplied shape. */
	private static float[] computeCentroid(final ContactList vs) {
	    // Each edge forms a triangle with the origin whose signed area is half the cross product
	    // and whose centroid is (p1 + p2) / 3; the area-weighted sum over total area gives the
	    // centroid. For the square (0,0), (2,0), (2,2), (0,2) the two edges off the origin each
	    // add area 2, giving area 4 and sums (4, 4), so the centroid is (1,1). Zero total area
	    // divides by zero.
	    int count = vs.cursor;
	    float c1 = 0f;
	    float c2 = 0f;
	    
	    float result = 0f;
	    float inv3 = 1.0f / 3.0f;

	    for (int i = 0; i < count; ++i) {
	    	final Vec2 p1 = (Vec2) vs.objects()[i];
	    	final Vec2 p2 = ((i + 1 < count) ? (Vec2) vs.objects()[i + 1] : (Vec2) vs.objects()[0]);
	    	float x1 = p1.x;
	    	float y1 = p1.y;
	    	float x2 = p2.x;
	    	float y2 = p2.y;
	        
	    	float D = x1 * y2 - y1 * x2;

	    	float triangleArea = 0.5f * D;
	    	result += triangleArea;

	    	c1 += triangleArea * inv3 * (x1 + x2);
	    	c2 += triangleArea * inv3 * (y1 + y2);
	    }
	    
	    return new float[]{c1 / result, c2 / result};
	}

	/**
	 * Each edge serves in turn as an axis: every vertex is projected along it (dot) and across it
	 * (cross) from the edge start, the projection ranges give a rectangle, and the smallest one
	 * found becomes the box.
	 */
	private static void computeBoundingBox(OrientedBox box, float[] vsX, float[] vsY) {
	    final int num = vsX.length;	    
	    // Nine slots let the first vertex repeat at index num to close the loop, which limits the
	    // polygon to eight vertices.
	    float[] vsXCopy = new float[9];
	    float[] vsYCopy = new float[9];
	    
	    for (int i = 0; i < num; i++) {
	    	vsXCopy[i] = vsX[i];
	    	vsYCopy[i] = vsY[i];
	    }
	    
	    vsXCopy[num] = vsXCopy[0];
	    vsYCopy[num] = vsYCopy[0];
	    
	    float minArea = Float.MAX_VALUE;
	    
	    // Index i runs 1..num, so the last pass uses the closing edge from the final vertex back
	    // to vertex 0.
	    for (int i = 1; i <= num; i++) {
	        float p0x = vsXCopy[i - 1];
	        float p0y = vsYCopy[i - 1];
	        float p1x = vsXCopy[i];
	        float p1y = vsYCopy[i];
	        
	        float dx = p1x - p0x;
	        float dy = p1y - p0y;
	        float length = (float) Math.sqrt(dx*dx + dy*dy);
	        dx /= length;
	        dy /= length;
	        
	        float minDotProd = Float.MAX_VALUE;
	        float maxDotProd = -Float.MAX_VALUE;
	        float minCrossProd = Float.MAX_VALUE;
	        float maxCrossProd = -Float.MAX_VALUE;

	        for (int j = 0; j < num; j++) {
	            float ddx = vsXCopy[j] - p0x;
	            float ddy = vsYCopy[j] - p0y;
	            
	            float dotProd = dx * ddx + dy * ddy;
	            float crossProd = -dy * ddx + dx * ddy;
	            
	            minDotProd = minDotProd < dotProd ? minDotProd : dotProd;
	            minCrossProd = minCrossProd < crossProd ? minCrossProd : crossProd;
	            maxDotProd = maxDotProd > dotProd ? maxDotProd : dotProd;
	            maxCrossProd = maxCrossProd > crossProd ? maxCrossProd : crossProd;
	        }
	        
	        float area = (maxDotProd - minDotProd) * (maxCrossProd - minCrossProd);
	        
	        // A later edge replaces the box only if its area is under 95% of the best so far; a
	        // square gives equal areas on every edge, so the first edge's box stays.
	        if (area < 0.95f * minArea) {
	            minArea = area;
	            box.r00 = dx;
	            box.r10 = dy;
	            box.r01 = -dy;
	            box.r11 = dx;
	            // The range midpoints give the centre in the edge frame; it is rotated by the box
	            // axes and offset by the edge start to reach the shape frame.
	            float centerX = 0.5f * (minDotProd + maxDotProd);
	            float centerY = 0.5f * (minCrossProd + maxCrossProd);
	            
	            float dcX = box.r00 * centerX + box.r01*centerY;
	            float dcY = box.r10 * centerX + box.r11*centerY; 

	            box.centerX = dcX + p0x;
	            box.centerY = dcY + p0y;
	            box.halfWidth = 0.5f * (maxDotProd - minDotProd);
	            box.halfHeight = 0.5f * (maxCrossProd - minCrossProd);
	        }
	    }
	}
	
	/**
	 * The box axes are composed with the transform's rotation and made non-negative to turn the
	 * half extents into world-axis extents; the result is centred on the transformed box centre.
	 */
	@Override public final void computeAabb(WorldConfig aabb, final Transform trans) {
	    float r00 = trans.c1x * boundingBox.r00 + trans.c2x * boundingBox.r10;
	    float r10 = trans.c1y * boundingBox.r00 + trans.c2y * boundingBox.r10;
	    float r01 = trans.c1x * boundingBox.r01 + trans.c2x * boundingBox.r11;
	    float r11 = trans.c1y * boundingBox.r01 + trans.c2y * boundingBox.r11;
	    r00 = r00 < 0 ? -r00 : r00;
	    r01 = r01 < 0 ? -r01 : r01;
	    r10 = r10 < 0 ? -r10 : r10;
	    r11 = r11 < 0 ? -r11 : r11;
	    float hwX = r00 * boundingBox.halfWidth + r10 * boundingBox.halfHeight;
	    float hwY = r01 * boundingBox.halfWidth + r11 * boundingBox.halfHeight;
	    float dcX = trans.c1x * boundingBox.centerX + trans.c2x * boundingBox.centerY;
	    float dcY = trans.c1y * boundingBox.centerX + trans.c2y * boundingBox.centerY;
	    float cX = trans.x + dcX;
	    float cY = trans.y + dcY;

	    aabb.lowerX = cX - hwX;
	    aabb.lowerY = cY - hwY;
	    aabb.upperX = cX + hwX;
	    aabb.upperY = cY + hwY;
	}

	private static WorldConfig tempBox1 = new WorldConfig();
	private static WorldConfig tempBox2 = new WorldConfig();
	
	/**
	 * The result encloses the shape at both transforms only, not along the motion between them;
	 * the static scratch boxes are shared by every polygon.
	 */
	@Override public final void computeSweptAabb(WorldConfig aabb, final Transform transform1, final Transform transform2) {
	    computeAabb(tempBox1, transform1);
	    computeAabb(tempBox2, transform2);
	    
	    aabb.lowerX = tempBox1.lowerX < tempBox2.lowerX ? tempBox1.lowerX : tempBox2.lowerX;
	    aabb.lowerY = tempBox1.lowerY < tempBox2.lowerY ? tempBox1.lowerY : tempBox2.lowerY;
	    aabb.upperX = tempBox1.upperX > tempBox2.upperX ? tempBox1.upperX : tempBox2.upperX;
	    aabb.upperY = tempBox1.upperY > tempBox2.upperY ? tempBox1.upperY : tempBox2.upperY;
	}
	
	/**
	 * Triangles fan out from the origin; localCenter is fixed at zero, so its terms vanish and
	 * inertia is taken about the shape origin, not the centroid.
	 */
	@Override public final void computeMass(BodyDef massData) {
		final float localCenterX = 0.0f, localCenterY = 0.0f;
		final float inv3 = 1.0f / 3.0f;
		
		float centerX = 0.0f, centerY = 0.0f; 
		float totalArea = 0.0f;
		float totalInertia = 0.0f;

	    for (int i = 0; i < vertexCount; i++) {
	        float p1x = vertexX[i];
	        float p1y = vertexY[i]; 
	        
	        float p2x = i + 1 < vertexCount ? vertexX[i + 1] : vertexX[0];
	        float p2y = i + 1 < vertexCount ? vertexY[i + 1] : vertexY[0];
	        
	        float p1DX = p1x - localCenterX;
	        float p1DY = p1y - localCenterY;
	        
	        float p2DX = p2x - localCenterX;
	        float p2DY = p2y - localCenterY;
	            
	        float crossProduct = p1DX * p2DY - p1DY * p2DX;
	        float triangleArea = 0.5f * crossProduct;
	        totalArea += triangleArea;

	        // Area weighted centroid
	        centerX += triangleArea * inv3 * (p1DX + p2DX);
	        centerY += triangleArea * inv3 * (p1DY + p2DY);

	        // A quarter of x1² + x1·x2 + x2² times one third is one twelfth, the triangle's
	        // second-moment factor, scaled by the cross product below.
	        float intX2 = inv3 * (0.25f * (p1DX*p1DX + p2DX*p1DX + p2DX*p2DX) + (p1DX * localCenterX + p2DX * localCenterX));
	        float intY2 = inv3 * (0.25f * (p1DY*p1DY + p2DY*p1DY + p2DY*p2DY) + (p1DY * localCenterY + p2DY * localCenterY));
	        
	        totalInertia += crossProduct * (intX2 + intY2);
	    }

	    // For the square (0,0), (2,0), (2,2), (0,2) at density 1 this gives mass 4 and centre
	    // (1,1); clockwise order makes totalArea and mass negative.
	    massData.mass = density * totalArea;
	    centerX /= totalArea;
	    centerY /= totalArea;
	    massData.centerX = localCenterX + centerX;
	    massData.centerY = localCenterY + centerY;
	    massData.inertia = density * totalInertia;
	}
	
	/**
	 * Maps core vertex 0, not the definition's first vertex, into world space.
	 */
	public final float[] getWorldFirstVertex(final Transform trans) {
	    return new float[]{
	    	trans.x + trans.c1x * localX[0] + trans.c2x * localY[0],
	    	trans.y + trans.c1y * localX[0] + trans.c2y * localY[0]
	    };
	}
	
	// Local position of the shape centroid in parent body frame.
	public float centroidX, centroidY;

	// Oriented bounding box
	private OrientedBox boundingBox; 

	// Polygon vertices and normals.
	public float vertexX[];
	public float vertexY[];
	/**
	 * Entry i is the unit normal of the edge from vertex i to vertex i+1.
	 */
	public float normalX[];
	public float normalY[];
	/**
	 * Core vertices, shrunk 0.04 inward from every edge and stored in the body frame.
	 */
	private float localX[];
	private float localY[];

	public int vertexCount;
}
