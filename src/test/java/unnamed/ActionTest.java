package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 3D actions, the camera's aim and the frustum plane test; no MicroEmulator context is needed.
 */
public class ActionTest {

	/** Actions tick as the node is visited: half the time in, half the turn and half the move are done. */
	@Test
	public void threeDimensionalActionsRunForTheirDuration() {
		final NodeGroup turning = new NodeGroup();
		// RotateTo eases the Euler angles kept in orientation, as the garage uses it to stop its spin.
		turning.runAction(RotateTo.create(new Vector3(0, 90, 0), 1000));
		final NodeGroup lifting = new NodeGroup();
		lifting.runAction(MoveTween.create(new Vector3(0, 0.3f, 0), 1000));
		// Two visits: delta 0 starts both actions, then 500 ms of their 1000 pass.
		for (long delta = 0; delta <= 500; delta += 500) {
			turning.visit(null, delta, false, false);
			lifting.visit(null, delta, false, false);
		}
		// 90 degrees × 500/1000 = 45.
		assertEquals(45, turning.orientation.y, 0.01);
		// 0.3 × 500/1000 = 0.15.
		assertEquals(0.15, lifting.position.y, 0.001);
	}

	/** The camera placed above and behind a point and aimed at it keeps a unit basis, so the view is not scaled. */
	@Test
	public void cameraAimedDownAtAPointKeepsAUnitBasis() {
		final WorldRenderer renderer = WorldRenderer.create(240, 320, 0);
		renderer.moveBy(new Vector3(0, 1, 2));
		renderer.setPosition(new Vector3(0, 0, 0));
		final float[] e = renderer.scene.transform.elements;
		assertEquals(1, e[0], 0.001);
		// Elements 1, 5 and 9 are taken as one axis of the basis; a length of 1 means that axis is
		// not scaled.
		assertEquals(1, Math.sqrt(e[1] * e[1] + e[5] * e[5] + e[9] * e[9]), 0.001);
	}

	/** The offset moves the plane: a point one unit behind it is in front of the plane shifted by two. */
	@Test
	public void planeTestTakesTheOffset() {
		final BoundingPlane plane = new BoundingPlane();
		plane.normal.set(0, 0, 1);
		// Along the normal, -1 + 2 = 1 lies in front.
		assertTrue(plane.isInFront(new Vector3(0, 0, -1), 2));
		// 1 - 2 = -1 lies behind.
		assertFalse(plane.isInFront(new Vector3(0, 0, 1), -2));
	}
}
