package game;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts GameMIDlet in MicroEmulator's Headless, in this JVM, and drives its canvas. */
final class Emulator {

	// key codes of GameResources.setLayout for N40
	static final int FIRE = 53;
	static final int UP = 50;
	static final int DOWN = 56;
	static final int LEFT = 52;
	static final int RIGHT = 54;
	static final int STAR = 42;
	static final int POUND = 35;

	interface Condition {
		boolean holds() throws Exception;
	}

	private Emulator() {
	}

	static GameMIDlet start() {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "game.GameMIDlet" });
		return (GameMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	/** Starts the MIDlet and goes from its intro image to the main menu. */
	static GameMIDlet startAtMenu() throws Exception {
		GameMIDlet midlet = start();
		waitForState(midlet.mainScreen, 0);
		press(midlet.mainScreen, FIRE);
		return midlet;
	}

	/** Sends the game's HTTP requests to a server on this machine's port. */
	static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	static void waitForState(final GameScreen screen, final int state) throws Exception {
		waitFor("state " + state, new Condition() {
			public boolean holds() {
				return screen.state == state;
			}
		});
	}

	static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Presses and releases key, then lets a few frames pass. */
	static void press(GameScreen screen, int key) throws InterruptedException {
		screen.keyPressed(key);
		screen.keyReleased(key);
		Thread.sleep(150);
	}

	/** The selected row of the menu, a field of GameScreen's anonymous menu. */
	static int selected(GameScreen screen) throws Exception {
		java.lang.reflect.Field f = screen.menu.getClass().getDeclaredField("selected");
		f.setAccessible(true);
		return f.getInt(screen.menu);
	}

	/** Moves the menu's selection down to row and presses fire. */
	static void choose(GameScreen screen, int row) throws Exception {
		while (selected(screen) != row) {
			press(screen, DOWN);
		}
		press(screen, FIRE);
	}
}
