package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * Engine checks that need no MicroEmulator context: images stay unloaded, so only the parsed data
 * and the action timing are looked at.
 */
public class EngineTest {

	/** The game's atlas, read through kXML: every frame named with its rectangle. */
	@Test
	public void atlasFramesAreReadThroughKxml() {
		SpriteFrameCache.getInstance().loadAtlas("config_atlas.xml");
		// Looked up with .png here and without it for flag2; both forms find a frame, and the
		// stored name has no extension.
		SpriteFrame engine = SpriteFrameCache.findFrame("icon_engine.png");
		assertNotNull(engine);
		assertEquals("icon_engine", engine.name);
		assertEquals(32, engine.bounds.position.x);
		assertEquals(0, engine.bounds.position.y);
		assertEquals(32, engine.bounds.size.width);
		assertEquals(32, engine.bounds.size.height);
		SpriteFrame flag2 = SpriteFrameCache.findFrame("icon_flag_2");
		assertNotNull(flag2);
		assertEquals(192, flag2.bounds.position.x);
		assertEquals(32, flag2.bounds.position.y);
	}

	/** A small .fnt: glyph metrics give the label's size, and a narrow label wraps. */
	@Test
	public void bitmapFontIsMeasuredFromItsGlyphs() {
		AppUtil.screenWidth = 240;
		BitmapFont label = BitmapFont.create("AB", "test_font.fnt");
		// A spans 1..6 and B 7..13; both glyphs end 10 pixels down.
		assertEquals(13, label.width);
		assertEquals(10, label.height);
		label.setText("AB AB");
		// 20 is narrower than "AB AB" on one line, so the text wraps.
		label.setMaxWidth(20);
		// Two lines, "AB" and " AB", 4 pixels apart.
		assertEquals(16, label.width);
		// 10 + 4 + 10 = 24.
		assertEquals(24, label.height);
		label.setLineSpacing(1);
		// Spacing 1 replaces the gap of 4: 10 + 1 + 10 = 21.
		assertEquals(21, label.height);
	}

	/** A number in Arabic-Indic or Persian digits is placed whole, as the same number in ASCII is. */
	@Test
	public void arabicTextWithANumberKeepsTheNumberWhole() {
		String shaped = ArabicShaper.shape("\u0639\u062f\u062f 123");
		// U+0661..U+0663 are Arabic-Indic digits and U+06F1..U+06F3 Persian ones; the result must
		// equal the ASCII case with only the digits swapped, so their order is kept.
		assertEquals(shaped.replace("123", "\u0661\u0662\u0663"), ArabicShaper.shape("\u0639\u062f\u062f \u0661\u0662\u0663"));
		assertEquals(shaped.replace("123", "\u06f1\u06f2\u06f3"), ArabicShaper.shape("\u0639\u062f\u062f \u06f1\u06f2\u06f3"));
	}

	/** With no content yet (size 0) the paged view updates without dividing by a zero page width. */
	@Test
	public void pagedViewWithNoContentUpdatesOnPageOne() {
		// Passes if no exception is thrown.
		new PagedView(100, 50, false, null).draw(null);
	}

	private boolean invoked;
	private Object callbackArgument;
	private Component callbackTarget;

	/** Wait 100 ms, invoke, wait 60 ms, call back: each fires on the frame that reaches its time. */
	@Test
	public void actionSequenceFiresThroughTheDirectorLoop() {
		final Director director = Director.getInstance();
		final Scene scene = new Scene();
		final Component node = new Component();
		scene.addChild(node);
		final String argument = "done";
		node.runAction(SequenceAction.create(new Behavior[] {
				WaitAction.create(100L),
				InvokeAction.create(new Routine() {
					public void run() {
						invoked = true;
					}
				}),
				WaitAction.create(60L),
				CallbackAction.create(new ArgCallback() {
					public void invoke(Component target, Object extra) {
						callbackTarget = target;
						callbackArgument = extra;
					}
				}, argument) }));
		director.replaceScene(scene);
		director.resize(new Graphics() {
			public void setClip(int x, int y, int width, int height) {
			}
		}, 240, 320);
		// The first frame only starts the wait; later frames add the Director's smoothed delta.
		long waited = -1;
		long afterInvoke = -1;
		for (int frame = 0; frame < 20; frame++) {
			// Set 20 ms back before each frame, so every frame sees about 20 ms whatever the real
			// time.
			Director.lastUpdateTime = System.currentTimeMillis() - 20;
			director.mainLoop();
			waited = waited < 0 ? 0 : waited + Director.smoothedDelta;
			// The invoke must fire on the very frame where the total reaches 100, neither sooner
			// nor later.
			assertEquals(waited >= 100, invoked);
			if (invoked) {
				afterInvoke = afterInvoke < 0 ? 0 : afterInvoke + Director.smoothedDelta;
			}
			// Likewise, the callback must come on the frame that brings 60 ms after the invoke.
			assertEquals(afterInvoke >= 60, callbackArgument != null);
		}
		assertTrue(invoked);
		assertSame(argument, callbackArgument);
		assertSame(node, callbackTarget);
		// A finished sequence leaves no action on the node.
		assertEquals(0, node.getActionCount());
	}
}
