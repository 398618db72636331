package com.renrolia.truckracing;

import unnamed.ArgCallback;
import unnamed.Component;

final class SelectPartListener implements ArgCallback {
	private final PartCarousel raceScreen;

	SelectPartListener(PartCarousel raceMenu) {
		this.raceScreen = raceMenu;
	}

	public final void invoke(Component component, Object arg) {
		// Selects the index already chosen inside the given part menu.
		PartCarousel.applyOption(raceScreen, ((PartSelectionMenu) arg).getIndex(), true, false);
	}
}
