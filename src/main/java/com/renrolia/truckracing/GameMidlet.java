/*
 * Entry point: at construction it makes the shared AppUtil view current and starts the director on
 * SplashScreen, then forwards platform start, pause and destroy to the view's show and hide
 * notifications and AppUtil shutdown.
 */
package com.renrolia.truckracing;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppUtil;
import unnamed.Director;

public class GameMidlet extends MIDlet {

	private AppUtil gameView = AppUtil.getInstance(this, 36);
	
	public GameMidlet() {
		Display.getDisplay(this).setCurrent(gameView);
		Director.getInstance().runWithScene(new SplashScreen());
	}
	
	
	public void startApp() {
		gameView.showNotify();
	}

	
	public void pauseApp() {
		gameView.hideNotify();
	}

	
	public void destroyApp(boolean unconditional) {
		AppUtil.shutdown();
	}

}
