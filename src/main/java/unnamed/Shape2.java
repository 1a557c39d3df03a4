/*
 * Base for collision shapes, holding material values, the owning body, a list link, a collision
 * filter and a broad-phase proxy id. Proxy handling runs createProxy, then moveProxy or
 * recreateProxy as the body moves, then destroyProxy, each using the subclass's box methods and
 * leaving Integer.MAX_VALUE as the id whenever the shape has no proxy. create builds polygons
 * only. computeTimeOfImpact advances two sweeps until the shapes are just apart.
 */
package unnamed;

public abstract class Shape2 {
	public int type;

	public Shape2 next; // < Next shape in the linked list.
	public Body body; // < The body that owns this shape.

	public float radius;

	// Material data that is transferred to shapes.
	public float density;
	public float friction;
	public float restitution;
	
	/**
	 * Material and filter values are copied from the definition; body and radius start unset for
	 * the owner and computeRadius to fill in.
	 */
	public Shape2(FixtureDef description) {
		Shape2.instanceCount++;
		
	    friction = description.friction;
	    restitution = description.restitution;
	    density = description.density;
	    
	    body = null;
	    radius = 0.0f;
	    
	    next = null;
	    
	    proxyId = Integer.MAX_VALUE;
	    
	    filter = new Bounds();
	    
	    filter.categoryBits = description.filter.categoryBits;
	    filter.maskBits = description.filter.maskBits;
	    filter.groupIndex = description.filter.groupIndex;
	    
	    touching = false;
	}

	public final void destroyProxy(ContactManager broadPhase) {
		// Calling again does nothing, since the id returns to the sentinel after removal.
		if (proxyId != Integer.MAX_VALUE) {
			broadPhase.removeProxy(proxyId);
			proxyId = Integer.MAX_VALUE;
		}
	}
	
	/**
	 * Returns true only when a proxy exists and the box covering both transforms fits the
	 * broad-phase; otherwise the proxy keeps its previous box.
	 */
	public final boolean moveProxy(ContactManager broadPhase, Transform transform1, Transform transform2) {
	    if (proxyId == Integer.MAX_VALUE) {
	        return false;
	    }
	    
	    WorldConfig sweptAABB = new WorldConfig();
	    
	    computeSweptAabb(sweptAABB, transform1, transform2);

	    if (broadPhase.canContain(sweptAABB)) {
	    	broadPhase.updateProxy(proxyId, sweptAABB);
	    	return true;
	    }

	    return false;
	}
	
	public static Shape2 create(FixtureDef description) {
		if (description.type == 2) {
			return new PolygonShape(description);
		}
		
		throw new RuntimeException(); // Unknown shape type.
	}

	public final Bounds getBounds() {
		return filter;
	}
	
	public abstract void computeAabb(WorldConfig aaBox, Transform xf);
	public abstract void computeSweptAabb(WorldConfig aaBox, Transform transform1, Transform transform2);
	public abstract void computeMass(BodyDef massData);
	public abstract void computeRadius(float originX, float originY);
	
	/**
	 * The old proxy is removed first, and the shape is re-added only if its box at transform still
	 * fits.
	 */
	public final void recreateProxy(ContactManager broadPhase, Transform transform) {
	    if (proxyId == Integer.MAX_VALUE) {
	        return;
	    }
	    
	    broadPhase.removeProxy(proxyId);

	    WorldConfig aaBox = new WorldConfig();
	    
	    computeAabb(aaBox, transform);
	    
	    boolean inRange = broadPhase.canContain(aaBox);

	    if (inRange) {
	        proxyId = broadPhase.addProxy(aaBox, this);
	    } else {
	        proxyId = Integer.MAX_VALUE;
	    }
	}
	
	
	public final void createProxy(ContactManager broadPhase, Transform xf) {
	    computeAabb(tempAabb, xf);

	    boolean inRange = broadPhase.canContain(tempAabb);

	    if (inRange) {
	        proxyId = broadPhase.addProxy(tempAabb, this);
	    } else {
	        proxyId = Integer.MAX_VALUE;
	    }
	}
	
	public boolean touching;
	
	/** Collision filtering data. */
	private Bounds filter;

	/** Integer.MAX_VALUE while the shape is not in the broad-phase. */
	private int proxyId;

	private static WorldConfig tempAabb= new WorldConfig();
	
	// Scratch objects for computeTimeOfImpact.
	private static Vec2 tempPoint1 = new Vec2();
	private static Vec2 tempPoint2 = new Vec2();
	private static Transform tempTransform1 = new Transform();
	private static Transform tempTransform2 = new Transform();
	

	/**
	 * Computes the fraction of the sweeps at which the two shapes first come into contact.
	 */
	public static float computeTimeOfImpact(Shape2 shape1, Sweep sweep1, Shape2 shape2, Sweep sweep2) {
		// Radii come from the last computeRadius call; they bound how far rotation can move a
		// vertex.
		float radius1 = shape1.radius;
		float radius2 = shape2.radius;
		
		final float alpha0 = sweep1.alpha0;
		
		float anglePart1 = sweep1.angle - sweep1.angle0;
		float anglePart2 = sweep2.angle - sweep2.angle0;
		
		float normalX = 0.0f; 
		float normalY = 0.0f;
		
		float targetDistance = 0.0f;
		
		float deltaX = (sweep1.cX - sweep1.c0X) - (sweep2.cX - sweep2.c0X);
		float deltaY = (sweep1.cY - sweep1.c0Y) - (sweep2.cY - sweep2.c0Y);
		
		float alpha = 0.0f;
		int maxIterations = 20;
		int iter = 0;
		float distance;

		while (true) {
			float inverse = 1.0f - alpha;

			// Maps alpha from [0,1] onto [alpha0, 1]; with alpha0 0.5 and alpha 0.5 the time is
			// 0.75.
			float sweepTime = inverse * alpha0 + alpha;

			sweep1.getTransform(tempTransform1, sweepTime);
			sweep2.getTransform(tempTransform2, sweepTime);

			distance = DistanceSolver.computeDistance(tempPoint1, tempPoint2, shape1, tempTransform1, shape2, tempTransform2);

			// The target is fixed on the first pass: a gap of 0.05 aims for 0.03, a gap of 0.01
			// aims for 0.002.
			if (iter == 0) {
				if (distance > 0.08f) {
					targetDistance = 0.06f;
				} else {
					targetDistance = Math.max(0.002f, distance - 0.02f);
				}
			}

			if ((distance - targetDistance < 0.002f) || (iter == maxIterations)) {
				break;
			}

			normalX = tempPoint2.x - tempPoint1.x; 
			normalY = tempPoint2.y - tempPoint1.y;
			
			float mag = (float)Math.sqrt(normalX*normalX + normalY*normalY);
			normalX /= mag;
			normalY /= mag;

			// The closing bound is the relative translation along the normal plus each shape's
			// rotation times its radius.
			float projectionNormal = normalX * deltaX + normalY * deltaY;
			float absAnglePart1 = anglePart1 >= 0 ? anglePart1 : -anglePart1;
			float absAnglePart2 = anglePart2 >= 0 ? anglePart2 : -anglePart2;
			
			float approaching = projectionNormal + absAnglePart1 * radius1 + absAnglePart2 * radius2;

			// A closing bound below float epsilon means the shapes cannot meet within the sweep,
			// reported as 1.
			if ((approaching >= 0 ? approaching : -approaching) < 1.1920929e-07f) {
				alpha = 1.0f;
				break;
			}

			// Gap 0.5, target 0.06 and bound 2 advance alpha by 0.22.
			float alphaChange = (distance - targetDistance) / approaching;
			float newAlpha = alpha + alphaChange;

			if (newAlpha < 0.0f || 1.0f < newAlpha) {
				alpha = 1.0f;
				break;
			}

			// A step that barely grows alpha makes no progress, so the current alpha is kept.
			if (newAlpha < 1.0000119f * alpha) {
				break;
			}

			alpha = newAlpha;

			iter++;
		}

		return alpha;
	}
	
	/** Counts the number of shapes created. */
	private static int instanceCount = 0;
}
