package com.renrolia.truckracing;

import unnamed.MathUtil;
import unnamed.Vector3;
import unnamed.WorldRenderer;

public final class TruckFollower extends Truck {
	private Vector3 cameraOffset = new Vector3();
	private boolean following = false;
	private static boolean turning = false;
	private float lastHeading = -1000.0f;

	public TruckFollower(String filename, int index, float rotation, CarSetup setup, RoadTrack path) {
		super(filename, 1, 0.12f, setup);
		this.track = path;
		this.currentNode = path.firstNode;
		this.lastNodeIndex = this.currentNode.next.index;
		releaseTextures();
	}

	public final void update(float dt, WorldRenderer renderer) {
		int lastLap = super.lapCheckpoint;
		int lastNode = super.nodeIndex;

		super.updateTrackProgress();

		if (!RaceScreen.raceFinished) {
			// check if we have to blink direction arrow
			float heading = MathUtil.atan2(super.currentNode.next.next.next.x - super.currentNode.next.next.x, super.currentNode.next.next.next.z - super.currentNode.next.next.z);

			// The -1000 sentinel marks that no heading has been taken yet, so the arrow is left
			// alone on the first frame.
			if (lastHeading != -1000.0f) {
				// The arrow is updated only when the truck has moved on to a new node.
				if (super.nodeIndex != lastNode) {
					// A heading change of more than 0.2 radians between nodes picks the arrow's
					// direction. The negative crop width mirrors the sprite, and a zero crop hides
					// it.
					// The change is wrapped into -pi..pi, so a turn across the -pi/pi seam keeps
					// its size and sign.
					float turn = lastHeading - heading;
					if (turn > Math.PI) turn -= 2 * Math.PI;
					else if (turn < -Math.PI) turn += 2 * Math.PI;
					if (turn > 0.2) {
						RaceScreen.leftArrowSprite.setCrop(0, 0, -RaceScreen.leftArrowSprite.sizeHolder.size.width , RaceScreen.leftArrowSprite.sizeHolder.size.height);
					}
					else if (-turn > 0.2) {
						RaceScreen.leftArrowSprite.setCrop(0, 0, RaceScreen.leftArrowSprite.sizeHolder.size.width , RaceScreen.leftArrowSprite.sizeHolder.size.height);
					}
					else {
						RaceScreen.leftArrowSprite.setCrop(0, 0, 0, 0);
					}
				}
			}

			// Starts from the car's yaw plus one full turn; the fold below then wraps it.
			float rotDegrees = 360.0f + this.orientation.y;

			float d = MathUtil.radToDeg( MathUtil.atan2( super.position.x - super.currentNode.x, super.position.z - super.currentNode.z ) );

			// Maps the heading into the same -180..180 range that the atan2 bearing uses before
			// the two are compared.
			if (rotDegrees > 180.0f) {
				rotDegrees = -180.0f - (180.0f - rotDegrees);
			}

			// Both lie in -180..180, so a difference above 255 is less than 105 the other way round.
			if (Math.abs(d - rotDegrees) < 105 || Math.abs(d - rotDegrees) > 255) {
				// The car's heading differs from the bearing of the view center as seen from the
				// current node by less than 105 degrees, so the compass shows instead of the turn
				// arrow.
				TruckFollower.turning = true;
			}
			else {
				TruckFollower.turning = false;
			}

			if (TruckFollower.turning) {
				RaceScreen.compassSprite.setRenderingEnabled(true);
				RaceScreen.leftArrowSprite.setRenderingEnabled(false);
			}
			else {
				RaceScreen.compassSprite.setRenderingEnabled(false);
				RaceScreen.leftArrowSprite.setRenderingEnabled(true);
			}

			lastHeading = heading;
		}

		// set target to forward direction
		super.targetVelocity.x = -super.body.getSegments()[0].x;
		super.targetVelocity.y = -super.body.getSegments()[0].y;

		// car update
		super.update(dt, renderer);

		// move camera forward/backward, behind the car
		if (super.body.getVelocity().magnitude() > 100000) {
			this.cameraOffset.set(super.body.getVelocity().x, 0, super.body.getVelocity().y);
		}
		else {
			this.cameraOffset.x = -this.cameraOffset.x;
			this.cameraOffset.y = -this.cameraOffset.y;
			this.cameraOffset.z = -this.cameraOffset.z;
			this.cameraOffset.normalizeFast();

			MathUtil.lerpVector(this.cameraOffset, forward, dt * 5.0f);
		}

		this.cameraOffset.normalizeFast();

		// camera behind car
		if (this.following) {
			// Places the camera 1.5 units behind along the offset and raises the eye by 0.85,
			// while the look-at point is only 0.4 above the center.
			MathUtil.scaleVector(-1.5f, this.cameraOffset, this.cameraOffset);
			renderer.moveBy(this.cameraOffset.x + super.position.x, this.cameraOffset.y + super.position.y + 0.85f, this.cameraOffset.z + super.position.z);
			renderer.setPosition(super.position.x, super.position.y + 0.4f, super.position.z);
		}
	}

    /**
     * The argument is ignored. Any call turns following on.
     */
    public final void setFollowing(boolean value) {
        this.following = true;
    }
}
