package com.renrolia.truckracing;

import unnamed.MeshNode;
import unnamed.PhysicsBody;
import unnamed.TypeRegistry;
import unnamed.Vec2;
import unnamed.WorldRenderer;

public final class Coin extends MeshNode {
	private PhysicsBody body;
	private boolean started;
	private boolean spinning;

	static {
		// Registers this type under id 20 once, when the class loads.
		TypeRegistry.register(20);
	}

    public Coin() {
         super();
    }

	/**
	 * Level 1 adds the body and makes it collidable on the first start. After that, -1
	 * resets the start flag and clears the velocity, and any other level switches collision on only
	 * for level 1.
	 */
	public final void selectLevel(int level) {
		super.selectLevel(level);

		// START
		if (!this.started) {
			// The started flag keeps the body from being added to carPhysics a second time when
			// level 1 is selected again.
			if (level == 1) {
				RaceScreen.carPhysics.addBody(this.body);
                this.body.setCollidable(true);
				this.started = true;
			}
		}
		else {
			// RESTART
			if (level == -1) {
				this.started = false;
				RaceScreen.carPhysics.setListener(this.body);
                this.body.getVelocity().x = 0;
                this.body.getVelocity().y = 0;
			}
			else {
				this.body.setCollidable(level == 1);
			}
		}
	}

    /**
     * Only sets the flag. update reads it to decide whether the coin spins.
     */
    final void setActive(boolean active) {
        this.spinning = active;
    }

    public final void setPosition(float x, float y, float z) {
        // The mesh sits 0.2 above the requested height, while the body keeps the plain x and z
        // values.
        super.setPosition(x, y + 0.2f, z);

        Vec2 position = this.body.getPosition();
        // Body coordinates use a scale of 409600 per world unit and are cut to an int, so 1.5
        // world units gives 614400. The z coordinate goes to the body's y.
        position.x = (int) (x * 409600);
        this.body.getPosition().y = (int) (z * 409600);
    }

	public final void update(float dt, WorldRenderer renderer) {
		super.update(dt, renderer);

		if (spinning) {
			// Spins about the y axis at 180 degrees per time unit, so a dt of 0.5 gives a quarter
			// turn.
			rotate(180 * dt, 0, 1, 0);
		}
	}
}
