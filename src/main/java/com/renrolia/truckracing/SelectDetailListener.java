/*
 * Applies the option index selected in the PartSelectionMenu argument to the carousel through
 * PartCarousel.applyOption, with flags true and false.
 */
package com.renrolia.truckracing;

import unnamed.ArgCallback;
import unnamed.Component;

final class SelectDetailListener implements ArgCallback {
	private final PartCarousel carousel;

	SelectDetailListener(PartCarousel carousel) {
		this.carousel = carousel;
	}

	public final void invoke(Component component, Object arg) {
		PartCarousel.applyOption(carousel, ((PartSelectionMenu) arg).getIndex(), true, false);
	}
}
