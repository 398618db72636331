/*
 * Runs the main menu: four items, each with its own camera position and look target, over a
 * WorldRenderer garage view with a header label, two arrows and a title image. Touches are turned
 * into key codes, and onKeyPressed then either steps the selection, opens garage setup or an
 * options or info overlay, or, while setup is open, browses track maps with their best lap times.
 * Each update eases the camera toward the goals set by the last selection change. startMenu builds
 * this scene behind a loading screen through MenuSceneLauncher.
 */
package com.renrolia.truckracing;

import unnamed.AppUtil;
import unnamed.BitmapFont;
import unnamed.ColorBox;
import unnamed.Component;
import unnamed.Director;
import unnamed.KeyManager;
import unnamed.MathUtil;
import unnamed.Hit;
import unnamed.Scene;
import unnamed.SoundManager;
import unnamed.Sprite2D;
import unnamed.SpriteFrameCache;
import unnamed.TouchDispatcher;
import unnamed.Vector3;
import unnamed.WorldRenderer;

public final class MenuScreen extends Scene
{
	/**
	 * Running average of frame time; it is static, so it outlives this instance.
	 */
	static float smoothedFrameTime;
	private long lastFrameTime;
	
	private WorldRenderer world;
	private GarageScene menuView;
	private OverlayMenu overlay;
	private BitmapFont headerLabel;
	private Sprite2D leftArrow;
	private Sprite2D rightArrow;
	Sprite2D titleImage;
	/**
	 * While true, onTouchBegan returns false and the Options and Info actions create no new
	 * overlay.
	 */
	public boolean overlayShown;
	
	private int selectedIndex;
	private static boolean isLoaded;
	private String[] menuItems;
	private Vector3 cameraPosGoal;
	private Vector3 cameraTargetGoal;
	/**
	 * Indexed by selectedIndex alongside menuItems; both arrays hold four entries.
	 */
	private Vector3[] menuCameraPositions;
	private Vector3[] menuCameraTargets;
	private Vector3 cameraTarget;

	
	public MenuScreen()
	{
		this.selectedIndex = 0;
		this.menuItems = new String[] { "Race", "Options", "Info", "Quit" };
		this.menuCameraPositions = new Vector3[] { new Vector3(-0.7f, 0.7f, 0.9f), new Vector3(0.5f, 0.4f, 0.7f), new Vector3(-0.3f, 0.4f, 0.0f), new Vector3(0.3f, 0.3f, 0.05f) };
		this.menuCameraTargets = new Vector3[] { new Vector3(0.0f, 0.3f, 0.3f), new Vector3(1.0f, 0.4f, 0.75f), new Vector3(-1.0f, 0.4f, 0.0f), new Vector3(1.0f, 0.4f, 0.05f) };
		this.cameraPosGoal = new Vector3();
		this.cameraTargetGoal = new Vector3();
		this.cameraTarget = new Vector3();
		this.headerLabel = BitmapFont.create(this.menuItems[0], "menu_big.fnt");
		this.overlayShown = false;

		// The atlas loaded here is unloaded again in onExit.
		SpriteFrameCache.getInstance().loadAtlas("config_atlas.xml");

		SoundManager.getInstance().playMusic("music_menu.mid");
		this.addChild(ColorBox.create(AppUtil.screenWidth, AppUtil.screenHeight, 0x0));
		this.world = WorldRenderer.create(AppUtil.screenWidth, AppUtil.screenHeight, 0);
		this.world.disableColorClear();
		this.world.setAnchorPoint(100, 100);
		this.world.setPosition(AppUtil.screenWidth, AppUtil.screenHeight);

		this.addChild(this.world);
		// Position and target start at item 0's goals, so the first update has nothing to ease.
		this.cameraPosGoal.copyFrom(this.menuCameraPositions[0]);
		this.world.moveBy(this.menuCameraPositions[0]);
		this.cameraTargetGoal.copyFrom(this.menuCameraTargets[0]);
		this.cameraTarget.copyFrom(this.menuCameraTargets[0]);
		this.menuView = new GarageScene(this.world);
		this.world.setWorld(this.menuView);
		this.menuView.buildHud(this);
		this.headerLabel.setPosition(AppUtil.screenWidth / 2, 50);

		this.addChild(this.headerLabel);
		this.leftArrow = Sprite2D.fromUrl("arrow_left.png");
		this.leftArrow.setPosition(this.leftArrow.width / 2, this.headerLabel.location.y);
		this.addChild(this.leftArrow);
		// The right arrow reuses the left arrow image, flipped and placed at the mirrored x.
		this.rightArrow = Sprite2D.fromUrl("arrow_left.png");
		this.rightArrow.flipped = true;
		this.rightArrow.setPosition(AppUtil.screenWidth - this.leftArrow.location.x, this.headerLabel.location.y);
		this.addChild(this.rightArrow);
		this.titleImage = Sprite2D.fromUrl("title.png");
		this.titleImage.setPosition(this.titleImage.width / 2, AppUtil.screenHeight - AppUtil.screenHeight / 6);
		this.addChild(this.titleImage);

		// Runs last so that every child added above is translated.
		Translations.translateTree(this, false);
	}

	public final void onEnter()
	{
		// Resetting the clock here keeps time spent before entering out of the first frame-time
		// sample.
		this.lastFrameTime = System.currentTimeMillis();
		TouchDispatcher.getInstance().addListener(this);
		super.onEnter();
	}

	public final void onExit()
	{
		SpriteFrameCache.getInstance().unloadAtlas("config_atlas.xml");
		TouchDispatcher.getInstance().removeListener(this);
		super.onExit();
	}

	public final boolean onTouchBegan(Hit touch)
	{
		if (!this.overlayShown)
		{
			// Touches within twice the arrow width of the left edge act as keyFire (previous
			// item). The same band at the right edge acts as keyAlt (next item), and anywhere else
			// acts as keyClear (activate).
			if (touch.origin.x < this.leftArrow.width << 1)
				this.onKeyPressed(KeyManager.keyFire);
			else if (touch.origin.x > AppUtil.screenWidth - (this.leftArrow.width << 1))
				this.onKeyPressed(KeyManager.keyAlt);
			else
				this.onKeyPressed(KeyManager.keyClear);	

			return true;
		}
		
		return false;
	}

	public final boolean onKeyPressed(final int keyCode)
	{
		if (this.menuView.setupOpen)
		{
			boolean handled = false;

			// While setup is open, handled stays false for every key not matched below, including
			// the keys that leave setup.
			if (this.menuView.browsingMaps)
			{
				if (keyCode == KeyManager.keyClear || keyCode == KeyManager.keyDigit5 || keyCode == KeyManager.keyMenuRight)
				{
					this.menuView.browsingMaps = false;
					handled = true;
				}
				else
				{
					if (keyCode == KeyManager.keyFire || keyCode == KeyManager.keyDigit4)
					{
						// The map label, best lap caption and saved time are rebuilt for the new
						// frameIndex, shown one-based, so index 0 reads Map 1.
						this.menuView.trackMap.previousFrame();
						this.menuView.mapLabel.setText(Translations.translate("Map " + (this.menuView.trackMap.frameIndex + 1), false));
						this.menuView.bestLapLabel.setText(Translations.translate("Best lap", false) + ":  ");
						this.menuView.bestLapTime.setText("  " + GameData.formatLapTime(GameData.loadMapTime(this.menuView.trackMap.frameIndex)));
						this.menuView.layoutBestLap();
						Translations.translateTree(this.menuView.mapLabel, false);
						handled = true;
					}
					else if (keyCode == KeyManager.keyAlt || keyCode == KeyManager.keyDigit6)
					{
						this.menuView.trackMap.nextFrame();
						this.menuView.mapLabel.setText(Translations.translate("Map " + (this.menuView.trackMap.frameIndex + 1), false));
						this.menuView.bestLapLabel.setText(Translations.translate("Best lap", false) + ":  ");
						this.menuView.bestLapTime.setText("  " + GameData.formatLapTime(GameData.loadMapTime(this.menuView.trackMap.frameIndex)));
						this.menuView.layoutBestLap();
						handled = true;
					}
					else if (keyCode == KeyManager.keyRightSoft || keyCode == KeyManager.keyDigit8 || keyCode == KeyManager.keyLeftSoft || keyCode == KeyManager.keyDigit2)
					{
						handled = true;
					}
				}
			}
			else if ((keyCode == KeyManager.keyMenuLeft || keyCode == KeyManager.keyMenuRight) && this.menuView.gameCanvas.getActionCount() == 0)
			{
				this.menuView.cameraEnabled =  true;
				this.menuView.exitMap();
				this.showMenu();
			}

			return handled;
		}
		else
		{
			if (keyCode == KeyManager.keyAlt || keyCode == KeyManager.keyDigit6)
			{
				++this.selectedIndex;

				// Wraps forward: from index 3 the step gives 4, which resets to 0.
				if (this.selectedIndex == this.menuCameraPositions.length)
					this.selectedIndex = 0;

				// Only the last item, Quit, raises the turntable; every other item lowers it.
				if (this.selectedIndex == this.menuItems.length - 1)
					this.menuView.raiseTurntable();
				else
					this.menuView.lowerTurntable();

				this.cameraPosGoal.copyFrom(this.menuCameraPositions[this.selectedIndex]);
				this.cameraTargetGoal.copyFrom(this.menuCameraTargets[this.selectedIndex]);
			}
			else if (keyCode == KeyManager.keyFire || keyCode == KeyManager.keyDigit4)
			{
				--this.selectedIndex;

				// Wraps backward: from 0 the step gives -1, which becomes 3.
				if (this.selectedIndex == -1)
					this.selectedIndex = this.menuCameraPositions.length - 1;

				if (this.selectedIndex == this.menuItems.length - 1)
					this.menuView.raiseTurntable();
				else
					this.menuView.lowerTurntable();

				this.cameraPosGoal.copyFrom(this.menuCameraPositions[this.selectedIndex]);
				this.cameraTargetGoal.copyFrom(this.menuCameraTargets[this.selectedIndex]);
			}
			else if (keyCode == KeyManager.keyClear || keyCode == KeyManager.keyDigit5)
			{
				switch (this.selectedIndex)
				{
				case 0:
				{
					this.menuView.openSetup();
					this.titleImage.setRenderingEnabled(false);
					this.setButtonsVisible(false);
					break;
				}
				case 1:
				{
					// A second press while an overlay is shown creates no new overlay.
					if (!this.overlayShown)
					{
						this.overlayShown = true;
						this.overlay = new OverlayMenu(OverlayMenu.OPTIONS_MENU, this);
						this.setButtonsVisible(false);
					}
					break;
				}
				case 2:
				{
					if (!this.overlayShown)
					{
						this.overlayShown = true;
						this.overlay = new OverlayMenu(OverlayMenu.INFO_MENU, this);
						this.setButtonsVisible(false);
					}
					break;
				}
				case 3:
				{
					AppUtil.exitApp();
				}
				}
			}
			else if (this.overlayShown && keyCode == KeyManager.keyMenuRight)
			{
				this.menuView.refreshLabels();
				this.overlay.navigateBack();
			}
		}
		return true;
	}

	/**
	 * Event codes 100 to 104 come from the overlay buttons: help, about, back, sound and language.
	 */
	public final void onItemSelected(final Component component)
	{
		switch (component.tag)
		{
		case 102:
		{
			this.overlay.navigateBack();
			this.menuView.refreshLabels();
			break;
		}
		case 101:
		{
			this.overlay.showAbout();
			break;
		}
		case 100:
		{
			this.overlay.showHelp();
			break;
		}
		case 103:
		{
			GameData.cycleSoundVolume();
			this.overlay.soundButton.setText(GameData.soundLabel());
			break;
		}
		case 104:
		{
			// The sound button is reset too, because soundLabel returns text translated into the
			// newly chosen language.
			Translations.switchLanguage();
			this.overlay.languageButton.setText(Translations.getLanguageName());
			this.overlay.soundButton.setText(GameData.soundLabel());
			break;
		}
		}
		// The base class sees every tag, whether handled above or not.
		super.onItemSelected(component);
	}

	public final void setButtonsVisible(final boolean visible)
	{
		// Covers only the header and arrows; callers toggle the title image separately.
		this.headerLabel.setRenderingEnabled(visible);
		this.leftArrow.setRenderingEnabled(visible);
		this.rightArrow.setRenderingEnabled(visible);
	}

	public final void showMenu()
	{
		// Nothing happens while the world still runs an action.
		if (this.world.getActionCount() != 0)
			return;

		this.menuView.closeSetup();		
		
		this.titleImage.setRenderingEnabled(true);
		this.setButtonsVisible(true);
	}

	public final void update(final long elapsed)
	{
		final long currentTimeMillis = System.currentTimeMillis();
		// Moves the average halfway toward this frame's gap: an average of 40 and a gap of 60 give
		// 50.
		MenuScreen.smoothedFrameTime += (currentTimeMillis - this.lastFrameTime - MenuScreen.smoothedFrameTime) / 2.0f;
		this.lastFrameTime = currentTimeMillis;
		// The header is reset to the untranslated item name and translated again every frame, so a
		// language change shows without extra work.
		this.headerLabel.setText(this.menuItems[this.selectedIndex]);
		Translations.translateItem(this.headerLabel, false);
		final Vector3 position = this.world.scene.position;

		// The position moves by a fraction 2 × elapsed / 1000 per update (0.032 when elapsed is
		// 16) and snaps to the goal once every axis is within 1e-5. The target below uses half
		// that rate.
		if (!position.isEqualTo(this.cameraPosGoal) && (Math.abs(position.x - this.cameraPosGoal.x) > 1.0E-5 || Math.abs(position.y - this.cameraPosGoal.y) > 1.0E-5 || Math.abs(position.z - this.cameraPosGoal.z) > 1.0E-5))
			MathUtil.lerpVector(position, this.cameraPosGoal, 2.0f * (elapsed / 1000.0f));
		else
			position.copyFrom(this.cameraPosGoal);

		// The target eases toward its own goal the same way, and snaps to it once near.
		if (!this.cameraTarget.isEqualTo(this.cameraTargetGoal) && (Math.abs(this.cameraTarget.x - this.cameraTargetGoal.x) > 1.0E-5 || Math.abs(this.cameraTarget.y - this.cameraTargetGoal.y) > 1.0E-5 || Math.abs(this.cameraTarget.z - this.cameraTargetGoal.z) > 1.0E-5))
			MathUtil.lerpVector(this.cameraTarget, this.cameraTargetGoal, 1.0f * (elapsed / 1000.0f));
		else
			this.cameraTarget.copyFrom(this.cameraTargetGoal);

		this.world.moveBy(position);
		this.world.setPosition(this.cameraTarget);
		super.update(elapsed);
	}
	
	static void startMenu()
	{
		// The menu is not built in this call. A loading screen is added to the current scene and
		// settings are saved, and then MenuSceneLauncher runs after a scheduled delay of 100.
		Director.getInstance().currentScene.addChild(new LoadingScreen());
		GameData.saveSettings();
		Director.getInstance().schedule(new MenuSceneLauncher(), 100, false);
	}
}
