package com.renrolia.truckracing;

import unnamed.ArgCallback;
import unnamed.Component;

final class SelectDetailListener implements ArgCallback {
	private final RaceMenu raceScreen;

	SelectDetailListener(RaceMenu raceScreen) {
		this.raceScreen = raceScreen;
	}

	public final void invoke(Component component, Object arg) {
		// Selects the detail option at the index the part menu currently holds.
		RaceMenu.selectOption(raceScreen, ((PartSelectionMenu) arg).getIndex(), true, false);
	}
}
