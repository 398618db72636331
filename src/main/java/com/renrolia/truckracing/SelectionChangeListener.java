package com.renrolia.truckracing;

import unnamed.ArgCallback;
import unnamed.Component;

final class SelectionChangeListener implements ArgCallback {
	private final PartCarousel raceScreen;

	SelectionChangeListener(PartCarousel raceMenu) {
		this.raceScreen = raceMenu;
	}

	public final void invoke(Component component, Object arg) {
		component.removeFromParent(true);
		component.setRenderingEnabled(false);
		// Sliding stays true unless the callback's argument is the component itself.
		raceScreen.sliding = component != arg;
	}
}
