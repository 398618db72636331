package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Engine views that need lcdui fonts and images, in MicroEmulator's Headless host (the game runs
 * beside them, on its splash screen).
 */
public class ViewTest {
	@BeforeClass
	public static void startHost() {
		Headless.main(new String[] { "--usesystemclassloader", "com.renrolia.truckracing.GameMidlet" });
	}

	/**
	 * Bold adds a 1 pixel outline and can be taken off again; a label with no font file is a bold
	 * system font label.
	 */
	@Test
	public void systemFontLabelsTakeAndDropBold() {
		TtfLabel plain = TtfLabel.create("AB");
		TtfLabel label = TtfLabel.create("AB");
		label.setBold(true);
		// 1 pixel of outline on each side gives the + 2.
		assertEquals(plain.width + 2, label.width);
		label.setBold(false);
		assertEquals(plain.width, label.width);
		assertEquals(plain.width + 2, BitmapFont.create("AB", null).width);
	}

	/** shade.png is 64 x 64 and wholly transparent: its rotated frames and their sheet stay 91 high. */
	@Test
	public void blankImageRotatesUncropped() {
		// 91 is 64 × √2 ≈ 90.5 rounded up, the height a 64 square needs when turned 45 degrees.
		RotatingSprite blank = new RotatingSprite("shade.pngprecomputed9", "shade.png", 9);
		assertEquals(91, blank.frame.texture.image.getHeight());
	}

	/** A view of just its 5 pixel border, or smaller, paints without failing. */
	@Test
	public void borderedViewAtOrBelowTwiceItsBorderPaints() {
		Graphics g = Image.createImage(240, 320).getGraphics();
		BorderedImageView view = BorderedImageView.createUncached("selector.png", 5, 5, false);
		// 10 is exactly twice the 5 pixel border, which leaves no middle.
		view.width = 10;
		view.height = 30;
		view.draw(g);
		// 8 leaves a middle of -2.
		view.width = 8;
		view.draw(g);
	}
}
