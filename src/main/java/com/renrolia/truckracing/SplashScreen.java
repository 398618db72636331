/*
 * First scene: the logo on a white background, kept centred on each update, and after a 2.5-second
 * wait StartupListener runs. When StartupListener calls showSoundMenu, the scene is cleared,
 * texture and frame caches are emptied, and a two-button menu offers sound on or off. Either
 * choice saves the settings, removes the menu and starts the main menu.
 */
package com.renrolia.truckracing;

import unnamed.AppUtil;
import unnamed.Behavior;
import unnamed.BitmapFont;
import unnamed.ColorBox;
import unnamed.Component;
import unnamed.Control;
import unnamed.InvokeAction;
import unnamed.LabelButton;
import unnamed.MenuGroup;
import unnamed.Scene;
import unnamed.SequenceAction;
import unnamed.SoundManager;
import unnamed.Sprite2D;
import unnamed.SpriteFrameCache;
import unnamed.TextureCache;
import unnamed.WaitAction;

public final class SplashScreen extends Scene {
	Sprite2D logo;
	/**
	 * onEnter runs this sequence, so the startup step fires 2500 ms after the scene is entered.
	 */
	private SequenceAction introSequence = SequenceAction.create(
		new Behavior[] {
			WaitAction.create(2500L), 
			InvokeAction.create(new StartupListener(this))
		}
	);

	
	// constructor
	public SplashScreen() {
		// The background is twice the screen size in each direction.
		addChild(ColorBox.create(AppUtil.screenWidth<<1, AppUtil.screenHeight<<1, 0xffffff));
		logo = Sprite2D.fromUrl("renrolia_logo.png");
		addChild(logo);
	}
	
	
	public void onEnter() {
		super.onEnter();
		runAction(introSequence);
	}


	public void onExit() {
		super.onExit();
		// Frees the cached logo texture and sprite frame when the scene is left.
		TextureCache.getInstance().removeTexture("renrolia_logo.png");
		SpriteFrameCache.getInstance().removeFrame("renrolia_logo.png");
	}

	public void update(long now) {
		// StartupListener sets logo to null, which stops the repositioning.
		if (logo != null) {
			logo.setPosition(AppUtil.screenWidth >> 1, AppUtil.screenHeight >> 1);
		}
	}
	
	
	public void onItemSelected(Component component) {
		// Tag 105 is Sound Off and 106 is Sound On, as set in showSoundMenu; other tags leave
		// sound as it is but still save and move on.
		switch (component.tag) {
		    case 105:
			    SoundManager.getInstance().setPaused(true);
			    SoundManager.getInstance().setVolume(0);
			    break;
		    case 106:
			    SoundManager.getInstance().setPaused(false);
			    SoundManager.getInstance().setVolume(66);
			    break;
		    default:
			    break;
		}
		
		GameData.saveSettings();
	    
		// -94 is the tag given to the button group in showSoundMenu.
		removeChild(getChildByTag(-94), true);
		MenuScreen.startMenu();
	}

	 static void showSoundMenu(SplashScreen splashScreen) {
		 splashScreen.removeAllChildren(true);
			TextureCache.clearTextures();
			SpriteFrameCache.getInstance().removeAll();
			splashScreen.addChild(ColorBox.create(AppUtil.screenWidth, AppUtil.screenHeight, 16777215));

			LabelButton onButton = LabelButton.create(BitmapFont.create("Sound On", "menu_big.fnt"), splashScreen);
			// The two buttons sit one button height on either side of the screen centre.
			onButton.location.set(AppUtil.screenWidth / 2, AppUtil.screenHeight / 2 + onButton.height);
			onButton.tag = 106;
			
			LabelButton offButton = LabelButton.create(BitmapFont.create("Sound Off", "menu_big.fnt"), splashScreen);
			offButton.location.set(AppUtil.screenWidth / 2, AppUtil.screenHeight / 2 - offButton.height);
			offButton.tag = 105;
			
			MenuGroup menu = new MenuGroup(new Control[] { onButton, offButton });
			menu.tag = -94;
			splashScreen.addChild(menu);
			Translations.translateTree(splashScreen, false);
	 }
}
