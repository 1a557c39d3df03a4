/*
 * Builds a small physics world and checks how bodies fall, collide, sleep, leave the bounds and
 * get removed. The bounds run from 0 to 10 in x and from -0.32 to 6 in y, and gravity is (0, -1).
 * setUp registers a Physics listener that counts collisions, plus a shared BodyResetter as
 * collision handler. It then adds a ground box of half extents 10 × 0.32 centred at y -0.32, so
 * its top lies at y 0. box, add and bullet create dynamic bodies whose health starts at mass over
 * density. The tests mostly step at 1/60 s.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The physics world as LevelScreen builds and steps it: world units are pixels / 100, gravity -1.
 */
public class WorldTest {
	private World world;
	private Physics physics;

	@Before
	public void setUp() {
		WorldConfig bounds = new WorldConfig();
		bounds.lowerX = 0.0f;
		bounds.lowerY = -0.32f;
		bounds.upperX = 10.0f;
		bounds.upperY = 6.0f;
		world = new World();
		world.init(bounds, 0.0f, -1.0f, true);
		physics = new Physics();
		physics.reset();
		world.setContactListener(physics);
		// BodyResetter.INSTANCE is static, so it is made once and every later test reuses it.
		if (BodyResetter.INSTANCE == null) {
			BodyResetter.INSTANCE = new BodyResetter();
		}
		world.setCollisionHandler(BodyResetter.INSTANCE);
		Polygon ground = new Polygon();
		ground.setAsBox(10.0f, 0.32f);
		ground.friction = 10.0f;
		BodyDef def = new BodyDef();
		def.y = -0.32f;
		Body body = world.createBody(def);
		body.type = -1;
		body.addShape(ground);
	}

	/**
	 * hx and hy are half extents. A non-null filter replaces the shape's default collision filter.
	 */
	private Body box(float x, float y, float angle, float hx, float hy, Bounds filter) {
		Polygon shape = new Polygon();
		shape.setAsBox(hx, hy);
		if (filter != null) {
			shape.filter = filter;
		}
		return add(x, y, angle, shape);
	}

	private Body add(float x, float y, float angle, Polygon shape) {
		BodyDef def = new BodyDef();
		def.x = x;
		def.y = y;
		def.angle = angle;
		Body body = world.createBody(def);
		shape.density = 1.0f;
		shape.friction = 0.5f;
		body.addShape(shape);
		// updateMass has to run after addShape so the mass includes the shape. With density 1,
		// health equals that mass.
		body.updateMass();
		body.health = body.mass / shape.density;
		body.maxHealth = body.health;
		return body;
	}

	/**
	 * Builds an octagon of radius r with a vertex every 2π/8 = 45°, then marks it type 11 after
	 * add.
	 */
	private Body bullet(float x, float y, float r) {
		Polygon shape = new Polygon();
		for (int i = 0; i < 8; i++) {
			float ang = 6.2831855f * i / 8.0f;
			shape.addVertex(new Vec2(r * (float) Math.cos(ang), r * (float) Math.sin(ang)));
		}
		Body body = add(x, y, 0.0f, shape);
		body.type = 11;
		return body;
	}

	/**
	 * Walks bodyCount links from world.bodies, so the ground is put to sleep too.
	 */
	private void sleepAll() {
		Body body = world.bodies;
		for (int i = 0; i < world.bodyCount; i++) {
			body.putToSleep();
			body = body.next;
		}
	}

	private void steps(int n) {
		for (int i = 0; i < n; i++) {
			world.step(0.016666668f, 10);
		}
	}

	@Test
	public void boxesDroppedOnTheGroundComeToRestAndSleep() {
		Body box = box(2.0f, 1.0f, 0.3f, 0.12f, 0.12f, null);
		Body top = box(2.0f, 1.5f, 0.0f, 0.12f, 0.12f, null);
		int i = 0;
		// Flag bit 8 is what the test reads as asleep. The loop waits at most 1200 steps, which is
		// 20 s of simulated time.
		while ((box.flags & 8) == 0 && i++ < 1200) {
			steps(1);
		}
		assertTrue("asleep", (box.flags & 8) == 8);
		assertEquals(8, top.flags & 8);
		// A box with half height 0.12 resting on the ground top at y 0 has its centre at y 0.12.
		assertEquals(0.12f, box.transform.y, 0.02f);
		assertEquals(0.0f, box.velocityX, 0.0f);
		assertTrue(physics.collisionCount > 0);
	}

	@Test
	public void bulletHitsABlockAndDamagesIt() {
		Body block = box(3.0f, 0.12f, 0.0f, 0.12f, 0.12f, null);
		// The block sleeps before the bullet is made, so only the bullet is awake. The impact has
		// to wake the block, which is checked at the end.
		sleepAll();
		Body cat = bullet(1.0f, 0.2f, 0.1f);
		cat.velocityX = 4.0f;
		int i = 0;
		while (physics.collisionCount == 0 && i++ < 120) {
			world.step(0.016666668f, 1);
		}
		assertTrue(physics.collisionCount > 0);
		assertTrue(block.health < block.maxHealth);
		assertTrue(cat.health < cat.maxHealth);
		assertEquals(0, block.flags & 8);
	}

	@Test
	public void fastBulletDoesNotPassThroughAThinPlank() {
		// Rotated by π/2, the plank stands 0.6 tall and 0.1 thick in x. At 40 units/s the bullet
		// moves 40/60 ≈ 0.67 per step, more than that thickness.
		Body plank = box(3.0f, 0.3f, 1.5707964f, 0.3f, 0.05f, null);
		sleepAll();
		Body cat = bullet(1.0f, 0.3f, 0.1f);
		cat.velocityX = 40.0f;
		int i = 0;
		while (physics.collisionCount == 0 && i++ < 60) {
			world.step(0.016666668f, 1);
		}
		assertTrue(physics.collisionCount > 0);
		assertTrue("stopped before the plank: " + cat.transform.x, cat.transform.x < plank.transform.x);
		steps(20);
		assertTrue(cat.transform.x < plank.transform.x);
	}

	@Test
	public void bodyLeavingTheWorldIsReset() {
		// Starting at x 9.8 and moving at 5 units/s, the box covers 2.5 in 30 steps, which takes
		// it past the upper x bound of 10.
		Body box = box(9.8f, 3.0f, 0.0f, 0.12f, 0.12f, null);
		box.velocityX = 5.0f;
		steps(30);
		assertEquals(0.0f, box.health, 0.0f);
		assertEquals(8, box.flags & 8);
		assertEquals(2, box.flags & 2);
		// Frozen bodies are not moved again.
		float x = box.transform.x;
		steps(5);
		assertEquals(x, box.transform.x, 0.0f);
	}

	@Test
	public void bodiesRemovedWhileWalkingTheList() {
		for (int i = 0; i < 6; i++) {
			// Boxes 0, 2 and 4 get type 21 and the others type 1.
			box(1.0f + i * 0.5f, 0.12f, 0.0f, 0.12f, 0.12f, null).type = (byte) (i % 2 == 0 ? 21 : 1);
		}
		steps(2);
		int seen = 0;
		// The walk reads object.next after removeBody, so removal must leave that link usable. The
		// count is 7: six boxes plus the ground. Removing three leaves 4.
		for (Body object = world.bodies; object != null; object = object.next) {
			seen++;
			if (object.type == 21) {
				world.removeBody(object);
			}
		}
		assertEquals(7, seen);
		assertEquals(4, world.bodyCount);
		Body body = world.bodies;
		for (int i = 0; i < world.bodyCount; i++) {
			assertTrue(body.type != 21);
			body = body.next;
		}
		assertNull(body);
		steps(10);
	}

	@Test
	public void filteredPairNeverCollides() {
		Bounds group = new Bounds();
		// Both boxes share group index -1, and the test expects them never to touch. The upper box
		// should fall through the lower one and also rest at y 0.12.
		group.groupIndex = -1;
		Body lower = box(2.0f, 0.12f, 0.0f, 0.3f, 0.12f, group);
		Body upper = box(2.0f, 1.0f, 0.0f, 0.3f, 0.12f, group);
		steps(240);
		assertEquals(0.12f, upper.transform.y, 0.02f);
		assertEquals(0.12f, lower.transform.y, 0.02f);
	}

	@Test
	public void explosionPushMovesARestingBody() {
		Body box = box(2.0f, 0.12f, 0.0f, 0.12f, 0.12f, null);
		steps(60);
		sleepAll();
		// The impulse acts at (1.9, 0.1), left of and below the centre (2, 0.12). It must wake the
		// sleeping box.
		box.applyImpulse(30.0f, 30.0f, 1.9f, 0.1f);
		assertEquals(0, box.flags & 8);
		steps(10);
		assertTrue(box.transform.x > 2.05f);
		assertTrue(box.transform.y > 0.15f);
		// A push off the centre turns a body in the air by torque over its inertia.
		Body high = box(5.0f, 4.0f, 0.0f, 0.12f, 0.12f, null);
		// The point lies 0.1 to the right of the centre (5.0, 4.0), so the torque is 0.1 × 1 =
		// 0.1, which should raise the angle.
		high.applyImpulse(0.0f, 1.0f, 5.1f, 4.0f);
		steps(1);
		assertTrue("turned " + high.sweep.angle, high.sweep.angle > 0.01f);
	}
}
