/*
 * Narrow-phase contact between two polygon shapes that also applies collision damage. Each solve
 * snapshots the current manifold into a static scratch manifold, recomputes it with
 * ContactSolver.collide, then pairs each new point with an unused old point whose four feature ids
 * all match so stored impulses carry over for warm starting. A new point with no match counts as a
 * fresh hit that raises the listener's collision count and lowers health.
 */
package unnamed;

public final class PolygonContact extends Contact2 implements ContactFactory {
	/**
	 * Owned per contact; its points and impulses persist between solve calls and feed the next
	 * match.
	 */
	private Listener manifold = new Listener();
	
	private static ContactPair bodyPair = new ContactPair();
	
	public PolygonContact() {
		super.touching = false;
	}
	
	private PolygonContact(Shape2 s1, Shape2 s2) {
		super(s1, s2);
		
		super.touching = false;
	}
	
	public final Listener getManifold() {
		return manifold;
	}
	
    public final Contact2 createContact(Shape2 shape1, Shape2 shape2) {
        return new PolygonContact(shape1, shape2);
    }
    
	/**
	 * Static and shared by every polygon contact; matched marks old points already paired, and its
	 * two slots cover an old manifold of up to two points.
	 */
	private static boolean[] matched = new boolean[]{false, false};
	private static Listener tempManifold = new Listener();
	
	
	@Override public final void solve(Physics listener) {
		Body b1 = shape1.body;
		Body b2 = shape2.body;
		
		// Only the fields the matching step reads are copied; local points and state are reset
		// rather than copied.
		for (int i = 0; i < manifold.count; i++) {
			final ManifoldPoint mp1 = manifold.points[i];
			final ManifoldPoint mp2 = tempManifold.points[i];
			
			mp2.localPoint1X = 0.0f;
			mp2.localPoint1Y = 0.0f;
			mp2.localPoint2X = 0.0f;
			mp2.localPoint2Y = 0.0f;
			
			mp2.separation = mp1.separation;
			mp2.normalImpulse = mp1.normalImpulse;
			mp2.tangentImpulse = mp1.tangentImpulse;
			mp2.state = 0;
			mp2.referenceEdge = mp1.referenceEdge;
			mp2.incidentEdge = mp1.incidentEdge;
			mp2.incidentVertex = mp1.incidentVertex;
			mp2.flip = mp1.flip;
		}
		
		tempManifold.normalX = manifold.normalX;
		tempManifold.normalY = manifold.normalY;
		tempManifold.count = manifold.count;
		
		// collide overwrites manifold in place, which is why the snapshot above has to be taken
		// first.
		ContactSolver.collide(manifold, (PolygonShape)shape1, b1.transform, (PolygonShape)shape2, b2.transform);
		
		matched[0] = false;
		matched[1] = false;
		
	   // Match contact ids to facilitate warm starting.
        bodyPair.shape1 = this.shape1;
        bodyPair.shape2 = this.shape2;
        
        if (manifold.count > 0) {
            // Match old contact ids to new contact ids and copy the
            // stored impulses to warm start the solver.
            for (int i = 0; i < manifold.count; i++) {
                ManifoldPoint mp = manifold.points[i];
                // Impulses start at zero, so a point with no old match begins cold.
                mp.normalImpulse = 0.0f;
                mp.tangentImpulse = 0.0f;
                boolean found = false;

                // Old points are tried in order and the first unmatched one equal on all four ids
                // wins; marking it stops two new points from taking the same old impulses.
                for (int j = 0; j < tempManifold.count; j++) {
                    if (matched[j]) {
                        continue;
                    }

                    ManifoldPoint mpOld = tempManifold.points[j];

                    if (mp.referenceEdge != mpOld.referenceEdge) {
                        continue;
                    }

                    if (mp.incidentEdge != mpOld.incidentEdge) {
                        continue;
                    }

                    if (mp.incidentVertex != mpOld.incidentVertex) {
                        continue;
                    }

                    if (mp.flip != mpOld.flip) {
                        continue;
                    }

                    found = true;
                    matched[j] = true;
                    mp.normalImpulse = mpOld.normalImpulse;
                    mp.tangentImpulse = mpOld.tangentImpulse;
                    break;
                }

                if (!found && listener != null && listener.enabled) {
                	// Split the impact of the relative speed between both bodies by the other body's mass.
                	ContactPair pair = bodyPair;
                	listener.collisionCount++;
                	// For velocity differences (3, -1) the absolute sum is 4, so impact is 5 × 4 /
                	// 100 = 0.2; with masses 1 and 3, impact1 = 0.2 × 3 / 4 = 0.15 and impact2 =
                	// 0.05, so the lighter body loses more.
                	float impact = 5.0f * (Math.abs(pair.shape1.body.velocityX - pair.shape2.body.velocityX)
                			+ Math.abs(pair.shape1.body.velocityY - pair.shape2.body.velocityY)) / 100.0f;
                	// Static bodies (kind 0) count as mass 100000 and lose no health.
                	float mass1 = pair.shape1.body.bodyKind == 0 ? 100000.0f : pair.shape1.body.mass;
                	float mass2 = pair.shape2.body.bodyKind == 0 ? 100000.0f : pair.shape2.body.mass;
                	float totalMass = mass1 + mass2;
                	float impact1 = impact * mass2 / totalMass;
                	float impact2 = impact * mass1 / totalMass;
                	
                	if (pair.shape1.body.bodyKind != 0) {
                		pair.shape1.body.health -= impact1;
                	}
                	
                	if (pair.shape2.body.bodyKind != 0) {
                		pair.shape2.body.health -= impact2;
                	}
                	
                	// Only type 42 bodies are flagged, and only for an impact above 0.01.
                	if (pair.shape1.body.type == 42 && impact1 > 0.01f) {
                		pair.shape1.body.triggered = true;
                	}
                	
                	if (pair.shape2.body.type == 42 && impact2 > 0.01f) {
                		pair.shape2.body.triggered = true;
                	}
                }
            }

            // Set whenever collide left at least one point, whether or not any point was matched.
            touching = true;
        } else {
            touching = false;
        }
        
        if (listener == null) {
            return;
        }
	}
}
