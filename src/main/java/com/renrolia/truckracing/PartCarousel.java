/*
 * Runs a horizontal, wrapping carousel of seven part menus for the garage screen, keeping the
 * selected menu in the middle slot and its option panel in a background panel below. Keys and
 * touches either turn the carousel through slide and slideBack, or change the option inside the
 * selected menu through moveTo. slide and slideBack shift the icons slot by slot and animate
 * temporary copies of the icons leaving the row. moveTo previews the option on the owner's truck
 * and stat bars, and purchaseSelected commits it by spending cash and saving settings. Key
 * navigation is refused while sliding is set or the owner's canvas still runs actions.
 */
package com.renrolia.truckracing;

import java.util.Vector;

import unnamed.AppUtil;
import unnamed.ArgCallback;
import unnamed.Behavior;
import unnamed.BorderedImageView;
import unnamed.CallbackAction;
import unnamed.Component;
import unnamed.Director;
import unnamed.Hit;
import unnamed.ImageLoader;
import unnamed.KeyManager;
import unnamed.MoveByAction;
import unnamed.MoveToAction;
import unnamed.Point;
import unnamed.RoundRect;
import unnamed.ScaledRect;
import unnamed.SequenceAction;
import unnamed.SpriteButton;
import unnamed.TextureCache;
import unnamed.TouchDispatcher;

public final class PartCarousel extends Component
{
	/**
	 * Icon width plus the spacing of 1 held at construction time; slides offset by multiples of
	 * it, while the initial layout steps by slotWidth plus the recomputed spacing.
	 */
	private int slotWidth;
	/**
	 * Index into icons of the menu in the centre slot; starts at 0, the flag menu, and wraps at
	 * both ends.
	 */
	private int selectedIndex;
	/**
	 * Number of icons shown at once; forced odd in the constructor so halfVisibleCount slots lie
	 * on each side of the selected one.
	 */
	private int visibleCount;
	private int halfVisibleCount;
	private int carCount;
	
	private GarageScene owner;

	PartSelectionMenu[] icons;
	Component selector;
		
	private ArgCallback slideListener;
	
	/**
	 * Shown icons in left-to-right order; after layout or a slide, the element at halfVisibleCount
	 * is the selected menu.
	 */
	private Vector visibleIcons;
	
	/**
	 * Set by slide and slideBack; while true, key navigation and onItemSelected do nothing.
	 */
	boolean sliding;

	/**
	 * Temporary copies of icons leaving the row, one per slide step; sized halfVisibleCount, which
	 * bounds steps because a tapped slot is at most that far from the centre.
	 */
	private PartSelectionMenu[] slidingIcons;	
	Component panelBackground;
	/**
	 * Reused point holding the location of the end icon before a slide (the last one for slide,
	 * the first for slideBack); entering icons are placed slotWidth multiples beyond it.
	 */
	private Point viewCenter;
	
	/**
	 * Holds 1 only while slotWidth is computed, then the even gap between icons.
	 */
	private int spacing;
	private ScaledRect scrollPanel;	
	
	public PartCarousel(GarageScene owner, int y) {
		super();
		this.sliding = false;
		this.spacing = 1;
		this.slideListener = new SelectionChangeListener(this);
		this.owner = owner;

		try
		{
			this.viewCenter = Point.of(0, 0);			
			this.setAnchorPoint(0, 0);
			this.height = y;	

			PartSelectionMenu colorMenu = new PartSelectionMenu(100, "icon_color.png", "icon_color_2.png", this, CarSetup.COLOR);		
			PartSelectionMenu engineMenu = new PartSelectionMenu(101, "icon_engine.png", "icon_engine_2.png", this, CarSetup.PART);
			PartSelectionMenu brakesMenu = new PartSelectionMenu(103, "icon_brakes.png", "icon_brakes_2.png", this, CarSetup.PART);
			PartSelectionMenu turboMenu = new PartSelectionMenu(104, "icon_turbo.png", "icon_turbo_2.png", this, CarSetup.PART);
			PartSelectionMenu wheelMenu = new PartSelectionMenu(105, "icon_wheel.png", "icon_wheel_2.png", this, CarSetup.PART);
			PartSelectionMenu transmissionMenu = new PartSelectionMenu(107, "icon_transmission.png", "icon_transmission_2.png", this, CarSetup.PART);
			PartSelectionMenu flagMenu = new PartSelectionMenu(108, "icon_flag.png", "icon_flag_2.png", this, null);
			
			int screenWidth = AppUtil.screenWidth;
			
			ImageLoader texture = TextureCache.getInstance().loadTexture("selector.png");
			if (texture.image == null) {
				this.selector = RoundRect.create(screenWidth -2, colorMenu.rowSpacing -5, -8026747, 8);
			} else {
				this.selector =  BorderedImageView.createUncached("selector.png", 5, 5, false);
				this.selector.width = screenWidth - 2;
				this.selector.height = colorMenu.rowSpacing - 5;
			}
			
			this.selector.setAnchorPoint(50, 100);
			this.selector.renderingEnabled = true;
			
			this.icons = new PartSelectionMenu[]{flagMenu, engineMenu, colorMenu, turboMenu, brakesMenu, transmissionMenu, wheelMenu};
			this.carCount = this.icons.length;
			// The engine menu's width sets the slot size for every icon, so all menus are laid out
			// as if equally wide.
			this.slotWidth = engineMenu.getPartWidth() + this.spacing;
			// Example: screenWidth 240 and part width 39 give slotWidth 40, min(7, 240 / 40) = 6,
			// made odd as 5.
			this.visibleCount = Math.min(this.carCount, screenWidth / this.slotWidth);
			// an odd count keeps the selected icon in the middle
			if (this.visibleCount % 2 == 0) {
				--this.visibleCount;
			}

			this.halfVisibleCount = this.visibleCount / 2;
			this.slidingIcons = new PartSelectionMenu[this.halfVisibleCount];
			// Leftover width split into visibleCount + 1 equal gaps: continuing the example, (240
			// − 200) / 6 = 6.
			this.spacing = (screenWidth - this.slotWidth * this.visibleCount) / (this.visibleCount + 1);
			this.visibleIcons = new Vector(this.visibleCount, 2);
			
			// The first visible icon is halfVisibleCount before the selected one, wrapped: with
			// selection 0 and 5 visible, 0 − 2 gives 7 − 2 = 5.
			int index = this.selectedIndex - this.halfVisibleCount;			
			if (index < 0)
				index = this.carCount + index;

			int x = this.spacing;
			int step = this.slotWidth + this.spacing;
			
			texture = TextureCache.getInstance().loadTexture("boton_logros.png");
			if (texture.image == null) {
				// Without the texture a rounded rectangle of the same size is used; either way the
				// panel height is the carousel height less the icon box height and 2.
				this.panelBackground = RoundRect.create(AppUtil.screenWidth, this.height - engineMenu.getBoxHeight() - 2, 13421772, 8);
			} else {
				this.panelBackground = BorderedImageView.createUncached("boton_logros.png", 5, 5, false);
				this.panelBackground.width = AppUtil.screenWidth;
				this.panelBackground.height = this.height - engineMenu.getBoxHeight() - 2;
			}
	
			this.panelBackground.setAnchorPoint(0, 0);
			this.panelBackground.setPosition(0, 0);			
			
			this.scrollPanel = new ScaledRect(this.panelBackground.width, this.panelBackground.height);
			this.scrollPanel.setAnchorPoint(0, 0);
			this.scrollPanel.addChild(this.panelBackground);
			
			this.addChild(this.scrollPanel);
			
			int remaining = this.carCount;
			// Every icon becomes a child here, last first; later moves only change positions,
			// rendering and visibleIcons.
			while (remaining -- != 0) {
				this.addChild(this.icons[remaining]);
			}

			int placed = 0;

			// Places icons left to right from x = spacing, one step apart at y = height, wrapping
			// past the last icon; in the example, icons 5, 6, 0, 1, 2 land at x 6, 52, 98, 144,
			// 190 with icon 0 highlighted.
			while (placed < this.visibleCount) {
				if (index == this.icons.length) {
					index = 0;
				}

				this.icons[index].setPosition(x, this.height);
				this.icons[index].setHighlighted(index == this.selectedIndex);
				this.visibleIcons.addElement(this.icons[index]);
				x += step;
				this.icons[index].setRenderingEnabled(true);
				++placed;
				++index;
			}		
			
			// The selected icon's panel rides inside the panel background, so it moves with
			// that background's animation.
			this.panelBackground.addChild(this.icons[this.selectedIndex].buildPanel());
		
		} catch (Exception e) {
			// An exception during setup is printed and the carousel is left partly built.
			e.printStackTrace();
		}
	}

	public final void onEnter() {
		KeyManager.getInstance();
		// The result of getInstance is discarded and registration goes through the static
		// addListener; onExit removes both listeners again.
		KeyManager.addListener(this);
		TouchDispatcher.getInstance();
		TouchDispatcher.addListener(this);
		super.onEnter();
	}

	public final void onExit() {
		KeyManager.getInstance();
		KeyManager.removeListener(this);
		TouchDispatcher.getInstance();
		TouchDispatcher.removeListener(this);
		super.onExit();
	}

	public final boolean onKeyPressed(int keyCode) {
		// Keys are handled only while the carousel renders and the owner's arrows are hidden;
		// otherwise they go to the superclass.
		if (this.renderingEnabled && !this.owner.arrowsVisible) {
			if (keyCode == KeyManager.keyFire || keyCode == KeyManager.keyDigit4) {
				// Navigation is refused while a slide runs or the owner's canvas has actions, but
				// the key is still consumed by returning true.
				if (!this.sliding && this.owner.gameCanvas.getActionCount() == 0) {
					this.icons[this.selectedIndex].resetSelection();
					this.icons[this.selectedIndex].setHighlighted(false);
					// With useOptionIndex false, moveTo sets the car setup level back to the
					// menu's in-use option, dropping any preview before leaving the menu.
					this.moveTo(this.icons[this.selectedIndex].getSelectedIndex(), false, false);
					--this.selectedIndex;
					if (this.selectedIndex == -1) {
						this.selectedIndex = this.icons.length - 1;
					}

					this.icons[this.selectedIndex].setHighlighted(true);
					// selectedIndex has already moved, so slideBack gets moveSelection false and
					// only turns the row.
					this.slideBack(1, false);
					// onItemSelected forwards any component that is not a SpriteButton to the
					// owner.
					this.onItemSelected(this.icons[this.selectedIndex]);
				}

				return true;
			} else if (keyCode == KeyManager.keyAlt
					|| keyCode == KeyManager.keyDigit6) {
				if (!this.sliding && this.owner.gameCanvas.getActionCount() == 0) {
					this.icons[this.selectedIndex].resetSelection();
					this.icons[this.selectedIndex].setHighlighted(false);
					this.moveTo(this.icons[this.selectedIndex].getSelectedIndex(), false, false);
					++this.selectedIndex;
					if (this.selectedIndex == this.icons.length) {
						this.selectedIndex = 0;
					}

					this.icons[this.selectedIndex].setHighlighted(true);
					this.slide(1, false);
					this.onItemSelected(this.icons[this.selectedIndex]);
				}

				return true;
			} else if (keyCode == KeyManager.keyRightSoft
					|| keyCode == KeyManager.keyDigit8) {
				if (this.owner.gameCanvas.getActionCount() == 0) {
					// Next option with wrap: with optionCount 4 and option 3 selected, (3 + 1) % 4
					// gives 0.
					this.moveTo((this.icons[this.selectedIndex].getSelectedIndex() + 1)
							% this.icons[this.selectedIndex].optionCount, true, true);
				}

				return true;
			} else if (keyCode == KeyManager.keyLeftSoft
					|| keyCode == KeyManager.keyDigit2) {
				if (this.owner.gameCanvas.getActionCount() != 0) {
					return true;
				}

				// The previous option wraps from 0 to optionCount − 1.
				if (this.icons[this.selectedIndex].getSelectedIndex() > 0) {
					this.moveTo(this.icons[this.selectedIndex].getSelectedIndex() - 1, true, true);
				} else {
					this.moveTo(this.icons[this.selectedIndex].optionCount - 1, true, true);
				}

				return true;
			} else if (keyCode == KeyManager.keyClear
					|| keyCode == KeyManager.keyDigit5) {
				// Menus without prices act as commands. Option 0 starts the race, option 2 opens
				// the menu, and any other option sets browsingMaps.
				if (!this.icons[this.selectedIndex].hasPrices) {
					if (this.icons[this.selectedIndex].getSelectedIndex() == 0) {
						RaceScene.startRace();
					} else if (this.icons[this.selectedIndex].getSelectedIndex() == 2) {
						this.icons[this.selectedIndex].resetSelection();
						((MenuScreen) Director.getInstance().currentScene)
								.showMenu();
					} else {
						this.owner.browsingMaps = true;
					}

					return true;
				} else {
					// Menus with prices buy the selected option instead.
					this.purchaseSelected();
					return true;
				}
			}
		}

		return super.onKeyPressed(keyCode);
	}

	private void purchaseSelected() {
		int price = this.icons[this.selectedIndex].getBasePrice();
		// Because && short-circuits, switchInUse runs only when cash covers a positive price.
		if (GameData.cash >= price && price > 0
				&& this.icons[this.selectedIndex].switchInUse()) {
			GameData.cash -= price;
			this.owner.moneyText.setText(new StringBuffer("$").append(
					GameData.cash).toString());
			GameData.saveSettings();
			// Current power, durability and grip become the saved values and the bars' maxValue,
			// so later previews in moveTo are measured against the bought setup.
			GameData.carSetup.savedPower = GameData.carSetup.power;
			ProgressBar bar = this.owner.accelerationValue;
			int value = GameData.carSetup.power;
			bar.maxValue = value;
			GameData.carSetup.savedDurability = GameData.carSetup.durability;
			bar = this.owner.topSpeedValue;
			value = GameData.carSetup.durability;
			bar.maxValue = value;
			GameData.carSetup.savedGrip = GameData.carSetup.grip;
			bar = this.owner.corneringValue;
			value = GameData.carSetup.grip;
			bar.maxValue = value;
			if (this.icons[this.selectedIndex].hasColorChoices) {
				GameData.carSetup.setLevel(toLevelIndex(this.icons[this.selectedIndex]), this.icons[this.selectedIndex]
						.getIndex());
			}

			Translations
					.translateTree(this.icons[this.selectedIndex].buildPanel(), false);
		}

	}

	public final boolean onTouchBegan(Hit touch) {
		if (this.renderingEnabled && !this.owner.browsingMaps) {
			int optionIndex;
			// The touch is claimed only when it hits an option of the selected menu; optionIndex
			// is not otherwise used.
			if ((optionIndex = this.icons[this.selectedIndex].indexAt(touch)) >= 0) {
				return true;
			}
		}

		return false;
	}

	public final void onTouchEnded(Hit touch) {
		int optionIndex;
		// Only the hit is checked here, not renderingEnabled, browsingMaps or sliding.
		if ((optionIndex = this.icons[this.selectedIndex].indexAt(touch)) >= 0) {
			if (!this.icons[this.selectedIndex].hasPrices) {
				// For menus without prices, options 0 and 1 go on to the checks below after their
				// action; only option 2 returns.
				if (optionIndex == 0) {
					RaceScene.startRace();
				} else if (optionIndex == 1) {
					// A first tap on option 1 selects it; a tap while it is already selected sets
					// browsingMaps.
					if (this.icons[this.selectedIndex].getSelectedIndex() != 1) {
						this.moveTo(optionIndex, false, true);
					} else {
						this.owner.browsingMaps = true;
					}
				} else if (optionIndex == 2) {
					this.owner.exitMap();
					this.icons[this.selectedIndex].resetSelection();
					((MenuScreen) Director.getInstance().currentScene)
							.showMenu();
					return;
				}
			}

			// Tapping the option at getIndex buys it; tapping any other previews it through
			// moveTo.
			if (optionIndex == this.icons[this.selectedIndex].getIndex()) {
				this.purchaseSelected();
				return;
			}

			this.moveTo(optionIndex, true, true);
		}

	}

	private void moveTo(int optionIndex, boolean useOptionIndex, boolean updateMenu) {
		// Nothing happens unless the selected menu has a panel and select accepts optionIndex;
		// select runs only when hasPanel is true.
		if (this.icons[this.selectedIndex].hasPanel()
				&& this.icons[this.selectedIndex].select(optionIndex, updateMenu)) {
			if (!this.icons[this.selectedIndex].hasPrices) {
				// For menus without prices, option 1 shows the map and any other option hides it.
				if (this.icons[this.selectedIndex].getSelectedIndex() == 1) {
					this.owner.enterMap();
				} else {
					this.owner.exitMap();
				}

			} else {
				this.owner.exitMap();
				int levelIndex = toLevelIndex(this.icons[this.selectedIndex]);
				// useOptionIndex false restores the in-use option; true writes optionIndex as a
				// preview.
				if (!useOptionIndex) {
					GameData.carSetup.setLevel(levelIndex, this.icons[this.selectedIndex].inUseIndex);
				} else {
					GameData.carSetup.setLevel(levelIndex, optionIndex);
				}
				
				// Slots 7, 2, 10, 9 and 11 also change the truck: 7 sets the chassis y to the
				// steering value, 2 and 10 set colours, and 9 and 11 pass getIndex + 1.
				if (levelIndex == 7) {
					this.owner.truck.chassis.setPosition(this.owner.truck.chassis.position.x, GameData.carSetup.steering, this.owner.truck.chassis.position.z);
				}
				else if (levelIndex == 2) {
					this.owner.truck.setPaintColor(this.icons[this.selectedIndex].getOptionColor());
				}
				else if (levelIndex == 10) {
					this.owner.truck.setTrimColor(this.icons[this.selectedIndex].getOptionColor());
				}
				else if (levelIndex == 9) {
					this.owner.truck.setWheelTexture(this.icons[this.selectedIndex].getIndex() + 1);
				}
				else if (levelIndex == 11) {
					this.owner.truck.setBodyColor(this.icons[this.selectedIndex].getIndex() + 1);
				}

				// Each bar's maxValue is the saved value and its target the current one, so the
				// bar shows the preview against the bought setup.
				ProgressBar bar = this.owner.accelerationValue;
				int value = GameData.carSetup.savedPower;
				bar.maxValue = value;
				this.owner.accelerationValue.setTarget(GameData.carSetup.power);
				bar = this.owner.topSpeedValue;
				value = GameData.carSetup.savedDurability;
				bar.maxValue = value;
				this.owner.topSpeedValue.setTarget(GameData.carSetup.durability);
				bar = this.owner.corneringValue;
				value = GameData.carSetup.savedGrip;
				bar.maxValue = value;
				this.owner.corneringValue.setTarget(GameData.carSetup.grip);
			}
		}
	}

	private void slide(int steps, boolean moveSelection) {
		this.sliding = true;
		this.viewCenter.copy(((Component) this.visibleIcons.lastElement()).location);
		this.icons[this.selectedIndex].setHighlighted(false);

		int i;
		for (i = 0; i < steps; ++i) {
			if (moveSelection) {
				this.selectedIndex = (this.selectedIndex + 1) % this.carCount;
			}

			// Each step takes the leftmost icon out: a copy built from its partKey takes its spot
			// and animates away, while the real icon is hidden and dropped from visibleIcons.
			PartSelectionMenu removed = (PartSelectionMenu) this.visibleIcons.elementAt(0);
			this.slidingIcons[i] = new PartSelectionMenu(100, removed.partKey, removed.partKey,			
					this, null);

			this.slidingIcons[i].setPosition(removed.location);
			this.slidingIcons[i].renderingEnabled = true;
			this.slidingIcons[i].setRenderingEnabled(true);
			this.addChild(this.slidingIcons[i]);
			removed.setRenderingEnabled(false);
			this.visibleIcons.removeElement(removed);
			// The entering icon is halfVisibleCount past the selection: with 7 icons,
			// selectedIndex 6 and half 2 it is (6 + 2) % 7 = 1.
			int nextIndex = (this.selectedIndex + this.halfVisibleCount) % this.carCount;
			this.icons[nextIndex].setPosition(this.viewCenter.x + this.slotWidth
					* (i + 1), this.viewCenter.y);
			this.icons[nextIndex].setRenderingEnabled(true);
			this.visibleIcons.addElement(this.icons[nextIndex]);
		}

		i = this.visibleCount;

		// Walking from the end, each visible icon moves in 500 ms to its left neighbour's
		// location; the first steps icons go to the copies' spots, the vacated leftmost locations.
		while (i-- != 0) {
			PartSelectionMenu icon = (PartSelectionMenu) this.visibleIcons.elementAt(i);
			if (i < steps) {
				icon.runAction(MoveToAction.create(this.slidingIcons[i].location, 500L));
			} else {
				icon.runAction(MoveToAction.create(((Component) this.visibleIcons
						.elementAt(i - steps)).location, 500L));
			}
		}

		i = steps;

		// Each copy slides left by (i + 1) slot widths, then slideListener runs with the last copy
		// as argument.
		while (i-- != 0) {
			this.slidingIcons[i].runAction(SequenceAction.create(new Behavior[]{MoveToAction
					.create(Point.of(this.slidingIcons[i].location.x - this.slotWidth
									* (i + 1),
							this.slidingIcons[i].location.y), 500L),
					CallbackAction.create(this.slideListener,
							this.slidingIcons[steps - 1])}));
		}

		PartSelectionMenu centerIcon;
		(centerIcon = (PartSelectionMenu) this.visibleIcons.elementAt(this.halfVisibleCount)).setHighlighted(true);
		// Reset and stop so a new slide never builds on an unfinished panel animation.
		this.panelBackground.setPosition(0, 0);
		this.panelBackground.stopAllActions();
		// The background drops by its own y, and the panel for the new centre icon is attached at the
		// low point. The background then rises back, and the centre icon is selected at the end.
		this.panelBackground.runAction(SequenceAction.create(new Behavior[]{MoveByAction.create(Point.of(0, this.panelBackground.height), 250L),
							CallbackAction.create(new AddPartPanelListener(
							this), centerIcon), MoveByAction
							.create(Point.of(0, -this.panelBackground.height), 250L),
							 CallbackAction.create(new SelectPartListener(
							this), centerIcon)}));
	}

	private void slideBack(int steps, boolean moveSelection) {
		this.sliding = true;
		this.viewCenter
				.copy(((Component) this.visibleIcons.firstElement()).location);
		this.icons[this.selectedIndex].setHighlighted(false);

		int i;
		for (i = 0; i < steps; ++i) {
			if (moveSelection) {
				--this.selectedIndex;
				if (this.selectedIndex < 0) {
					this.selectedIndex = this.carCount - 1;
				}
			}

			// The rightmost icon is removed each step, so slidingIcons[0] holds the rightmost
			// spot.
			PartSelectionMenu removed = (PartSelectionMenu)this.visibleIcons.elementAt(this.visibleCount - 1);
			this.slidingIcons[i] = new PartSelectionMenu(100, removed.partKey, removed.partKey,
					this, null);

			this.slidingIcons[i].setPosition(removed.location);
			this.slidingIcons[i].renderingEnabled = true;
			this.slidingIcons[i].setRenderingEnabled(true);
			this.addChild(this.slidingIcons[i]);
			removed.setRenderingEnabled(false);
			this.visibleIcons.removeElement(removed);
			int nextIndex;
			// The entering icon is halfVisibleCount before the selection, wrapped: with
			// selectedIndex 1 and half 2, 1 − 2 = −1 gives 6.
			if ((nextIndex = this.selectedIndex - this.halfVisibleCount) < 0) {
				nextIndex = this.carCount + nextIndex;
			}

			this.icons[nextIndex].setPosition(this.viewCenter.x - this.slotWidth
					* (i + 1), this.viewCenter.y);
			this.icons[nextIndex].setRenderingEnabled(true);
			this.visibleIcons.insertElementAt(this.icons[nextIndex], 0);
		}

		int remaining = steps;

		// The last steps slots take the copies' spots in reverse, as --remaining counts down from
		// steps − 1; other slots move to the location steps places to their right.
		for (int slot = 0; slot < this.visibleCount; ++slot) {
			PartSelectionMenu icon = (PartSelectionMenu) this.visibleIcons.elementAt(slot);
			if (slot >= this.visibleCount - steps) {
				icon
						.runAction(MoveToAction.create(this.slidingIcons[--remaining].location, 500L));
			} else {
				icon.runAction(MoveToAction.create(((Component) this.visibleIcons
						.elementAt(slot + steps)).location, 500L));
			}
		}

		// Every copy moves right by the same (slotWidth + 2) × steps.
		for (int slot = 0; slot < steps; ++slot) {
			this.slidingIcons[slot].runAction(SequenceAction.create(new Behavior[]{
					MoveByAction.create(Point.of((this.slotWidth + 2)
									* steps, 0), 500L),
					CallbackAction.create(this.slideListener,
							this.slidingIcons[steps - 1])}));
		}

		PartSelectionMenu centerIcon;
		(centerIcon = (PartSelectionMenu) this.visibleIcons.elementAt(this.halfVisibleCount))
				.setHighlighted(true);
		this.panelBackground.setPosition(0, 0);
		this.panelBackground.stopAllActions();
		// The same drop-and-rise of the panel as in slide, with the detail listeners.
		this.panelBackground
				.runAction(SequenceAction.create(new Behavior[]{MoveByAction
								.create(Point.of(0, this.panelBackground.height),
										250L), CallbackAction
								.create(new AddDetailPanelListener(
										this), centerIcon), MoveByAction.create(Point.of(0,-this.panelBackground.height), 250L),
										 CallbackAction.create(
										new SelectDetailListener(
												this), centerIcon)}));
	}

	public final void onItemSelected(Component component) {
		int index;
		int x;
		int slot;
		// A SpriteButton counts as a tap on an icon, found through its parent; other components go
		// straight to the owner.
		if (component instanceof SpriteButton) {
			if (!this.sliding) {
				// -1 when the parent is not a shown icon.
				slot = this.visibleIcons.indexOf(component.parentNode);

				// A parent outside the row resets the carousel: the preview is reverted, the
				// selection set to 0 and the constructor layout rebuilt.
				if (slot < 0) {
					for (index = 0; index < this.carCount; ++index) {
						this.icons[index].setHighlighted(false);
						this.icons[index].setRenderingEnabled(false);
					}

					this.moveTo(this.icons[this.selectedIndex].getSelectedIndex(), false, false);
					this.icons[this.selectedIndex].resetSelection();
					this.selectedIndex = 0;
					index = this.selectedIndex - this.halfVisibleCount;
					if (index < 0) {
						index = this.carCount + index;
					}

					this.visibleIcons.removeAllElements();
					x = this.spacing;
					int step = this.spacing + this.slotWidth;
					slot = 0;

					while (slot < this.visibleCount) {
						if (index == this.icons.length) {
							index = 0;
						}

						this.icons[index].setPosition(x, this.height);
						this.icons[index].setHighlighted(index == this.selectedIndex);
						this.visibleIcons.addElement(this.icons[index]);
						x += step;
						this.icons[index].setRenderingEnabled(true);
						++slot;
						++index;
					}

					// Rewrites visibleIcons in the order the loop above produced, selectedIndex −
					// halfVisibleCount + slot wrapped below 0: with selection 0 and half 2, slots
					// get icons 5, 6, 0, 1, 2.
					for (slot = 0; slot < this.visibleCount; ++slot) {
						if ((index = this.selectedIndex - this.halfVisibleCount
										+ slot) < 0) {
							index = this.carCount + index;
						}

						this.visibleIcons.setElementAt(this.icons[index], slot);
					}

					this.icons[0].refreshSelection();
					this.owner.cameraEnabled = true;
					return;
				}

				// The row turns by the tapped slot's distance from the centre: slot 4 with half 2
				// calls slide(2, true), which advances selectedIndex itself.
				if (slot > this.halfVisibleCount) {
					this.icons[this.selectedIndex].resetSelection();
					this.moveTo(this.icons[this.selectedIndex].getSelectedIndex(), false, false);
					this.slide(slot - this.halfVisibleCount, true);
				} else if (slot < this.halfVisibleCount) {
					this.icons[this.selectedIndex].resetSelection();
					this.moveTo(this.icons[this.selectedIndex].getSelectedIndex(), false, false);
					this.slideBack(this.halfVisibleCount - slot, true);
				} else if (slot == this.halfVisibleCount) {
					this.icons[this.selectedIndex].resetSelection();
					this.icons[this.selectedIndex].refreshSelection();
					return;
				}

				// After a slide the owner is told of the new selected menu.
				this.owner.onItemSelected(this.icons[this.selectedIndex]);
			}

		} else {
			this.owner.onItemSelected(component);
		}
	}

	// maps a menu's part id to its car setup level slot
	static int toLevelIndex(PartSelectionMenu menu) {
		// Unlisted tags, including 108 of the flag menu, give −1.
		switch (menu.tag) {
		case 100:
			return 2;
		case 101:
			return 0;
		case 102:
			return 7;
		case 103:
			return 1;
		case 104:
			return 6;
		case 105:
			return 9;
		case 106:
			return 8;
		case 107:
			return 5;
		default:
			if (menu.tag == 109) {
				return 10;
			} else {
				return menu.tag == 110 ? 11 : -1;
			}
		}
	}

	// always applies the given option with the menu index, ignoring both flags
	static void applyOption(PartCarousel carousel, int optionIndex, boolean useOptionIndex, boolean updateMenu) {
		// With useOptionIndex true, moveTo writes optionIndex to the car setup level, so the
		// option is previewed on the truck and bars.
		carousel.moveTo(optionIndex, true, false);
	}

	// back to the body colour the car setup holds, dropping a previewed one, and the selector back
	// on the selected icon's panel (resetSelection took it off); the argument is not read
	final void selectColor(int color) {
		this.owner.truck.setPaintColor(GameData.carSetup.getBodyColor());
		this.icons[this.selectedIndex].refreshSelection();
	}

}
