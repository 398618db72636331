/*
 * Adapts GarageScene.enableArrows to a Routine, so an InvokeAction can call it when a slide ends.
 */
package com.renrolia.truckracing;

import unnamed.Routine;

final class EnableArrowsAction implements Routine {

    private final GarageScene scene;

    EnableArrowsAction(GarageScene scene) {
        this.scene = scene;
    }

    public final void run() {
        scene.enableArrows();
    }
}
