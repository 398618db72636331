/*
 * One entry in the part carousel: a part box button plus a detail panel, built on first request,
 * that lists the part's options with prices or, when built without prices, three race menu labels.
 * The constructor chooses option labels from the type code in tag, reads the current level from
 * GameData.carSetup and derives the row spacing from the carousel height. refreshSelection, select
 * and switchInUse look up rows in detailPanel by tag, so buildPanel has to run first. Each row's
 * tag is its option index, and inside a row tag 1 is the price label and tag 2 the name. The
 * carousel's shared selector is moved between panels and rows.
 */
package com.renrolia.truckracing;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.AppUtil;
import unnamed.BitmapFont;
import unnamed.Component;
import unnamed.Hit;
import unnamed.MoveToAction;
import unnamed.Point;
import unnamed.RoundRect;
import unnamed.Sprite2D;
import unnamed.SpriteButton;
import unnamed.TtfLabel;

public final class PartSelectionMenu extends Component {

	private static int instanceCount = 0;
	private static String[] engineOptionNames = new String[] { "Cold Air Intake", "Cam-shaft", "Intake Manifold", "Fuel Injectors" };
	private static String[] brakeOptionNames = new String[] { "Big brake kit", "Sport brake pads", "Ceramic disks", "Racing calipers" };
	private static String[] suspensionOptionNames = new String[] { "Weight shedding", "Carbon swaybar", "Race chassis", "Air suspension" };
	private static String[] exhaustOptionNames = new String[] { "High flow exhaust", "Race differentials", "Racing headers", "Cylinder heads" };
	private static String[] transmissionOptionNames = new String[] { "Master cylinder", "Sports gearbox", "Aluminum flywheel", "Carbon clutch" };

	SpriteButton partBox;
	/**
	 * Stays -1 while nothing of this part is owned.
	 */
	public int inUseIndex = -1;
	String partKey; 
	int optionCount;
	private Component detailPanel; 
	private boolean highlighted = false; 
	/**
	 * True for stacking upgrades, where every option up to inUseIndex counts as in use and only
	 * the next one can be bought; false for colors, wheels and decals, where one option is in use
	 * at a time.
	 */
	private boolean exclusiveUse = true; 
	private Sprite2D partImage;
	private PartCarousel carousel;
	int rowSpacing; 
	private int selectedIndex; 

	private int[] basePrices; 
	private int[] prices;
	private int[] optionColors;
	private String[] optionLabels;

	public boolean hasPrices; 
	boolean hasColorChoices; 



	public PartSelectionMenu() {
	}

	public PartSelectionMenu(int type, String keyImg, String referenceImg, PartCarousel carousel, int[] basePrices) {
		this.basePrices = basePrices;
		this.tag = type;
		switch (this.tag) {
		    case 100: 
			    optionLabels = new String[] {"Truck Color","Truck Color","Truck Color","Truck Color"};
			    break;
		    case 101:
			    optionLabels = engineOptionNames;
			    break;
		    case 102:
			    optionLabels = suspensionOptionNames;
			    break;
		    case 103:
			    optionLabels = brakeOptionNames;
			    break;
		    case 104:
			    optionLabels = exhaustOptionNames;
			    break;
		    case 107:
			    optionLabels = transmissionOptionNames;
			    break;
		    case 105:
			    optionLabels = new String[] {"17\" Wheels","18\" Wheels","19\" Wheels","20\" Wheels" };
			    break;
		    case 110:
			    optionLabels = new String[] { "Decal 1","Decal 2","Decal 3","Decal 4"};
			    break;
		    case 109: 
			    optionLabels = new String[] {"Decal Color","Decal Color","Decal Color","Decal Color"};
			    break;
		    default:
			    break;
		}
		// Only truck color (100) and decal color (109) show colored swatches and keep per-option
		// colors.
		hasColorChoices = type == 100 || type == 109;
		exclusiveUse = !hasColorChoices && type != 110 && type != 105;
		if (hasColorChoices) {
			optionColors = new int[4];
		}
		this.carousel = carousel;
		this.partKey = keyImg;
		partImage = Sprite2D.fromCache(keyImg);
		partBox = SpriteButton.create(partImage, Sprite2D.fromCache(referenceImg), null, carousel);
		partBox.setAnchorPoint(0, 100);
		
		if (basePrices != null) {
			prices = new int[basePrices.length];
			System.arraycopy(basePrices, 0, prices, 0, basePrices.length);
			optionCount = prices.length;
			// getLevel returns -1 for an unbought upgrade, which leaves inUseIndex at -1 and
			// preselects option 0.
			selectedIndex = GameData.carSetup.getLevel(PartCarousel.toLevelIndex(this));
			if (selectedIndex < 0) {
				selectedIndex = 0;
			} else {
				inUseIndex = selectedIndex;
			}
			hasPrices = true;
			// Spacing shares the height left above the part box among the options; for example,
			// carousel height 300, box 60 and four options give rows 60 pixels apart.
			rowSpacing = (carousel.height - partBox.height) / optionCount;
			
		} else {
			hasPrices = false;
			// Without prices the panel holds the three race menu entries instead of option rows.
			optionCount = 3;
			rowSpacing = (carousel.height - partBox.height) / optionCount;
		}
		touchEnabled = true;
		setRenderingEnabled(false);
		addChild(partBox);
	}

	public final Component buildPanel() {
		// The panel is built once and cached; later calls only refresh the selection and translate
		// it again.
		if (detailPanel == null) {
			detailPanel = new Component();
			detailPanel.setAnchorPoint(0, 100);
			detailPanel.touchEnabled = true;
			detailPanel.setPosition(0, carousel.height - partBox.height);
			if (hasPrices) {
				PartSelectionMenu parts = this;
				for (int slotIndex = 0; slotIndex < parts.prices.length; slotIndex++) {
					String priceText;
					// With stacking upgrades and inUseIndex 1, rows 0 and 1 read In Use and rows 2
					// and 3 show their prices; for the other kinds only the row at inUseIndex
					// reads In Use.
					if (slotIndex <= parts.inUseIndex && parts.exclusiveUse) {
						priceText = "In Use";
					} else if (slotIndex == parts.inUseIndex && !parts.exclusiveUse) {
						priceText = "In Use";
					} else {
						priceText = new StringBuffer("$").append(parts.prices[slotIndex]).toString();
					}
					int index = slotIndex;
					PartSelectionMenu self = parts;
					int rowSpacing = parts.rowSpacing;
					Component row = new Component();
					row.touchEnabled = false;
					row.width = AppUtil.screenWidth;
					row.setAnchorPoint(0, 100);
					Component item;
					// Swatch menus draw a rounded box in the option's color, sized like the part
					// image; other menus repeat the part image on each row.
					if (self.tag == 100) {
						// Color menus store the ARGB color in optionColors, which getOptionColor
						// later returns.
						self.optionColors[index] = CarSetup.truckColors[index];
						item = RoundRect.create(self.partImage.width, self.partImage.height, self.optionColors[index], 20);
					} else if(self.tag==109) {
						self.optionColors[index] = CarSetup.decalColors[index];
						item = RoundRect.create(self.partImage.width, self.partImage.height, self.optionColors[index], 20);
					} else {					    
						item = Sprite2D.fromCache(self.partKey);
					}
					row.height = Math.max(rowSpacing, item.height);
					item.setAnchorPoint(0, 50);
					item.setPosition(5, -rowSpacing >> 1);
					row.addChild(item);
					// Numbered labels are left off swatch rows and off screens 416 pixels high.
					if (!self.hasColorChoices && AppUtil.screenHeight!=416) {
						TtfLabel label = TtfLabel.create((new StringBuffer()).append(index + 1).toString(), Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
						label.setAnchorPoint(50, 50);
						label.setPosition(item.location.x + item.width / 2, item.location.y);
						row.addChild(label);
					}
					MarqueeLabel nameLabel = new MarqueeLabel(self.optionLabels[index]);
					nameLabel.tag = 2;
					nameLabel.color = 0xffffff;
					nameLabel.setBold(true);
					nameLabel.setAnchorPoint(0, 50);
					nameLabel.setPosition(item.location.x + ((item.width)) + 5, item.location.y);
					row.addChild(nameLabel);
					TtfLabel priceLabel = TtfLabel.create(priceText);
					priceLabel.color = 0xffffff;
					priceLabel.setBold(true);
					priceLabel.tag = 1;
					priceLabel.setAnchorPoint(100, 50);
					priceLabel.setPosition(row.width - 5, item.location.y);
					row.addChild(priceLabel);
					// The name gets whatever width is left between its start and the price label,
					// minus two 5-pixel margins.
					nameLabel.maxWidth = AppUtil.screenWidth - nameLabel.location.x - (priceLabel.width) - 5 - 5;
					// The row tag equals the option index, which getChildByTag(selectedIndex)
					// depends on elsewhere in this class.
					row.tag = index;
					row.setRenderingEnabled(self.highlighted);
					row.touchEnabled = true;
					// Each row sits one rowSpacing further from the panel anchor than the previous
					// one, after a 5-pixel margin.
					row.setPosition(0, -5 - (index * self.rowSpacing));
					// The selector starts on the row that is in use.
					if (index == self.inUseIndex) {
						self.carousel.selector.setPosition(row.location.x + 1, row.location.y);
					}
					self.detailPanel.addChildAt(row, 1);
				}
			} else {
				PartSelectionMenu menu = this;
				// The three labels are tagged 0 to 2 and spaced one row apart, so selectedIndex
				// picks among them just as it does among option rows.
				BitmapFont startLabel = BitmapFont.create("Start Race", "anonymous.fnt");
				startLabel.setPosition((AppUtil.screenWidth) / 2, -menu.rowSpacing / 2 - 5);
				startLabel.tag = 0;
				menu.detailPanel.addChildAt(startLabel, 1);

				BitmapFont mapLabel = BitmapFont.create("Map", "anonymous.fnt");
				mapLabel.setPosition((AppUtil.screenWidth) / 2, startLabel.location.y - menu.rowSpacing);
				mapLabel.tag = 1;
				menu.detailPanel.addChildAt(mapLabel, 1);

				BitmapFont backLabel = BitmapFont.create("Back", "anonymous.fnt");
				backLabel.setPosition((AppUtil.screenWidth) / 2, mapLabel.location.y - menu.rowSpacing);
				backLabel.tag = 2;
				menu.detailPanel.addChildAt(backLabel, 1);
			}
			// The refresh is skipped when integer division left the spacing at 0, since the
			// selector's height is set to rowSpacing.
			if (rowSpacing != 0) {
				refreshSelection();
			}
		} else if (rowSpacing != 0) {
			refreshSelection();
		}
		Translations.translateTree(detailPanel, false);
		return detailPanel;
	}

	public final void refreshSelection() {
		// The selector is detached from whichever panel held it first. Priced rows use anchor (0,
		// 100) with a 1-pixel x offset, while menu labels use anchor (50, 100) shifted half a row
		// in y.
		carousel.selector.removeFromParent(true);
		Component selected = detailPanel.getChildByTag(selectedIndex);
		if (hasPrices) {
			carousel.selector.setAnchorPoint(0, 100);
			carousel.selector.setPosition(selected.location.x + 1, selected.location.y);
		} else {
			carousel.selector.setAnchorPoint(50, 100);
			carousel.selector.setPosition(selected.location.x, selected.location.y + (rowSpacing) / 2);
		}
		carousel.selector.height = rowSpacing;
		detailPanel.addChild(carousel.selector);
	}

	public final int indexAt(Hit touch) {
		// Touches are mapped only within the background's height; y counts from the top, while rows
		// are numbered from the bottom.
		if (touch.origin.y < carousel.panelBackground.height) {
			// For example, four options spaced 60 apart: y 0 to 59 gives 3, and y 180 to 239 gives
			// 0.
			return (optionCount - 1) - touch.origin.y / rowSpacing;
		}
		return -1;
	}

	public final int getPartWidth() {
		return partBox.width;
	}

	public final int getBoxHeight() {
		return partBox.height;
	}

	public final void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final boolean select(int index, boolean animate) {
		// Requests are refused, returning false, while the selector is still running an action, so
		// a tap during the 250 ms move is dropped; without animate only the index changes and the
		// selector stays put.
		if (carousel.selector.getActionCount() == 0) {
			selectedIndex = index;
			if (animate) {
				Component selected = detailPanel.getChildByTag(selectedIndex);
				if (hasPrices) {
					carousel.selector.runAction(MoveToAction.create(Point.of(selected.location.x + 1, selected.location.y), 250L));
				}
				else {
					carousel.selector.runAction(MoveToAction.create(Point.of(selected.location.x + 1, selected.location.y  + (rowSpacing) / 2), 250L));
				}
			}
			return true;
		}
		return false;
	}

	public final void visit(Graphics g, long currentTime,boolean parentX, boolean parentY) {
		// A highlighted menu shows the pressed image in its box and reveals its detail panel; the
		// box accepts touches only when renderingEnabled and parentX are both true.
		if (highlighted) {
			partBox.normalImage = partBox.pressedImage;
		} else {
			partBox.normalImage = partImage;
		}
		partBox.enabled = renderingEnabled && parentX;
		if (detailPanel != null) {
			detailPanel.setRenderingEnabled(highlighted);
		}
		super.visit(g, currentTime, parentX, parentY);
	}

	/**
	 * Returns false when the selected option is already in use or cannot be taken.
	 */
	final boolean switchInUse() {
		if (selectedIndex != inUseIndex) {
			// For single-choice parts the selected row switches to In Use, the previous row gets
			// its base price text back, and each name width is recomputed because the price
			// label's width changed.
			if (!exclusiveUse) {
				Component selected = detailPanel.getChildByTag(selectedIndex);
				((TtfLabel) selected.getChildByTag(1)).setText("In Use");
				MarqueeLabel nameLabel = (MarqueeLabel) selected.getChildByTag(2);
				nameLabel.maxWidth = AppUtil.screenWidth - (((MarqueeLabel) selected.getChildByTag(2)).location.x) - (((TtfLabel) selected.getChildByTag(1)).width) - 5 - 5;

				Component inUse = detailPanel.getChildByTag(inUseIndex);
				prices[inUseIndex] = prices[selectedIndex];
				((TtfLabel) inUse.getChildByTag(1)).setText(new StringBuffer("$").append(basePrices[inUseIndex]).toString());
				nameLabel = (MarqueeLabel) inUse.getChildByTag(2);
				nameLabel.maxWidth = AppUtil.screenWidth - (((MarqueeLabel) inUse.getChildByTag(2)).location.x) - (((TtfLabel) inUse.getChildByTag(1)).width) - 5 - 5;
				// A zero price marks the option as already owned.
				prices[selectedIndex] = 0;
				inUseIndex = selectedIndex;
				return true;
			}
			// Stacking upgrades advance only one level at a time: from -1 only option 0 succeeds,
			// and with 1 in use only option 2 does.
			if (selectedIndex - inUseIndex == 1) {
				Component selected = detailPanel.getChildByTag(selectedIndex);
				((TtfLabel) selected.getChildByTag(1)).setText("In Use");
				MarqueeLabel nameLabel = (MarqueeLabel) selected.getChildByTag(2);
				nameLabel.maxWidth = AppUtil.screenWidth - (((MarqueeLabel) selected.getChildByTag(2)).location.x) - (((TtfLabel) selected.getChildByTag(1)).width) - 5 - 5;
				prices[selectedIndex] = 0;
				inUseIndex = selectedIndex;
				return true;
			}
		}
		return false;
	}

	final int getBasePrice() {
		// Reads the unchanged base prices, not the prices array that switchInUse rewrites.
		return basePrices[selectedIndex];
	}

	final int getIndex() {
		return selectedIndex;
	}

	final int getOptionColor() {
		return optionColors[selectedIndex];
	}

	final void resetSelection() {
		// The selector is removed here, and refreshSelection places it again; the selection falls
		// back to the in-use option, or to 0 when none is in use or the menu has no prices.
		carousel.selector.removeFromParent(true);
		if (hasPrices) {
			selectedIndex = inUseIndex != -1 ? inUseIndex : 0;
		} else {
			selectedIndex = 0;
		}
	}

	public final boolean hasPanel() {
		if (detailPanel == null)
			return false;
		return true;
	}
}
