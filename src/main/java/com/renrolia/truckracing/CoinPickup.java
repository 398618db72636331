package com.renrolia.truckracing;

import unnamed.PhysicsBody;
import unnamed.SoundManager;

final class CoinPickup extends PhysicsBody {
    final void initArrays() {
		((ChaseCamera) null).setActive(true);
		SoundManager.getInstance().play("fx_coin.wav");
	}
}
