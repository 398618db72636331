/*
 * Runs a J2ME game canvas that drives the Director and probes device abilities. run loops while
 * the Director's run state is not 2. In state 0 it keeps requesting repaints, and each paint
 * resizes the Director and runs one main-loop pass; in state 1 it suspends sound and the current
 * scene until the state changes. Canvas callbacks forward keys to KeyManager and pointer input to
 * TouchDispatcher, while visibility changes pause or resume the Director. Static state holds the
 * single instance, the MIDlet, the settings bit mask and cached probe results. getInstance must
 * run before the constructor, since the constructor reads the MIDlet it stores.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public final class AppUtil extends GameCanvas implements Runnable {
	public static boolean androidJ2me = false;
	public static String statusText = "";
	public static String version = "";
	public static int touchId = -1;
	/**
	 * Colour used for clearing; run draws it into a small image and reads it back into
	 * sampleColor, which then holds the value the device actually stored.
	 */
	public static int clearColor = 0xffff00ff;
	public static int sampleColor = 0xffff00ff;
	// settings
	public static long settings = 0;
	public static final long SETTING_NO_SPLASH = 1 << 0;
	public static final long SETTING_NO_DRAW_REGION = 1 << 4;
	public static final long SETTING_FORCE_PORTRAIT = 1 << 7;
	public static final long SETTING_FORCE_LANDSCAPE = 1 << 8;
	public static boolean pointerEvents = false;
	public static int screenWidth = -1;
	public static int screenHeight = -1;
	public static boolean drawDone = false;
	public static boolean paused = false;
	public static String language = "en";
	public static int baseHeight = 0;
	public static boolean bufferedDrawing = true;
	public static boolean debug = false;
	// a device without sound: the start skips the Sound On / Sound Off menu
	public static boolean noSound = false;
	public static String resourcePath = "";
	public static boolean fullscreen = true; // the canvas always sets full screen mode
	static AppUtil instance = null;
	private static MIDlet midlet = null;
	static Thread gameThread = null;
	static int orientation = -1;
	private static final Random random = new Random(System.currentTimeMillis());
	/**
	 * The three glyph-support caches use -1 for not yet probed, 0 for unsupported and 1 for
	 * supported; each is probed at most once.
	 */
	private static int arabicFormSupport = -1;
	private static int arabicTextSupport = -1;
	private static int bengaliSupport = -1;
	static boolean active = true;
	private static boolean clipEnabled = false;
	/**
	 * Both rectangles are changed field by field and never replaced. clip holds the last rectangle
	 * passed to applyClip, and savedClip holds the copy taken by saveClip.
	 */
	private static final Rect savedClip = Rect.of(0, 0, screenWidth, screenHeight);
	private static final Rect clip = Rect.of(0, 0, screenWidth, screenHeight);
	private static boolean loaded = false;
	private static boolean ready = false;
	private static boolean started = false;
	private static boolean stopped = false;

	private AppUtil() {
		super(false);
		// The canvas is created with key events not suppressed (super(false)), so keyPressed and
		// keyReleased below receive key input.
		setFullScreenMode(true);
		final String message = "cocos2d 0.5.4b loading...";
		// check version app property
		version = midlet.getAppProperty("MIDlet-Version");
		// A missing or empty MIDlet-Version property falls back to "1.0".
		if (version == null || version.length() == 0) {
			version = "1.0";
		}
		// phone or android j2me?
		androidJ2me = (midlet.getAppProperty("AndroidJ2ME-Version") != null && midlet.getAppProperty("AndroidJ2ME-Version").length() > 0);
		// test language
		if (androidJ2me) {
			// Under AndroidJ2ME the language comes from the application property; otherwise it
			// comes from the platform locale.
			language = midlet.getAppProperty("AndroidJ2ME-Language");
		} else {
			{
				language = System.getProperty("microedition.locale");
			}
		}
		// pointer events
		pointerEvents = hasPointerEvents();
		// test key codes
		try {
			if ("A".equals(instance.getKeyName(65))) {
				// standard keycodes
			} else if ("a".equals(instance.getKeyName(65))) {
				// keycodes = chars
			}
		} catch (Exception e) {
			// something bad happened
		}
		// resize
		Director.getInstance().resize(null, getWidth(), getHeight());
	}

	@Override
	public final void run() {
		// run state 2 ends the application
		while (Director.getInstance().runState != 2) {
			// Marks the start of a pass before the timing test and the colour probe, which can
			// take time.
			Director.lastUpdateTime = System.currentTimeMillis();
			if (!androidJ2me) {
				// fix drawRegion non working or very slow
				{
					// Times 100 mirrored 64x64 drawRegion calls. If more than 800 ms pass while
					// the flag is still clear, SETTING_NO_DRAW_REGION is set and the loop stops
					// early. Once the flag is set, later passes keep drawing but no longer break
					// or set it again.
					Graphics g = instance.getGraphics();
					Image img = Image.createImage(64, 64);
					Graphics imgGraphics = img.getGraphics();
					imgGraphics.setColor(0xffffffff);
					imgGraphics.fillRect(0, 0, 64, 64);
					imgGraphics.setColor(0xff000000);
					imgGraphics.drawString("........", 0, 0, Graphics.TOP | Graphics.LEFT);
					long start = System.currentTimeMillis();
					for (int count = 100; count-- != 0;) {
						g.drawRegion(img, 0, 0, 64, 64, Sprite.TRANS_MIRROR, 0, 0, 0);
						if (System.currentTimeMillis() - start > 800 && (settings & SETTING_NO_DRAW_REGION) == 0) {
							// enabling fix in settings
							settings |= SETTING_NO_DRAW_REGION;
							final String message = "Detected a slow/buggy drawRegion device, enabling SETTING_NO_DRAW_REGION";
							break;
						}
					}
					// Covers the 64x64 corner that the test drew into on screen.
					g.setColor(0xffffffff);
					g.fillRect(0, 0, 64, 64);
				}
			}
			{
				// Fills a 2x2 image with clearColor and reads the top-left pixel back, so
				// sampleColor holds clearColor as the device represents it.
				int pixels[] = new int[4];
				final Image image = Image.createImage(2, 2);
				final Graphics g = image.getGraphics();
				g.setColor(clearColor);
				g.fillRect(0, 0, 2, 2);
				image.getRGB(pixels, 0, 2, 0, 0, 2, 2);
				sampleColor = pixels[0];
			}
			// run state 0: running
			while (Director.getInstance().runState == 0) {
				// request repaint and wait
				repaint();
				Thread.yield();
			}
			// run state 1: paused
			if (Director.getInstance().runState == 1) {
				// State 1: sound is suspended and the current scene paused, then the thread polls
				// every 200 ms until the state changes.
				SoundManager.getInstance().suspend();
				Director.getInstance().currentScene.pause(true);
				final Scene currentScene = Director.getInstance().currentScene;
				// wait for resume
				while (Director.getInstance().runState == 1) {
					try {
						Thread.sleep(200);
					} catch (final InterruptedException e) {
					}
				}
				// Restamps the time after the wait, so the time spent paused is not carried into
				// the next pass. Sound and the scene are then resumed.
				Director.lastUpdateTime = System.currentTimeMillis();
				SoundManager.getInstance().resume();
				Director.getInstance().currentScene.resume(true);
				final Scene currentScene2 = Director.getInstance().currentScene;
			}
		}
		// cleanup
		midlet.notifyDestroyed();
	}

	@Override
	public final void paint(final Graphics g) {
		// resize
		Director.getInstance().resize(g, getWidth(), getHeight());
		// run main loop
		Director.getInstance().mainLoop();
	}

	/**
	 * Only the first call stores the MIDlet and builds the canvas; later calls return the existing
	 * instance and ignore their arguments. settings becomes 36, which is 32 plus 4, so bits 5 and
	 * 2 are set. SETTING_NO_DRAW_REGION is bit 4 (16), so the conflict check finds it clear.
	 */
	public static final AppUtil getInstance(final MIDlet midlet, final int options) {
		if (instance == null) {
			AppUtil.midlet = midlet;
			// setSettings
			AppUtil.settings = 36L;
			// warn about conflicting settings
			if ((AppUtil.settings & AppUtil.SETTING_NO_DRAW_REGION) != 0) {
				if ((AppUtil.settings & AppUtil.SETTING_FORCE_PORTRAIT) != 0 || (AppUtil.settings & AppUtil.SETTING_FORCE_LANDSCAPE) != 0) {
					final String message = "cocos2d: Warning, SETTING_NO_DRAW_REGION is enabled along with a setting to force the screen orientation.";
				}
			}
			instance = new AppUtil();
		} else {
			final String message = "cocos2d.init() should be called only once";
		}
		return instance;
	}

	/**
	 * When a clip was saved, the saved rectangle is restored first and the new one intersected
	 * with it, so a nested clip never extends past it. Without a saved clip, the rectangle
	 * replaces any clip. clip records the requested rectangle, not the intersection.
	 */
	public static void applyClip(Graphics g, int x, int y, int width, int height) {
		if (clipEnabled) {
			g.setClip(savedClip.position.x, savedClip.position.y, savedClip.size.width, savedClip.size.height);
			g.clipRect(x, y, width, height);
		} else {
			g.setClip(x, y, width, height);
		}
		clip.position.x = x;
		clip.position.y = y;
		clip.size.width = width;
		clip.size.height = height;
	}

	/**
	 * Copies the last applied rectangle so that later applyClip calls are bounded by it, until
	 * disableClip is called.
	 */
	public static void saveClip() {
		savedClip.position.x = clip.position.x;
		savedClip.position.y = clip.position.y;
		savedClip.size.width = clip.size.width;
		savedClip.size.height = clip.size.height;
		clipEnabled = true;
	}

	public static void disableClip() {
		clipEnabled = false;
	}

	public static final boolean supportsBengali() {
		// With SETTING_NO_SPLASH the probe is skipped and support is assumed. Otherwise two
		// different Bengali characters are drawn in black on white at the width of the second one.
		// Identical pixels, such as two identical placeholder glyphs, mean unsupported, and any
		// exception also counts as unsupported.
		if (bengaliSupport == -1) {
			if ((settings & AppUtil.SETTING_NO_SPLASH) != 0) {
				bengaliSupport = 1;
			} else {
				try {
					final char[] bengaliCharacters = { 0x9ac, 0x9b2 };
					final Font font = Font.getDefaultFont();
					final int charWidth = font.charWidth(bengaliCharacters[1]);
					final int charHeight = font.getHeight();
					final Image img1 = Image.createImage(charWidth, charHeight);
					final Image img2 = Image.createImage(charWidth, charHeight);
					final Graphics g1 = img1.getGraphics();
					final Graphics g2 = img2.getGraphics();
					g1.setColor(0xffffffff);
					g2.setColor(0xffffffff);
					g1.fillRect(0, 0, charWidth, charHeight);
					g2.fillRect(0, 0, charWidth, charHeight);
					g1.setColor(0xff000000);
					g2.setColor(0xff000000);
					g1.setFont(font);
					g2.setFont(font);
					g1.drawChar(bengaliCharacters[0], 0, 0, 0);
					g2.drawChar(bengaliCharacters[1], 0, 0, 0);
					final int[] p1 = new int[charWidth * charHeight];
					final int[] p2 = new int[charWidth * charHeight];
					img1.getRGB(p1, 0, charWidth, 0, 0, charWidth, charHeight);
					img2.getRGB(p2, 0, charWidth, 0, 0, charWidth, charHeight);
					bengaliSupport = samePixels(p1, p2) ? 0 : 1;
				} catch (final Exception ex) {
					bengaliSupport = 0;
				}
			}
		}
		return bengaliSupport != 0 ? true : false;
	}

	public static final boolean supportsArabicText() {
		if (arabicTextSupport == -1) {
			if ((settings & AppUtil.SETTING_NO_SPLASH) != 0) {
				arabicTextSupport = 1;
			} else {
				try {
					// Renders an Arabic phrase ending in "!!!" and the plain "!!!" into images
					// half the width of "!!!", then compares them. Here equal pixels set support
					// to 1, the reverse of the Bengali and Arabic forms probes.
					final String arabicCompare = "\u0627\u0644\u0645\u0633\u062d \u0627\u0644\u0636\u0648\u0626\u064a!!!";
					final String english = "!!!";
					final Font font = Font.getDefaultFont();
					final int charWidth = font.stringWidth(english) / 2;
					final int charHeight = font.getHeight();
					final Image img1 = Image.createImage(charWidth, charHeight);
					final Image img2 = Image.createImage(charWidth, charHeight);
					final Graphics g1 = img1.getGraphics();
					final Graphics g2 = img2.getGraphics();
					g1.setColor(0xffffffff);
					g2.setColor(0xffffffff);
					g1.fillRect(0, 0, charWidth, charHeight);
					g2.fillRect(0, 0, charWidth, charHeight);
					g1.setColor(0xff000000);
					g2.setColor(0xff000000);
					g1.setFont(font);
					g2.setFont(font);
					g1.drawString(arabicCompare, 0, 0, 0);
					g2.drawString(english, 0, 0, 0);
					final int[] p1 = new int[charWidth * charHeight];
					final int[] p2 = new int[charWidth * charHeight];
					img1.getRGB(p1, 0, charWidth, 0, 0, charWidth, charHeight);
					img2.getRGB(p2, 0, charWidth, 0, 0, charWidth, charHeight);
					arabicTextSupport = samePixels(p1, p2) ? 1 : 0;
				} catch (final Exception ex) {
					arabicTextSupport = 0;
				}
			}
		}
		return arabicTextSupport != 0 ? true : false;
	}

	/**
	 * Returns true at the first character in the Arabic, Arabic Supplement, Arabic Presentation
	 * Forms-A or Presentation Forms-B blocks. text must be non-null, and an empty string gives
	 * false.
	 */
	public static boolean containsArabic(final String text) {
		for (char ch : text.toCharArray()) {
			if (ch >= 0x0600 && ch <= 0x06FF) {
				return true;
			} else if (ch >= 0x0750 && ch <= 0x077F) {
				return true;
			} else if (ch >= 0xFB50 && ch <= 0xFDFF) {
				return true;
			} else if (ch >= 0xFE70 && ch <= 0xFEFF) {
				return true;
			}
		}
		return false;
	}

	public static final boolean supportsArabicForms() {
		if (arabicFormSupport == -1) {
			if ((settings & AppUtil.SETTING_NO_SPLASH) != 0) {
				arabicFormSupport = 1;
			} else {
				try {
					// Draws two different Arabic presentation-form characters, each cropped to
					// half the width of the second. Matching pixels mean the font cannot tell the
					// forms apart, so support is 0.
					final char[] arabicCharacters = { 0xfe91, 0xfeea };
					final Font font = Font.getDefaultFont();
					final int charWidth = font.charWidth(arabicCharacters[1]) / 2;
					final int charHeight = font.getHeight();
					final Image img1 = Image.createImage(charWidth, charHeight);
					final Image img2 = Image.createImage(charWidth, charHeight);
					final Graphics g1 = img1.getGraphics();
					final Graphics g2 = img2.getGraphics();
					g1.setColor(0xffffffff);
					g2.setColor(0xffffffff);
					g1.fillRect(0, 0, charWidth, charHeight);
					g2.fillRect(0, 0, charWidth, charHeight);
					g1.setColor(0xff000000);
					g2.setColor(0xff000000);
					g1.setFont(font);
					g2.setFont(font);
					g1.drawChar(arabicCharacters[0], 0, 0, 0);
					g2.drawChar(arabicCharacters[1], 0, 0, 0);
					final int[] p1 = new int[charWidth * charHeight];
					final int[] p2 = new int[charWidth * charHeight];
					img1.getRGB(p1, 0, charWidth, 0, 0, charWidth, charHeight);
					img2.getRGB(p2, 0, charWidth, 0, 0, charWidth, charHeight);
					arabicFormSupport = samePixels(p1, p2) ? 0 : 1;
				} catch (final Exception ex) {
					arabicFormSupport = 0;
				}
			}
		}
		return arabicFormSupport != 0 ? true : false;
	}

	/**
	 * Arrays of different lengths are never equal. Otherwise elements are compared from the last
	 * index down, stopping at the first difference.
	 */
	private static boolean samePixels(final int[] a1, final int[] a2) {
		if (a1.length == a2.length) {
			for (int index = a1.length; index-- != 0;) {
				if (a1[index] != a2[index]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	protected final void sizeChanged(final int w, final int h) {
	}

	@Override
	public final void hideNotify() {
		// Only a running Director is paused and only a paused one resumed, so a state-2 Director
		// is left alone.
		if (Director.getInstance().runState == 0) {
			Director.getInstance().pause();
		}
	}

	@Override
	public final void showNotify() {
		if (Director.getInstance().runState == 1) {
			Director.getInstance().resume();
		}
	}

	@Override
	public final void keyPressed(final int keyCode) {
		// Event kind 1 marks a press and 2 a release.
		KeyManager.getInstance().postKeyEvent(keyCode, 1);
	}

	@Override
	public final void keyReleased(final int keyCode) {
		KeyManager.getInstance().postKeyEvent(keyCode, 2);
	}

	@Override
	public final void pointerPressed(final int x, final int y) {
		// Touch kinds are 1 for press, 2 for drag and 3 for release, each wrapping the pointer
		// coordinates in a touch point.
		TouchDispatcher.getInstance().enqueueTouch(TouchDispatcher.obtainTouchPoint(x, y), 1, 0);
	}

	@Override
	public final void pointerReleased(final int x, final int y) {
		TouchDispatcher.getInstance().enqueueTouch(TouchDispatcher.obtainTouchPoint(x, y), 3, 0);
	}

	@Override
	public final void pointerDragged(final int x, final int y) {
		TouchDispatcher.getInstance().enqueueTouch(TouchDispatcher.obtainTouchPoint(x, y), 2, 0);
	}

	/**
	 * Any Exception or Error from Director.end is swallowed, so the run state still becomes 2. The
	 * run loop then exits and calls notifyDestroyed itself.
	 */
	public static final void exitApp() {
		final String message = "Exiting the application...";
		try {
			Director.getInstance().end();
		} catch (final Exception ex) {
		} catch (final Error ex1) {
		}
		Director.getInstance().runState = 2;
	}

	/**
	 * Unlike exitApp, this tears down directly: it stops sounds and music, ends the Director,
	 * clears the display and notifies the MIDlet, all on the calling thread.
	 */
	public static void shutdown() {
		// stop all sounds
		SoundManager.getInstance().stopAll();
		SoundManager.getInstance().stopMusic();
		// clean up
		Director.getInstance().end();
		// set current null ("shutdown" for J2ME applications)
		Display.getDisplay(midlet).setCurrent(null);
		// notify destroyed
		midlet.notifyDestroyed();
	}

	public static final void logMessage(final String message) {
	}

	/**
	 * Fills the framed area black; callers draw the frame line over its edge.
	 */
	public static void drawBorder(final Graphics g, final int x, final int y, final int width, final int height) {
		g.setColor(0);
		g.fillRect(x, y, width, height);
	}

	/**
	 * Each match is cut out and the search resumes after it, so replace("a.b.c", ".", "-") gives
	 * "a-b-c". Text without a match is returned unchanged.
	 */
	public static final String replace(final String source, final String os, final String ns) {
		final StringBuffer dest = new StringBuffer(source.length());
		int lastIndex = 0, index = os.length();
		String s = source;
		while ((lastIndex = s.indexOf(os)) != -1) {
			dest.append(s.substring(0, lastIndex)).append(ns);
			s = s.substring(lastIndex + index);
		}
		dest.append(s);
		return dest.toString();
	}

	/**
	 * Clears v first so it can be reused. Every separator yields one piece and the remainder is
	 * always added, so splitInto("a,,b", ",", v) fills v with "a", "", "b" and a string without
	 * the separator gives one element.
	 */
	public static final void splitInto(final String a, final String b, final Vector v) {
		v.removeAllElements();
		String c = a;
		int index = c.indexOf(b);
		final int offset = b.length();
		while (index >= 0) {
			v.addElement(c.substring(0, index));
			c = c.substring(index + offset);
			index = c.indexOf(b);
		}
		v.addElement(c);
	}

	/**
	 * Same splitting as splitInto but into a new array. For example, split("x;y;", ";") gives "x",
	 * "y", "".
	 */
	public static final String[] split(final String a, final String b) {
		final Vector v = new Vector();
		String c = a;
		int index = c.indexOf(b);
		final int offset = b.length();
		while (index >= 0) {
			v.addElement(c.substring(0, index));
			c = c.substring(index + offset);
			index = c.indexOf(b);
		}
		v.addElement(c);
		final String[] out = new String[v.size()];
		v.copyInto(out);
		return out;
	}

	/**
	 * Returns a value from min to max inclusive. For min 3 and max 5 the modulus is 3, giving 3, 4
	 * or 5. If max is exactly min - 1, the modulus is zero and an ArithmeticException is thrown.
	 */
	public static final int randomInt(final int min, final int max) {
		return min + (Math.abs(random.nextInt() + 1) % (max + 1 - min));
	}
}
