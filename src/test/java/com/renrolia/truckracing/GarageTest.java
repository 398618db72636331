/*
 * Drives the running game through the garage with key presses and taps through Emulator. It then
 * checks the game's own state: fields read directly or by reflection, GameData, and the saved
 * records. The menu, garage and carousel are found once and kept in static fields, so toGarage
 * must run first in each test, because the other helpers read those fields. Every press waits for
 * the garage's animations to end, so each check sees a still screen.
 */
package com.renrolia.truckracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import unnamed.AppUtil;
import unnamed.Component;
import unnamed.KeyManager;
import unnamed.RecordStorage;
import unnamed.Vector3;

/**
 * The garage (Race on the main menu): browsing, buying, the map choice and back. The game starts
 * once for the class (one MIDlet per JVM); each test begins on the garage's flag icon and leaves
 * the game there or on the main menu.
 */
public class GarageTest {
	private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;

	/**
	 * Set on the first toGarage and shared by every test in the class, because the game starts
	 * only once.
	 */
	private static MenuScreen menu;
	private static GarageScene garage;
	private static PartCarousel carousel;

	/** Main menu, then Race (select) as a player does; waits until the garage takes keys. */
	private void toGarage() {
		if (menu == null) {
			menu = Emulator.startToMainMenu();
			garage = (GarageScene) Emulator.field(menu, "menuView");
		}
		// Selects Race only when the garage is closed; a test that ended on the garage is already
		// there.
		if (!garage.setupOpen) {
			Emulator.key(53);
		}
		Emulator.waitFor("the garage", 10000, () -> garage.setupOpen && carousel().renderingEnabled);
		settle();
		assertEquals(108, selected().tag);
	}

	private static PartCarousel carousel() {
		// Also refreshes the static carousel that settle and selected read, so it must have run
		// before them, as toGarage's wait makes sure.
		return carousel = (PartCarousel) Emulator.field(garage, "colorPanel");
	}

	/** Steps down the flag icon's options to Start Race (0), Map (1) or Back (2). */
	private void pick(int option) {
		// Three presses at most, so an option that is never reached fails the assertion instead of
		// looping.
		for (int i = 0; i < 3 && selected().getSelectedIndex() != option; i++) {
			press(DOWN);
		}
		assertEquals(option, selected().getSelectedIndex());
	}

	/** Waits for the slides, the canvas move and the selector move to end (and stay ended). */
	private void settle() {
		// Checks twice with a pause between, so an animation that starts just after the first
		// quiet check is still waited for.
		for (int i = 0; i < 2; i++) {
			Emulator.pause(150);
			Emulator.waitFor("the garage to settle", 10000, () -> !carousel.sliding
					&& garage.gameCanvas.getActionCount() == 0 && carousel.panelBackground.getActionCount() == 0
					&& carousel.selector.getActionCount() == 0);
		}
	}

	private void press(int key) {
		Emulator.key(key);
		settle();
	}

	private PartSelectionMenu selected() {
		return carousel.icons[((Integer) Emulator.field(carousel, "selectedIndex")).intValue()];
	}


	@Test
	public void browsingWrapsPreviewsAndRestores() {
		toGarage();
		press(LEFT);
		assertEquals("left of the flag wraps to the wheels", 105, selected().tag);
		press(RIGHT);
		// Copied before moving to the engine, so the wait below can see the camera's z move by
		// more than 0.1.
		Vector3 camera = garage.gameCanvas.scene.position.duplicate();
		press(RIGHT);
		assertEquals(101, selected().tag);
		Emulator.waitFor("the camera to turn to the engine", 5000,
				() -> Math.abs(garage.gameCanvas.scene.position.z - camera.z) > 0.1f);
		int inUse = selected().inUseIndex;
		// Options wrap modulo 4; for example, selected option 3 gives 0.
		int option = (selected().getSelectedIndex() + 1) % 4;
		press(DOWN);
		assertEquals("the next option is previewed", option, GameData.carSetup.getLevel(0));
		assertEquals(GameData.carSetup.power, garage.accelerationValue.target);
		press(RIGHT);
		assertEquals(100, selected().tag);
		assertEquals("moving off puts back the option in use", inUse, GameData.carSetup.getLevel(0));
		assertEquals(GameData.carSetup.savedPower, GameData.carSetup.power);
		int paint = ((Integer) Emulator.field(garage.truck, "bodyPaintColor")).intValue();
		press(UP);
		assertFalse("the colour is previewed on the truck", paint == ((Integer) Emulator.field(garage.truck, "bodyPaintColor")).intValue());
		press(LEFT);
		assertEquals(paint, ((Integer) Emulator.field(garage.truck, "bodyPaintColor")).intValue());
		// Two lefts from tag 100 pass tag 101 and end on the flag icon again.
		press(LEFT);
	}

	@Test
	public void buyingAColourWithEnoughCashIsSavedAndWithoutChangesNothing() {
		toGarage();
		press(RIGHT);
		press(RIGHT);
		assertEquals(100, selected().tag);
		// Cash of 400 that leaves 100 after the purchase means this colour costs 300.
		GameData.cash = 400;
		int colour = (selected().inUseIndex + 1) % 4;
		press(DOWN);
		press(SELECT);
		assertEquals(100, GameData.cash);
		assertEquals("$100", garage.moneyText.getText());
		assertEquals("100", RecordStorage.loadString("cash"));
		CarSetup saved = new CarSetup();
		saved.load(RecordStorage.loadString("carSetup"));
		assertEquals(colour, saved.getLevel(2));
		assertEquals(colour, selected().inUseIndex);

		// This next option costs more than the 100 left, so select must leave cash, the colour in
		// use and both records as they were.
		press(DOWN);
		String record = RecordStorage.loadString("carSetup");
		press(SELECT);
		assertEquals("too little cash buys nothing", 100, GameData.cash);
		assertEquals(colour, selected().inUseIndex);
		assertEquals("100", RecordStorage.loadString("cash"));
		assertEquals(record, RecordStorage.loadString("carSetup"));
		press(LEFT);
		press(LEFT);
		// Restores plenty of cash and saves it, so later tests can buy again.
		GameData.cash = 5000;
		GameData.saveSettings();
	}

	@Test
	public void mapChoiceStepsThroughTheMapsAndSetsTheLevel() {
		toGarage();
		pick(1);
		assertTrue(garage.trackMap.renderingEnabled);
		press(SELECT);
		Emulator.waitFor("the map arrows", 5000, () -> garage.arrowsVisible);
		// Map indices wrap modulo 4: with first 2, right shows 3, the tap goes back to 2, four
		// lefts come round to 2, and one more shows 1.
		int first = garage.trackMap.frameIndex;
		press(RIGHT);
		assertMapShown((first + 1) % 4);
		// A tap at the left edge, half way down, acts as the left arrow.
		Emulator.tap(5, AppUtil.screenHeight / 2);
		settle();
		assertMapShown(first);
		for (int i = 0; i < 4; i++) {
			press(LEFT);
		}
		assertMapShown(first);
		press(LEFT);
		int shown = (first + 3) % 4;
		assertMapShown(shown);
		press(SELECT);
		Emulator.waitFor("the garage again", 5000, () -> !garage.arrowsVisible && garage.gameCanvas.getActionCount() == 0);
		assertEquals(shown, GameData.currentLevel);

		press(SELECT);
		Emulator.waitFor("the map arrows", 5000, () -> garage.arrowsVisible);
		press(RIGHT);
		// A tap near the bottom right corner confirms the shown map, as select does.
		Emulator.tap(AppUtil.screenWidth - 26, AppUtil.screenHeight - 16);
		Emulator.waitFor("the garage again", 5000, () -> !garage.arrowsVisible);
		assertEquals((shown + 1) % 4, GameData.currentLevel);
	}

	private void assertMapShown(int map) {
		assertEquals(map, garage.trackMap.frameIndex);
		assertEquals("Map " + (map + 1), garage.mapLabel.getText());
		// The best lap label begins with two spaces.
		assertEquals("  " + GameData.formatLapTime(GameData.loadMapTime(map)), garage.bestLapTime.getText());
	}

	/** Back by select on Back, by touch on Back, and by the right soft key while the map shows. */
	@Test
	public void backShowsTheMainMenuAgain() {
		toGarage();
		pick(2);
		press(SELECT);
		assertMainMenu();
		toGarage();
		Emulator.tap(AppUtil.screenWidth / 2, AppUtil.screenHeight - 8);
		assertMainMenu();
		toGarage();
		pick(1);
		Emulator.key(KeyManager.keyMenuRight);
		assertMainMenu();
	}

	private void assertMainMenu() {
		// Back counts as done once the garage is closed, the carousel is hidden and the canvas has
		// no actions left.
		Emulator.waitFor("the main menu", 5000, () -> !garage.setupOpen && !carousel.renderingEnabled
				&& garage.gameCanvas.getActionCount() == 0);
		assertTrue(menu.titleImage.renderingEnabled);
		assertTrue(((Component) Emulator.field(menu, "leftArrow")).renderingEnabled);
		assertFalse("no cash label on the main menu", garage.moneyText.renderingEnabled);
		assertFalse(garage.mapLabel.renderingEnabled);
	}
}
