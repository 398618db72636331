/*
 * Physics body whose collection starts its linked coin spinning and plays a coin sound.
 */
package com.renrolia.truckracing;

import unnamed.PhysicsBody;
import unnamed.SoundManager;

final class CoinPickup extends PhysicsBody {
    Coin coin;

    final void collect() {
		coin.setActive(true);
		SoundManager.getInstance().play("fx_coin.wav");
	}
}
