/*
 * Drives the game's main menu through the emulator the way a player does, with key codes and
 * screen taps, then checks the menu's private fields, read by name, and its saved records. One
 * MenuScreen, started once in startGame, serves every test. Each test starts from the main menu
 * and backs out of whatever it opened. The helpers press keys or tap, then wait up to 5000 ms for
 * the header or overlay to catch up. Tests run in name order, so quitting, which ends the app,
 * comes last.
 */
package com.renrolia.truckracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.AppUtil;
import unnamed.BitmapFont;
import unnamed.Component;
import unnamed.KeyManager;
import unnamed.LabelButton;
import unnamed.Point;
import unnamed.RecordStorage;
import unnamed.Scene;
import unnamed.SoundManager;
import unnamed.TtfLabel;

/** The main menu played by keys and touch, one running game for all jobs (Quit runs last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	/**
	 * Shared by all tests and set only in startGame, because the game runs once for the whole
	 * class.
	 */
	private static MenuScreen menu;

	@BeforeClass
	public static void startGame() {
		menu = Emulator.startToMainMenu();
	}


	private static String text(LabelButton button) {
		// Reads the text of the bitmap label kept in the button's "label" field.
		return ((BitmapFont) Emulator.field(button, "label")).getText();
	}

	private static void waitForHeader(int item) {
		// Takes the raw item name at that index and waits for its translation in the current
		// language, so after a language switch it expects the new language.
		final String name = ((String[]) Emulator.field(menu, "menuItems"))[item];
		Emulator.waitFor("the header " + name, 5000, () -> Translations.translate(name, false).equals(((BitmapFont) Emulator.field(menu, "headerLabel")).getText()));
	}

	/** Browses right (key 6) to the item. */
	private static void browse(int item) {
		// Counts the rightward presses from the current selection, wrapping over four items. From
		// 3 to 1 gives (1 - 3 + 4) % 4 = 2 presses, and the item already selected gives none. The
		// item must be 0 to 3.
		for (int i = (item - ((Integer) Emulator.field(menu, "selectedIndex")).intValue() + 4) % 4; i > 0; i--) {
			// 54 is the character code of the 6 key.
			Emulator.key(54);
		}
		waitForHeader(item);
	}

	/** Browses to the item, selects it (key 5) and returns the overlay it opens. */
	private static OverlayMenu open(int item) {
		browse(item);
		// 53 is the character code of the 5 key.
		Emulator.key(53);
		Emulator.waitFor("the overlay", 5000, () -> menu.overlayShown);
		// The overlay field is read only after overlayShown has turned true.
		return (OverlayMenu) Emulator.field(menu, "overlay");
	}

	private static void back() {
		// Closes the page or overlay on top; helpAndAbout presses it twice to leave the about page
		// and then the overlay.
		Emulator.key(KeyManager.keyMenuRight);
	}

	/** A tap on the middle of a component (the game's y grows upward, the screen's downward). */
	private static void tap(Component c) {
		Point p = Point.of(0, 0);
		c.getWorldPosition(p);
		// The screen's y is the screen height minus the game's y.
		Emulator.tap(p.x, AppUtil.screenHeight - p.y);
	}

	@Test
	public void browsingWrapsBothWaysAndTheHeaderFollows() {
		waitForHeader(0);
		// 52, the 4 key, browses left and wraps from the first item to the fourth.
		Emulator.key(52);
		waitForHeader(3);
		// From the fourth item, keyAlt wraps forward to the first.
		Emulator.key(KeyManager.keyAlt);
		waitForHeader(0);
		// the arrows, at the header's height
		Emulator.tap(AppUtil.screenWidth - 5, AppUtil.screenHeight - 50);
		waitForHeader(1);
		// A tap 5 pixels from the left edge hits the left arrow and goes back one item.
		Emulator.tap(5, AppUtil.screenHeight - 50);
		waitForHeader(0);
	}

	@Test
	public void helpAndAboutShowTheirOwnPages() {
		final OverlayMenu info = open(2);
		Emulator.key(53);
		// The help page counts as shown once its label has a parent node.
		Emulator.waitFor("the help page", 5000, () -> ((Component) Emulator.field(info, "helpLabel")).parentNode != null);
		assertEquals(Translations.translate("helpTxt", false), ((TtfLabel) Emulator.field(info, "helpLabel")).getText());
		// While only the help page has been opened, the about page's title is not built.
		assertNull(Emulator.field(info, "titleLabel"));
		back();
		tap((Component) Emulator.field(info, "aboutButton"));
		Emulator.waitFor("the about page", 5000, () -> ((Component) Emulator.field(info, "titleLabel")).parentNode != null);
		assertTrue(((TtfLabel) Emulator.field(info, "titleLabel")).getText().startsWith("Truck Racer 3D"));
		// Opening the about page detaches the help label.
		assertNull(((Component) Emulator.field(info, "helpLabel")).parentNode);
		back();
		back();
		Emulator.waitFor("the menu again", 5000, () -> !menu.overlayShown);
	}

	@Test
	public void languageSwitchRetranslatesALabelAndIsSaved() {
		final String before = Translations.language;
		OverlayMenu options = open(1);
		// 56, the 8 key, moves to the next item before 5 selects it and switches the language.
		Emulator.key(56);
		Emulator.key(53);
		Emulator.waitFor("another language", 5000, () -> !before.equals(Translations.language));
		// The new language is saved at once under "lang".
		assertEquals(Translations.language, RecordStorage.loadString("lang"));
		assertTrue(Translations.getLanguageName().equalsIgnoreCase(text(options.languageButton)));
		// a second switch relabels what the first one translated (the garage's stat labels)
		final String second = Translations.language;
		Emulator.key(53);
		Emulator.waitFor("a third language", 5000, () -> !second.equals(Translations.language));
		// The acceleration label belongs to the garage view held in the menu's menuView field.
		TtfLabel acceleration = (TtfLabel) Emulator.field(Emulator.field(menu, "menuView"), "accelerationText");
		Emulator.waitFor("the label in the new language", 5000, () -> Translations.translate("Acceleration", false).equals(acceleration.getText()));
		back();
		// The header is expected in the third language, since waitForHeader translates with the
		// current one.
		waitForHeader(1);
		// Closing the overlay detaches its background.
		assertNull(((Component) Emulator.field(options, "background")).parentNode);
	}

	@Test
	public void optionsSoundStepChangesTheSavedVolume() {
		final int before = SoundManager.getInstance().getVolume();
		OverlayMenu options = open(1);
		tap(options.soundButton);
		// the label follows once the step is saved
		Emulator.waitFor("the next level", 5000, () -> SoundManager.getInstance().getVolume() != before && GameData.soundLabel().equalsIgnoreCase(text(options.soundButton)));
		// The volume is saved as its decimal string under "musicVol".
		assertEquals(String.valueOf(SoundManager.getInstance().getVolume()), RecordStorage.loadString("musicVol"));
		back();
		Emulator.waitFor("the menu again", 5000, () -> !menu.overlayShown);
	}

	@Test
	public void quitEndsTheApp() {
		browse(3);
		// a tap on the header selects
		Emulator.tap(AppUtil.screenWidth / 2, AppUtil.screenHeight - 50);
		// Passes only when the running scene is the base Scene class itself, not one of the game's
		// screen subclasses.
		Emulator.waitFor("the end of the game", 5000, () -> Emulator.scene().getClass() == Scene.class);
	}
}
