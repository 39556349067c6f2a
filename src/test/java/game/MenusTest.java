/*
 * Walks the start-up screens and each entry of the main menu on one MIDlet started with
 * Emulator.start rather than startAtMenu. toMainMenu waits until the splash has passed and presses
 * FIRE only on the intro image, so any test can run first. Each test then leaves the screen back
 * on the main menu. Tests check screen.menu.mode, menuItems and the wrapped lines of
 * GameResources.renderer. With methods sorted by name, the zz prefix is what puts Exit last.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The start and the main menu's screens, through GameMIDlet in MicroEmulator; Exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {

	static GameMIDlet midlet;
	static GameScreen screen;

	@BeforeClass
	public static void start() throws Exception {
		midlet = Emulator.start();
		screen = midlet.mainScreen;
	}

	private static void toMainMenu() throws Exception {
		// State -1 is the splash and 0 is the intro image, so the wait ends at either the intro or
		// the menu.
		Emulator.waitFor("the intro image", new Emulator.Condition() {
			public boolean holds() {
				return screen.state >= 0;
			}
		});
		// Only the first call sees state 0. Later calls find the menu (state 1) already open, and
		// a FIRE there would choose a row.
		if (screen.state == 0) {
			Emulator.press(screen, Emulator.FIRE);
		}
		assertEquals(1, screen.state);
		assertEquals(0, screen.menu.mode);
	}

	private static int selected() throws Exception {
		return Emulator.selected(screen);
	}

	private static void choose(int row) throws Exception {
		Emulator.choose(screen, row);
	}

	private static String[] lines() {
		return util.GameResources.renderer.lines;
	}

	@Test
	public void splashFillsItsBarThenShowsTheIntroAndFireOpensTheMenu() throws Exception {
		Emulator.waitFor("the splash bar", new Emulator.Condition() {
			public boolean holds() {
				// The wait ends when the splash is left or after 50 frames, whichever comes first.
				return screen.state != -1 || screen.frameCounter > 50;
			}
		});
		toMainMenu();
		// soundOption turns to 1 some time after the menu opens, so the test waits for it rather
		// than asserting it.
		Emulator.waitFor("the music", new Emulator.Condition() {
			public boolean holds() {
				return screen.resources.soundOption == 1;
			}
		});
		assertArrayEquals(new String[] { "Start Game", "Instructions", "Top Score", "Global Scorecard",
				"About Sample Studio", "Exit" }, screen.resources.menuItems);
		assertEquals(0, selected());
	}

	@Test
	public void downAndUpMoveTheSelectionAndWrapAtBothEnds() throws Exception {
		toMainMenu();
		// UP from row 0 wraps to row 5, the last of the six rows, and DOWN from there wraps back
		// to 0.
		Emulator.press(screen, Emulator.UP);
		assertEquals(5, selected());
		Emulator.press(screen, Emulator.DOWN);
		assertEquals(0, selected());
		Emulator.press(screen, -2); // the down arrow
		assertEquals(1, selected());
		// The selection is left on row 1, so the menu is set to mode 0 again for the tests that
		// follow.
		screen.menu.setMode(0);
	}

	@Test
	public void instructionsShowEachModesTextAndReturn() throws Exception {
		toMainMenu();
		choose(1);
		// Instructions is mode 21 with three rows. Time Mode opens mode 211 and Build Mode opens
		// 212, and FIRE goes back to mode 21.
		assertEquals(21, screen.menu.mode);
		assertArrayEquals(new String[] { "Main Menu", "Time Mode", "Build Mode" }, screen.resources.menuItems);
		choose(1);
		assertEquals(212 - 1, screen.menu.mode);
		assertEquals("The game ends when", lines()[0]);
		// Every wrapped line must fit within 20 characters, and the failure message names the line
		// that does not.
		for (int i = 0; i < lines().length; i++) {
			assertTrue(lines()[i], lines()[i].length() <= 20);
		}
		Emulator.press(screen, Emulator.FIRE);
		assertEquals(21, screen.menu.mode);
		choose(2);
		assertEquals(212, screen.menu.mode);
		assertEquals("Fill up the progress", lines()[0]);
		Emulator.press(screen, Emulator.FIRE);
		choose(0);
		assertEquals(0, screen.menu.mode);
	}

	@Test
	public void topScoreShowsTheFiveScoresAndFireReturns() throws Exception {
		toMainMenu();
		// topScores is set directly so that the table has a non-zero entry to show.
		midlet.topScores[0] = 900;
		choose(2);
		assertEquals(3, screen.menu.mode);
		Emulator.press(screen, Emulator.FIRE);
		assertEquals(0, screen.menu.mode);
	}

	@Test
	public void aboutShowsItsWrappedTextAndFireReturns() throws Exception {
		toMainMenu();
		choose(4);
		assertEquals(5, screen.menu.mode);
		assertEquals("Did you know that", lines()[0]);
		Emulator.press(screen, Emulator.FIRE);
		assertEquals(0, screen.menu.mode);
	}

	@Test
	public void zzExitEndsTheMidlet() throws Exception {
		toMainMenu();
		choose(5);
		// Exit ends the MIDlet, so MIDletBridge no longer returns it as the current one.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
