/*
 * Attaches the detail panel of the PartSelectionMenu argument, built once by buildPanel, as a
 * child of the given component.
 */
package com.renrolia.truckracing;

import unnamed.ArgCallback;
import unnamed.Component;

final class AddDetailPanelListener implements ArgCallback {
	AddDetailPanelListener(PartCarousel carousel) {
	}

	public final void invoke(Component component, Object arg) {
		component.addChild(((PartSelectionMenu) arg).buildPanel());
	}
}
