package com.renrolia.truckracing;

import unnamed.PhysicsBody;
import unnamed.SoundManager;

final class CoinPickup extends PhysicsBody {
    ChaseCamera coin;

    final void initArrays() {
		coin.setActive(true);
		SoundManager.getInstance().play("fx_coin.wav");
	}
}
