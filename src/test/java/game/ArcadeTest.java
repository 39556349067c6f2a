/*
 * Drives the ARCADE mode end to end on one MIDlet that both tests share. Each test resets the main
 * menu with setMode(0), picks Start Game and then ARCADE through Emulator.choose, and waits for
 * Play.boardState to report 2 before it touches the board. Play.lineBelow and Play.setTimer then
 * arrange the board and the clock, so that one swap scores and the game ends when the test wants
 * it to.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import norsarix.GameController;
import norsarix.Play;

/** ARCADE, the time mode, through GameMIDlet in MicroEmulator. */
public class ArcadeTest {

	/**
	 * These are set once in start and shared by both tests, so each test must begin from a menu
	 * that setMode(0) can reset.
	 */
	static GameMIDlet midlet;
	static GameScreen screen;
	static GameController game;

	@BeforeClass
	public static void start() throws Exception {
		midlet = Emulator.startAtMenu();
		screen = midlet.mainScreen;
		game = screen.controller;
	}

	/** From the main menu: Start Game, ARCADE, until the tiles are in play. */
	private static void startArcade() throws Exception {
		// Forces the main menu wherever the previous test left the screen, so row 0 is Start Game.
		screen.menu.setMode(0);
		Emulator.choose(screen, 0);
		assertArrayEquals(new String[] { "ARCADE", "BUILD" }, screen.resources.menuItems);
		Emulator.choose(screen, 0);
		// The screen must be in state 3 right after the choice, but the tiles may still be
		// appearing, hence the wait.
		assertEquals(3, screen.state);
		Emulator.waitFor("the tiles", new Emulator.Condition() {
			public boolean holds() {
				return Play.boardState(game) == 2;
			}
		});
	}

	@Test
	public void arcadeFromTheMenuThroughALineToTheLevelResult() throws Exception {
		startArcade();
		assertEquals(0, game.mode);
		assertEquals(1, game.level);
		assertEquals(0, game.score);
		Play.lineBelow(game);
		// LEFT and the up arrow move the sprite onto column 2, row 2, and FIRE takes the tile
		// there. The swap down then turns it into a line.
		Emulator.press(screen, Emulator.LEFT);
		Emulator.press(screen, -1); // the up arrow
		Emulator.press(screen, Emulator.FIRE);
		assertArrayEquals(new int[] { 2, 2, 1 }, Play.player(game));
		Emulator.press(screen, Emulator.DOWN);
		Emulator.waitFor("the line's score", new Emulator.Condition() {
			public boolean holds() {
				return game.score > 0;
			}
		});
		// A three-tile line is worth 60, which is 20 per tile, the same figure GameControllerTest
		// finds.
		assertEquals(60, game.score);
		// A timer of 1 runs out on the next tick and ends the game. State 11 is the screen shown
		// for that result.
		Play.setTimer(game, 1);
		Emulator.waitForState(screen, 11);
		assertEquals(0, game.animationFrames + 2);
		// new tiles may make more lines before the time runs out, so the score is 60 or more
		assertTrue(game.score >= 60);
		// FIRE leaves the result screen for menu mode 7, which ScoreSubmitTest treats as the
		// submit prompt.
		Emulator.press(screen, Emulator.FIRE);
		assertEquals(1, screen.state);
		assertEquals(7, screen.menu.mode);
	}

	@Test
	public void pauseHoldsTheTimerAndThePauseMenuOffersItsRows() throws Exception {
		startArcade();
		// POUND is pressed twice: the first press pauses and the second resumes.
		Emulator.press(screen, Emulator.POUND);
		assertTrue(screen.paused);
		int timer = Play.timer(game);
		// One and a half seconds spans several ticks, so an unchanged timer shows that pausing
		// stops it.
		Thread.sleep(1500);
		assertEquals(timer, Play.timer(game));
		Emulator.press(screen, Emulator.POUND);
		assertFalse(screen.paused);
		// Seeing the timer go down proves that it runs again after the resume.
		Emulator.waitFor("the timer to run", new Emulator.Condition() {
			public boolean holds() {
				return Play.timer(game) < 190;
			}
		});

		// STAR during play opens the pause menu, mode 99. Continue, row 0, returns to play with
		// the pause cleared.
		Emulator.press(screen, Emulator.STAR);
		assertEquals(1, screen.state);
		assertEquals(99, screen.menu.mode);
		assertArrayEquals(new String[] { "Continue", "New Game", "Main Menu", "Exit" }, screen.resources.menuItems);
		Emulator.choose(screen, 0);
		assertEquals(3, screen.state);
		assertFalse(screen.paused);

		// Level and score are raised first, so the wait below can only pass once New Game has
		// reset them.
		game.level = 3;
		game.score = 500;
		Emulator.press(screen, Emulator.STAR);
		Emulator.choose(screen, 1);
		Emulator.waitFor("a new game", new Emulator.Condition() {
			public boolean holds() {
				return game.level == 1 && game.score == 0;
			}
		});
		assertEquals(3, screen.state);

		// Main Menu, row 2, leaves the game for menu mode 0.
		Emulator.press(screen, Emulator.STAR);
		Emulator.choose(screen, 2);
		assertEquals(1, screen.state);
		assertEquals(0, screen.menu.mode);
	}
}
