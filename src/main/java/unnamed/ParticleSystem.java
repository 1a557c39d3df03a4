package unnamed;

/**
 * The island: the awake bodies and their contacts, stepped together.
 */
public final class ParticleSystem {
	
	/**
	 * List of bodies.
	 */
	public Body[] bodies;
	
	/**
	 * List of bodies capacity.
	 */
	private int bodyArrayCapacity = 50;
	
	/**
	 * List of contacts.
	 */
	public Contact2[] contacts;
	
	/**
	 * List of contacts capacity.
	 */
	private int contactArrayCapacity = 50;
	
	/**
	 * Number of bodies.
	 */
	public int bodyCount;
	
	/**
	 * Number of contacts.
	 */
	public int contactCount;
	
	/**
	 * Capacity of the contact array.
	 */
	public int contactCapacity;
	
	/**
	 * Constraint relaxation iteration count
	 */
	public static int iteration = 0;
	
	/**
	 * The contact listener.
	 */
	private Physics listener;
	
	/**
	 * Inits a particle system
	 * @param bodyCapacity max bodies
	 * @param contactCapacity max contacts
	 * @param jointCapacity max joints
	 * @param listener the contact listener
	 */
	public final void init(int bodyCapacity, int contactCapacity, int jointCapacity, Physics listener) {
		// save
		this.contactCapacity = contactCapacity;
		bodyCount = 0;
		contactCount = 0;
		this.listener = listener;
		// init bodies capacity
		if (bodyArrayCapacity < bodyCapacity) {
			bodyArrayCapacity = bodyCapacity + 10;
		}
		if (bodies == null || bodies.length < bodyArrayCapacity) {
			bodies = new Body[bodyArrayCapacity];
		}
		// init contacts capacity
		if (contactArrayCapacity < contactCapacity) {
			contactArrayCapacity = contactCapacity + 10;
		}
		if (contacts == null || contacts.length < contactArrayCapacity) {
			contacts = new Contact2[contactArrayCapacity];
		}
		iteration = 0;
	}
	
	/**
	 * Clears the particle system's state(reset).
	 */
	public final void reset() {
		bodyCount = 0;
		contactCount = 0;
	}
	
	/**
	 * Simple physics step
	 * @param wx gravity x
	 * @param wy gravity y
	 * @param settle whether to relax positions after integration
	 * @param allowSleep whether the bodies may be put to sleep
	 */
	public final void step(float wx, float wy, boolean settle, boolean allowSleep) {
		
		// apply forces
		for (int iparticle = 0; iparticle < bodyCount; iparticle++) {
			Body body;
			if ((body = bodies[iparticle]).bodyKind == 0) continue;
			
			// update linear velocity
			body.velocityX += Settings.fixedStep.dt * (wx + body.invMass * body.forceX);
			body.velocityY += Settings.fixedStep.dt * (wy + body.invMass * body.forceY);
			// update angular velocity
			body.angularVelocity += Settings.fixedStep.dt * body.invInertia * body.torque;
			
			body.forceX = 0.0f;
			body.forceY = 0.0f;
			body.torque = 0.0f;
			
			// linear damping
			{
				// Each damping factor is clamped to the range 0 to 1; with dt 0.02 and damping 10
				// the factor is 0.8, and a damping of 60 would clamp to 0 instead of reversing the
				// velocity.
				float c = 1.0f - Settings.fixedStep.dt * body.damping;
				float f = (c < 1.0f) ? c : 1.0f;
				float cold = 0.0f > f ? 0.0f : f;
				// angular damping
				c = (1.0f - Settings.fixedStep.dt * body.angularDamping);
				f = (c < 1.0f) ? c : 1.0f;
				float cang = 0.0f > f ? 0.0f : f;
				// damp the velocities
				body.velocityX *= cold;
				body.velocityY *= cold;
				body.angularVelocity *= cang;
			}
			
			// limit velocity
			{
				// Speed is capped at 2000 by rescaling, which keeps the direction; a velocity of
				// (3000, 4000) becomes (1200, 1600).
				float maxVel = 2000.0f;
				if (body.velocityX * body.velocityX + body.velocityY * body.velocityY > maxVel * maxVel) {
					float r = maxVel / (float) Math.sqrt(body.velocityX * body.velocityX + body.velocityY * body.velocityY);
					body.velocityX *= r;
					body.velocityY *= r;
				}
				float maxAngVel = 250.0f;
				if (body.angularVelocity * body.angularVelocity > maxAngVel * maxAngVel) {
					if (body.angularVelocity < 0) {
						body.angularVelocity = -maxAngVel;
					} else {
						body.angularVelocity = maxAngVel;
					}
				}
			}
			
		}
		
		// solve contraints
		Solver.init(contacts, contactCount);
		// Solver.step runs a fixed number of iterations, while the later position pass stops early
		// once Solver.solve reports success.
		Solver.reset();
		for (int iteration = 0; iteration < Settings.fixedStep.iterations; iteration++) {
			Solver.step();
		}
		Solver.end();
		
		// update positions
		for (int iparticle = 0; iparticle < bodyCount; iparticle++) {
			Body body;
			if ((body = bodies[iparticle]).bodyKind == 0) continue;
			
			// The previous pose is stored before integrating, so the sweep keeps both poses of
			// the step.
			body.sweep.c0X = body.sweep.cX;
			body.sweep.c0Y = body.sweep.cY;
			body.sweep.angle0 = body.sweep.angle;
			body.sweep.cX = body.sweep.cX + Settings.fixedStep.dt * body.velocityX;
			body.sweep.cY = body.sweep.cY + Settings.fixedStep.dt * body.velocityY;
			body.sweep.angle = body.sweep.angle + Settings.fixedStep.dt * body.angularVelocity;
			
			// sync body
			body.synchronizeTransform();
			
		}
		
		// relax positions
		if (settle) {
			// This writes the static iteration counter, so the relax pass count is left there for
			// later reads.
			iteration = 0;
			while (iteration < Settings.fixedStep.iterations) {
				boolean solved = Solver.solve(0.2f);
				if (solved) break;
				iteration++;
			}
		}
		
		// apply contacts
		applyContacts(Solver.contacts);
		
		// check sleeping
		if (allowSleep) {
			// The system sleeps only as a whole, once every movable sleep-enabled body has been
			// still for at least 0.5 s; one moving body resets the minimum to zero.
			float minSleepTime = Float.MAX_VALUE;
			for (int i = 0; i < bodyCount; i++) {
				Body body = bodies[i];
				// no movable
				if (body.invMass == 0.0f) continue;
				// a body without the sleep flag keeps the whole system awake
				if ((body.flags & 0x10) == 0) {
					body.sleepTime = 0.0f;
					minSleepTime = 0.0f;
				}
				if ((body.flags & 0x10) != 0) {
					// body cannot be sleeping if its angular or linear velocity is above a given threshold
					if (!(body.angularVelocity * body.angularVelocity > 1/8100.0f)
							&& !(body.velocityX * body.velocityX + body.velocityY * body.velocityY > 1/10000.0f)) {
						// the body is still, accumulate its sleep time
						body.sleepTime += Settings.fixedStep.dt;
						minSleepTime = (minSleepTime < body.sleepTime) ? minSleepTime : body.sleepTime;
					}
					else {
						body.sleepTime = 0.0f;
						minSleepTime = 0.0f;
					}
				}
			}
			// With no movable bodies the minimum stays at Float.MAX_VALUE, so the whole system is
			// put to sleep at once.
			if (minSleepTime >= 0.5f) {
				// put the entire system to sleep
				for (int i = 0; i < bodyCount; i++) {
					Body body = bodies[i];
					// add the sleep flag
					body.flags |= 8;
					// reset the velocities
					body.velocityX = 0.0f;
					body.velocityY = 0.0f;
					body.angularVelocity = 0.0f;
				}
			}
		}
		
	}
	
	/**
	 * Physics step
	 */
	public final void stepFixed() {
		// solve contraints
		Solver.init(contacts, contactCount);
		// Unlike step, this pass applies no forces, damping or sleep checks and does not call
		// Solver.reset, and it uses the maxStep settings.
		for (int iteration = 0; iteration < Settings.maxStep.iterations; iteration++) {
			Solver.step();
		}
		
		// update positions
		for (int iparticle = 0; iparticle < bodyCount; iparticle++) {
			Body body;
			if ((body = bodies[iparticle]).bodyKind == 0) continue;
			
			body.sweep.c0X = body.sweep.cX;
			body.sweep.c0Y = body.sweep.cY;
			body.sweep.angle0 = body.sweep.angle;
			body.sweep.cX = body.sweep.cX + Settings.maxStep.dt * body.velocityX;
			body.sweep.cY = body.sweep.cY + Settings.maxStep.dt * body.velocityY;
			body.sweep.angle = body.sweep.angle + Settings.maxStep.dt * body.angularVelocity;
			
			// sync body
			body.synchronizeTransform();
		}
		
		// relax positions
		for (int iteration = 0; iteration < Settings.maxStep.iterations; iteration++) {
			// The relax factor here is 0.75 against 0.2 in step.
			boolean solved = Solver.solve(0.75f);
			if (solved) break;
		}
		
		// apply contacts
		applyContacts(Solver.contacts);
	}
	
	/**
	 * Contact hook; returns early without a listener.
	 * @param contacts the solver's contacts
	 */
	private void applyContacts(Contact2[] contacts) {
		if (listener == null) return;
	}
	
}
