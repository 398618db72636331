/*
 * Vector3 carrying a maxSpeed limit that starts at 40.
 */
package com.renrolia.truckracing;

import unnamed.Vector3;

public final class SpeedVector extends Vector3 {
	float maxSpeed;

	public SpeedVector() {
		this.maxSpeed = 40;
	}
}
