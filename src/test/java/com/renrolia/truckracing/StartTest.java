package com.renrolia.truckracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.AppUtil;
import unnamed.Director;
import unnamed.RecordStorage;
import unnamed.SoundManager;

public class StartTest {
	/**
	 * The MIDlet's splash leads to the sound menu; Sound Off pauses the sound, is saved, and the
	 * main menu follows. The singleton view allows one MIDlet per JVM, so the second start runs
	 * the MIDlet's first scene again, as a new process would find it: volume at its start value,
	 * no language saved (nothing saved one), a Spanish device.
	 */
	@Test
	public void soundOffIsSavedAndReadBackAtTheNextStart() {
		Emulator.startToMainMenu();
		assertTrue(SoundManager.getInstance().isPaused());
		assertEquals("0", RecordStorage.loadString("musicVol"));

		// Away from the saved 0, so a 0 after the restart can only come from the record store.
		SoundManager.getInstance().setVolume(90);
		// With no saved language, only the language part, "es", is expected to be picked.
		AppUtil.language = "es-ES";
		Director.getInstance().schedule(() -> Director.getInstance().replaceScene(new SplashScreen()), 0, false);
		Emulator.waitFor("the second sound menu", 10000, () -> Emulator.scene().getChildByTag(-94) != null);
		assertEquals(0, SoundManager.getInstance().getVolume());
		assertEquals("es", Translations.language);
	}
}
