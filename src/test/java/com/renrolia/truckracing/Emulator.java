package com.renrolia.truckracing;

import java.lang.reflect.Field;

import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

import unnamed.AppUtil;
import unnamed.Director;
import unnamed.Scene;

/**
 * Test helper: starts GameMidlet in MicroEmulator's Headless host in this JVM (each test class
 * runs in a JVM of its own) and feeds keys and touches to the running game, as the host would.
 */
final class Emulator {
	interface Condition {
		boolean holds();
	}

	/**
	 * Starts the MIDlet; its classes are the test's own (system class loader), so the host does
	 * not answer microedition.locale for them: it is set here to what the host answers. Paints are
	 * held to one a millisecond, the shortest frame the Director counts, so game time keeps to real
	 * time; unbounded, the game's repaint loop also meets a race in the host's event queue at start
	 * (a NullPointerException in EventDispatcher.put) that ends the game thread.
	 */
	static void start() {
		System.setProperty("microedition.locale", "en");
		EventDispatcher.maxFps = 1000;
		Headless.main(new String[] { "--usesystemclassloader", GameMidlet.class.getName() });
	}

	/** Starts the game and answers its sound menu with Sound Off (key 8, then 5). */
	static MenuScreen startToMainMenu() {
		start();
		// Keys go only once the splash has this child, so they are not spent before the menu takes
		// them.
		waitFor("the sound menu on the splash", 10000, () -> scene() instanceof SplashScreen && scene().getChildByTag(-94) != null);
		key(56);
		key(53);
		waitFor("the main menu", 10000, () -> scene() instanceof MenuScreen);
		return (MenuScreen) scene();
	}

	static AppUtil view() {
		return AppUtil.getInstance(null, 36);
	}

	static Scene scene() {
		return Director.getInstance().currentScene;
	}

	/** Waits up to ms milliseconds for the condition; fails the test when it never holds. */
	static void waitFor(String what, long ms, Condition condition) {
		long end = System.currentTimeMillis() + ms;
		// The condition is checked before each sleep, so the wait can run about 20 ms past the
		// limit.
		while (!holds(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			pause(20);
		}
	}

	/** The game changes scenes on its own thread, so a look may catch it half way. */
	private static boolean holds(Condition condition) {
		try {
			return condition.holds();
		} catch (RuntimeException e) {
			return false;
		}
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt fails the test instead of cutting the wait short without notice.
			throw new AssertionError(e);
		}
	}

	/** A key press and release, a few frames apart. */
	static void key(int keyCode) {
		view().keyPressed(keyCode);
		// Each gap is 100 ms, so the game's loop sees the key down and up on separate frames.
		pause(100);
		view().keyReleased(keyCode);
		pause(100);
	}

	/** A tap at canvas coordinates (y down, as the host reports them). */
	static void tap(int x, int y) {
		view().pointerPressed(x, y);
		pause(100);
		view().pointerReleased(x, y);
		pause(100);
	}

	/** Reads what the screen shows from the game's own fields (the owner's class or a superclass's). */
	static Object field(Object owner, String name) {
		// getDeclaredField sees only a class's own fields, hence the walk upward; the nearest
		// class wins, so a shadowing field hides its superclass's.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				// Needed for the game's private fields.
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// declared higher up
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}
}
