package unnamed;

/**
 * The physics world: its bodies, the contacts of the broad phase, and the step that collides,
 * solves and moves them. It also records the effects, scores, vibration and sound of each step for
 * the replay.
 */
public final class World {
	public Body bodies;
	public int bodyCount;
	public float time;

	public ContactManager contactManager;

	public ContactList effectXs, effectYs, effectSprites;
	public ContactList scoreXs, scoreYs, scoreValues;
	public int vibration;
	public int soundId;

	private float gravityX, gravityY;
	private boolean allowSleep;
	private Physics listener;
	private BodyResetter handler;
	private final ParticleSystem island = new ParticleSystem();

	/**
	 * Empties the world and sets its bounds and gravity; the world is reused for each level.
	 */
	public final void init(WorldConfig bounds, float gravityX, float gravityY, boolean allowSleep) {
		// A fresh ContactManager replaces all proxies and contacts of the previous level.
		bodies = null;
		bodyCount = 0;
		contactManager = new ContactManager(bounds);
		this.gravityX = gravityX;
		this.gravityY = gravityY;
		this.allowSleep = allowSleep;
		time = 0.0f;
		vibration = 0;
		// -1 means no sound. vibrate and playSound keep only the last value, and only init clears
		// them.
		soundId = -1;
		effectXs = new ContactList((byte) 1, (byte) 4, 10);
		effectYs = new ContactList((byte) 1, (byte) 4, 10);
		effectSprites = new ContactList((byte) 1, (byte) 5, 10);
		scoreXs = new ContactList((byte) 1, (byte) 4, 10);
		scoreYs = new ContactList((byte) 1, (byte) 4, 10);
		scoreValues = new ContactList((byte) 1, (byte) 3, 10);
	}

	public final void setContactListener(Physics listener) {
		this.listener = listener;
	}

	public final void setCollisionHandler(BodyResetter handler) {
		this.handler = handler;
	}

	/**
	 * Creates a body at the definition's pose, allowed to sleep, at the front of the body list.
	 */
	public final Body createBody(BodyDef def) {
		Body b = new Body();
		b.world = this;
		b.flags = 0x10;
		b.sweep.cX = b.sweep.c0X = b.transform.x = def.x;
		b.sweep.cY = b.sweep.c0Y = b.transform.y = def.y;
		b.sweep.angle = b.sweep.angle0 = def.angle;
		b.synchronizeTransform();
		// Added at the front, so the list runs newest first.
		b.next = bodies;
		if (bodies != null) {
			bodies.prev = b;
		}
		bodies = b;
		bodyCount++;
		return b;
	}

	/**
	 * Removes the body with its proxies and contacts. Its next link is kept, so a loop over the
	 * bodies may remove the one it stands on.
	 */
	public final void removeBody(Body b) {
		// Proxies go first. The body's own prev and next links are left as they were.
		for (Shape2 s = b.fixtureList; s != null; s = s.next) {
			s.destroyProxy(contactManager);
		}
		if (b.prev != null) {
			b.prev.next = b.next;
		} else if (bodies == b) {
			bodies = b.next;
		}
		if (b.next != null) {
			b.next.prev = b.prev;
		}
		bodyCount--;
	}

	public final void vibrate(int ms) {
		vibration = ms;
	}

	public final void playSound(int id) {
		soundId = id;
	}

	private static boolean resting(Body b) {
		return (b.flags & 8) != 0 || b.bodyKind == 0;
	}

	private static boolean sleeping(Body b) {
		return b.bodyKind != 0 && (b.flags & 8) != 0;
	}

	private static boolean moving(Body b) {
		return b.bodyKind != 0 && (b.flags & (8 | 2)) == 0;
	}

	public final void step(float dt, int iterations) {
		Settings.fixedStep.dt = dt;
		Settings.fixedStep.iterations = iterations;

		// Collide, and wake a sleeping body that an awake one touches.
		for (Contact2 c = contactManager.contactList; c != null; c = c.next) {
			Body b1 = c.shape1.body, b2 = c.shape2.body;
			// Pairs of resting bodies are not collided, so their manifolds keep the last step's
			// points.
			if (resting(b1) && resting(b2)) {
				continue;
			}
			c.solve(listener);
			if (c.touching) {
				// Waking goes one way per contact: from a moving body to a sleeping one.
				if (moving(b1) && sleeping(b2)) {
					b2.flags &= ~8;
					b2.sleepTime = 0.0f;
				} else if (moving(b2) && sleeping(b1)) {
					b1.flags &= ~8;
					b1.sleepTime = 0.0f;
				}
			}
		}

		// One island holds every awake body with the contacts it touches.
		island.init(bodyCount, contactManager.contactCount, 0, listener);
		for (Body b = bodies; b != null; b = b.next) {
			if (moving(b)) {
				island.bodies[island.bodyCount++] = b;
			}
		}
		for (Contact2 c = contactManager.contactList; c != null; c = c.next) {
			// A contact joins if it has points and at least one of its bodies moves.
			if (c.getManifold().count > 0 && (moving(c.shape1.body) || moving(c.shape2.body))) {
				island.contacts[island.contactCount++] = c;
			}
		}
		island.step(gravityX, gravityY, true, allowSleep);
		synchronize(island);
		// Runs after the proxies move, so new pairs exist before time of impact is checked.
		contactManager.updatePairs();
		solveTimeOfImpact(dt, iterations);
		time += dt;
	}

	/**
	 * Moves the proxies of the island's bodies; a body that left the world goes to the handler.
	 */
	private void synchronize(ParticleSystem island) {
		for (int i = 0; i < island.bodyCount; i++) {
			Body b = island.bodies[i];
			// synchronizeFixtures returns false for a body that left the world.
			if (b.bodyKind != 0 && (b.flags & 2) == 0 && !b.synchronizeFixtures() && handler != null) {
				BodyResetter.resetBody(b);
			}
		}
	}

	/**
	 * Moves the bodies back to their first impact within the step and solves it for the rest of the
	 * step, earliest impact first, so fast bodies do not pass through thin ones.
	 */
	private void solveTimeOfImpact(float dt, int iterations) {
		for (Body b = bodies; b != null; b = b.next) {
			b.sweep.alpha0 = 0.0f;
		}
		for (Contact2 c = contactManager.contactList; c != null; c = c.next) {
			c.toiValid = false;
		}
		// At most 20 impacts are handled per step; later ones wait for the next step.
		for (int events = 0; events < 20; events++) {
			Contact2 first = null;
			float firstToi = 1.0f;
			for (Contact2 c = contactManager.contactList; c != null; c = c.next) {
				Body b1 = c.shape1.body, b2 = c.shape2.body;
				if (!c.toiValid) {
					if (resting(b1) && resting(b2) || ((b1.flags | b2.flags) & 2) != 0) {
						continue;
					}
					// Put both sweeps on the same time interval.
					float t0 = Math.max(b1.sweep.alpha0, b2.sweep.alpha0);
					advanceStart(b1.sweep, t0);
					advanceStart(b2.sweep, t0);
					float toi = Shape2.computeTimeOfImpact(c.shape1, b1.sweep, c.shape2, b2.sweep);
					if (toi > 0.0f && toi < 1.0f) {
						// The impact time is a fraction of [t0, 1]; this maps it onto the step, so
						// t0 0.5 and toi 0.5 give 0.75.
						toi = Math.min((1.0f - toi) * t0 + toi, 1.0f);
					}
					c.toi = toi;
					c.toiValid = true;
				}
				// Impacts at or near 0 are never chosen.
				if (c.toi > 1.1920929e-07f && c.toi < firstToi) {
					first = c;
					firstToi = c.toi;
				}
			}
			// Impacts within 100 float epsilons of the step's end are left to the next step.
			if (first == null || firstToi > 1.0f - 100.0f * 1.1920929e-07f) {
				return;
			}

			Body b1 = first.shape1.body, b2 = first.shape2.body;
			b1.advance(firstToi);
			b2.advance(firstToi);
			first.solve(listener);
			first.toiValid = false;
			// With no points there is nothing to resolve. toiValid was cleared, so the contact is
			// checked again.
			if (first.getManifold().count == 0) {
				continue;
			}

			// The island: the two bodies and the touching contacts of each, whose other bodies are
			// moved to the same time and woken.
			island.init(bodyCount, contactManager.contactCount, 0, listener);
			addToIsland(b1, firstToi);
			addToIsland(b2, firstToi);
			for (Contact2 c = contactManager.contactList; c != null; c = c.next) {
				Body o1 = c.shape1.body, o2 = c.shape2.body;
				if (c.getManifold().count > 0 && (o1 == b1 || o1 == b2 || o2 == b1 || o2 == b2)) {
					island.contacts[island.contactCount++] = c;
					addToIsland(o1, firstToi);
					addToIsland(o2, firstToi);
				}
			}
			// Only the rest of the step is simulated: dt 1/60 with an impact at 0.25 gives 0.0125
			// s.
			Settings.maxStep.dt = (1.0f - firstToi) * dt;
			Settings.maxStep.iterations = iterations;
			island.stepFixed();
			synchronize(island);
			// These bodies' sweeps changed, so the impact times of all their contacts are computed
			// again.
			for (int i = 0; i < island.bodyCount; i++) {
				Body b = island.bodies[i];
				for (Contact2 c = contactManager.contactList; c != null; c = c.next) {
					if (c.shape1.body == b || c.shape2.body == b) {
						c.toiValid = false;
					}
				}
			}
			contactManager.updatePairs();
		}
	}

	/**
	 * Moves the start of the sweep forward to time alpha, keeping its end.
	 */
	private static void advanceStart(Sweep sweep, float alpha) {
		// Rescales within the remaining span: alpha0 0 and alpha 0.5 move c0 halfway to c. It is
		// skipped when the start is already at or past alpha.
		if (sweep.alpha0 < alpha && 1.0f - sweep.alpha0 > 1.1920929e-07f) {
			float t = (alpha - sweep.alpha0) / (1.0f - sweep.alpha0);
			sweep.c0X += t * (sweep.cX - sweep.c0X);
			sweep.c0Y += t * (sweep.cY - sweep.c0Y);
			sweep.angle0 += t * (sweep.angle - sweep.angle0);
			sweep.alpha0 = alpha;
		}
	}

	private void addToIsland(Body b, float toi) {
		// Kind 0 bodies and those with flag 2 stay out and keep their pose.
		if (b.bodyKind == 0 || (b.flags & 2) != 0) {
			return;
		}
		// A body shared by several contacts is added once.
		for (int i = 0; i < island.bodyCount; i++) {
			if (island.bodies[i] == b) {
				return;
			}
		}
		b.advance(toi);
		// Clears the sleep flag so the body is simulated again.
		b.flags &= ~8;
		b.sleepTime = 0.0f;
		island.bodies[island.bodyCount++] = b;
	}
}
