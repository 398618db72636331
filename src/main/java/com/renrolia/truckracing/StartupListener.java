/*
 * Runs when the splash wait ends: removes the logo, loads saved settings and, if no language is
 * stored, picks translations from the platform language code. The sound menu appears only when a
 * language is in effect and the device has sound; otherwise the main menu starts directly.
 */
package com.renrolia.truckracing;

import unnamed.AppUtil;
import unnamed.RecordStorage;
import unnamed.Routine;

final class StartupListener implements Routine {
	private final SplashScreen screen;

	StartupListener(SplashScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		screen.logo.removeFromParent(true);
		screen.logo = null;

		boolean languageNotSupported = false;
		GameData.loadSettings();
		
	    if ("".equals(RecordStorage.loadString("lang"))) {
	        String platformLang = AppUtil.language;
	        if (platformLang == null || platformLang.length() < 2) {
	        	languageNotSupported = true;
	        }
	        else if ("en".equals(platformLang.substring(0, 2))) {
	        	Translations.loadEnglish();
	        } 
	        else if ("es".equals(platformLang.substring(0, 2))) {
	        	Translations.loadSpanish();
	        } 
	        else if ("pt-BR".equals(platformLang)) {
	        	Translations.loadPortuguese();
	        } 
	        else {
	        	languageNotSupported = true;
	        }
	    }
	    if (!languageNotSupported && !AppUtil.noSound) {
	    	SplashScreen.showSoundMenu(screen);
	    	return;
	    }
		MenuScreen.startMenu();		
	}
}
