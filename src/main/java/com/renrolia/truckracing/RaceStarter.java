/*
 * When scheduled by startRace, calls Director.end and replaces the scene with a new RaceScene.
 */
package com.renrolia.truckracing;

import unnamed.Director;
import unnamed.Routine;

final class RaceStarter implements Routine {

    public final void run() {

        Director.getInstance().end();
        Director.getInstance().replaceScene(new RaceScene());
    }
}
