package unnamed;

public final class Body
{
	public Transform transform = new Transform();
	public Sweep sweep = new Sweep();

	public float velocityX;
	public float velocityY;
	public float angularVelocity;
	public float forceX;
	public float forceY;
	public float torque;

	public World world;
	public Body prev;
	public Body next;
	public Shape2 fixtureList;
	public int fixtureCount;

	public int flags;
	/** 0 for a static body (no mass), 1 for a dynamic one. */
	public int bodyKind;
	public ContactEdge userData;

	public float mass;
	public float invMass;

	public float inertia;
	public float invInertia;

	public float damping;
	public float angularDamping;
	public float sleepTime;

	public byte islandIndex = -1;
	public byte sleepState = 0;

	public float friction = 0.0f;
	public float restitution = 0.0f;
	public boolean isBullet = false;
	public float density = 0.0f;

	// Game data: the type and material codes, the health that impacts lower, and a cat's ability
	// trigger.
	public byte type;
	public byte material;
	public float health;
	public float maxHealth;
	public boolean triggered;
	public float triggerTime;

	// Creates a fixture from the definition and attaches it to this body.
	public final Shape2 addShape(final FixtureDef fixtureDef)
	{
		final Shape2 fixture = Shape2.create(fixtureDef);

		// push_front
		fixture.next = fixtureList;
		fixtureList = fixture;
		++fixtureCount;

		fixture.body = this;

		fixture.createProxy(world.contactManager, transform);

		// Uses the current local center. updateMass recomputes each radius after the center
		// moves.
		fixture.computeRadius(sweep.localCenterX, sweep.localCenterY);

		return fixture;
	}

	// Resets the mass data to the sum of the fixtures.
	public final void updateMass()
	{
		mass = 0.0f;
		invMass = 0.0f;
		inertia = 0.0f;
		invInertia = 0.0f;

		float localCenterX = 0.0f;
		float localCenterY = 0.0f;

		// Compute mass data from shapes. Each shape has its own density.
		for (Shape2 fixtureCurrent = fixtureList; fixtureCurrent != null; fixtureCurrent = fixtureCurrent.next)
		{
			// A fresh BodyDef per fixture receives that fixture's mass, center and inertia.
			final BodyDef massData = new BodyDef();
			fixtureCurrent.computeMass(massData);
			mass += massData.mass;
			localCenterX += massData.mass * massData.centerX;
			localCenterY += massData.mass * massData.centerY;
			inertia += massData.inertia;
		}

		// Compute center of mass.
		if (mass > 0.0f)
		{
			invMass = 1.0f / mass;
			localCenterX *= invMass;
			localCenterY *= invMass;
		}

		// Bodies flagged 0x40 keep no rotational inertia.
		if (inertia > 0.0f && (flags & 0x40) == 0)
		{
			// Center the inertia about the center of mass.
			inertia -= mass * (localCenterX * localCenterX + localCenterY * localCenterY);

			invInertia = 1.0f / inertia;
		} else
		{
			inertia = 0.0f;
			invInertia = 0.0f;
		}

		sweep.localCenterX = localCenterX;
		sweep.localCenterY = localCenterY;

		// Sets both the current and the start center, so the sweep describes no motion.
		sweep.cX = transform.x + transform.c1x * sweep.localCenterX + transform.c2x * sweep.localCenterY;
		sweep.cY = transform.y + transform.c1y * sweep.localCenterX + transform.c2y * sweep.localCenterY;
		sweep.c0X = sweep.cX;
		sweep.c0Y = sweep.cY;

		// Let the fixtures know we have a new local center of mass.
		for (Shape2 fixtureCurrent = fixtureList; fixtureCurrent != null; fixtureCurrent = fixtureCurrent.next)
		{
			fixtureCurrent.computeRadius(sweep.localCenterX, sweep.localCenterY);
		}

		// Recreate proxies when the body switches between massless and massive.
		final int oldKind = bodyKind;

		// Kind 0 (static) means both inverses are zero, so forces cannot move or turn the body.
		if (invMass == 0.0f && invInertia == 0.0f)
		{
			bodyKind = 0;
		} else
		{
			bodyKind = 1;
		}

		if (oldKind != bodyKind)
		{
			for (Shape2 fixtureCurrent = fixtureList; fixtureCurrent != null; fixtureCurrent = fixtureCurrent.next)
			{
				fixtureCurrent.recreateProxy(world.contactManager, transform);
			}
		}
	}

	// Applies a force at a world point and wakes the body.
	public final void applyImpulse(final float forceX, final float forceY, final float pointX,final float pointY)
      {
          // Flag 8 is the one putToSleep sets. A force clears it and restarts the sleep timer.
          if ((flags & 8) == 8) {
              flags &= ~8;
              sleepTime = 0.0f;
          }

          this.forceX += forceX;
          this.forceY += forceY;

          // Torque is the cross product of the lever arm from the world center with the force.
          // Example: r = (1,0) and F = (0,2) give 2.
          torque += ((pointX - sweep.cX) * forceY - (pointY - sweep.cY) * forceX);
      }

	// Moves the fixtures from the start pose of the sweep to the current
	// transform. When a fixture fails, the body is flagged, stopped and its
	// proxies are dropped.
	public final boolean synchronizeFixtures()
	{
		// The start pose comes from angle0 and c0, so each fixture covers the motion from the
		// start of the sweep to the current transform.
		final Transform startTransform = new Transform();
		final float cos = (float) Math.cos(sweep.angle0);
		final float sin = (float) Math.sin(sweep.angle0);
		startTransform.c1x = cos;
		startTransform.c2x = -sin;
		startTransform.c1y = sin;
		startTransform.c2y = cos;
		startTransform.x = sweep.c0X - startTransform.c1x * sweep.localCenterX - startTransform.c2x * sweep.localCenterY;
		startTransform.y = sweep.c0Y - startTransform.c1y * sweep.localCenterX - startTransform.c2y * sweep.localCenterY;

		boolean ok = true;
		// Stops at the first fixture whose synchronize returns false; later fixtures are not
		// synchronized.
		for (Shape2 fixtureCurrent = fixtureList; fixtureCurrent != null
				&& (ok = fixtureCurrent.moveProxy(world.contactManager, startTransform, transform)); fixtureCurrent = fixtureCurrent.next)
		{
		}

		if (!ok)
		{
			flags |= 2;
			velocityX = 0.0f;
			velocityY = 0.0f;
			angularVelocity = 0.0f;
			for (Shape2 fixtureCurrent = fixtureList; fixtureCurrent != null; fixtureCurrent = fixtureCurrent.next)
			{
				fixtureCurrent.destroyProxy(world.contactManager);
			}
			return false;
		}
		return true;
	}

	// Updates the transform from the current angle and center of the sweep.
	public final void synchronizeTransform()
	{
		final float cos = (float) Math.cos(sweep.angle);
		final float sin = (float) Math.sin(sweep.angle);
		transform.c1x = cos;
		transform.c2x = -sin;
		transform.c1y = sin;
		transform.c2y = cos;
		transform.x = sweep.cX - transform.c1x * sweep.localCenterX - transform.c2x * sweep.localCenterY;
		transform.y = sweep.cY - transform.c1y * sweep.localCenterX - transform.c2y * sweep.localCenterY;
	}

	// Advances the start of the sweep to the given time and moves the body there.
	public final void advance(final float alpha)
	{
		// Only moves forward, and the guard avoids dividing by a near-zero 1 - alpha0. Example:
		// alpha0 0.2 and alpha 0.6 give t 0.5.
		if (sweep.alpha0 < alpha && 1.0f - sweep.alpha0 > 1.1920929e-07f)
		{
			final float t = (alpha - sweep.alpha0) / (1.0f - sweep.alpha0);
			final float s = 1.0f - t;
			sweep.c0X = s * sweep.c0X + t * sweep.cX;
			sweep.c0Y = s * sweep.c0Y + t * sweep.cY;
			sweep.angle0 = s * sweep.angle0 + t * sweep.angle;
			sweep.alpha0 = alpha;
		}
		// The current pose is reset to the advanced start pose.
		sweep.cX = sweep.c0X;
		sweep.cY = sweep.c0Y;
		sweep.angle = sweep.angle0;

		final float cos = (float) Math.cos(sweep.angle);
		final float sin = (float) Math.sin(sweep.angle);
		transform.c1x = cos;
		transform.c2x = -sin;
		transform.c1y = sin;
		transform.c2y = cos;
		transform.x = sweep.cX - transform.c1x * sweep.localCenterX - transform.c2x * sweep.localCenterY;
		transform.y = sweep.cY - transform.c1y * sweep.localCenterX - transform.c2y * sweep.localCenterY;
	}

	// Flags the body as sleeping and clears its velocities and forces.
	public final void putToSleep()
	{
		flags |= 8;
		sleepTime = 0.0f;
		velocityX = 0.0f;
		velocityY = 0.0f;
		angularVelocity = 0.0f;
		forceX = 0.0f;
		forceY = 0.0f;
		torque = 0.0f;
	}
}
