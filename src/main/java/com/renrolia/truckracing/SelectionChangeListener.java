/*
 * Detaches and hides the given component, then marks the carousel as sliding unless that component
 * is the argument itself.
 */
package com.renrolia.truckracing;

import unnamed.ArgCallback;
import unnamed.Component;

final class SelectionChangeListener implements ArgCallback {
	private final PartCarousel carousel;

	SelectionChangeListener(PartCarousel carousel) {
		this.carousel = carousel;
	}

	public final void invoke(Component component, Object arg) {
		component.removeFromParent(true);
		component.setRenderingEnabled(false);
		carousel.sliding = component != arg;
	}
}
