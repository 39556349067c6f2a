/*
 * Drives the BUILD mode through the emulator on one MIDlet shared by both tests. startBuild picks
 * BUILD, waits for the opening page and closes it with STAR before the tiles come in.
 * swapIntoALine then uses the board from Play.lineBelow to score exactly one line. One test fills
 * the gauge, buys the first shop item and moves on to level 2. The other restarts from the pause
 * menu and expects the opening page again.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import norsarix.GameController;
import norsarix.Play;

/** BUILD, the build mode and its casino room, through GameMIDlet in MicroEmulator. */
public class BuildTest {

	static GameMIDlet midlet;
	static GameScreen screen;
	static GameController game;

	@BeforeClass
	public static void start() throws Exception {
		midlet = Emulator.startAtMenu();
		screen = midlet.mainScreen;
		game = screen.controller;
	}

	/** Waits for BUILD's opening page; the game is at level 1 with no score. */
	private static void waitForOpeningPage() throws Exception {
		Emulator.waitFor("the opening page", new Emulator.Condition() {
			public boolean holds() {
				// The page counts as reached only when restartRequested is back to 0 and roomState
				// is 1, the opening page's state.
				return game.restartRequested == 0 && game.roomState == 1;
			}
		});
		assertEquals(3, screen.state);
		assertEquals("You begin with a bare", screen.resources.itemDescription[0]);
		assertEquals(1, game.level);
		assertEquals(0, game.score);
	}

	/** From the main menu: Start Game, BUILD, its opening page, until the tiles are in play. */
	private static void startBuild() throws Exception {
		screen.menu.setMode(0);
		Emulator.choose(screen, 0);
		Emulator.choose(screen, 1);
		assertEquals(1, game.mode);
		waitForOpeningPage();
		// STAR closes the opening page at once. roomState -1 is the state kept while the board is
		// in play.
		Emulator.press(screen, Emulator.STAR);
		assertEquals(-1, game.roomState);
		Emulator.waitFor("the tiles", new Emulator.Condition() {
			public boolean holds() {
				return Play.boardState(game) == 2;
			}
		});
	}

	/** On Play.lineBelow's board: takes the tile at column 2, row 2 and swaps it down. */
	private static void swapIntoALine() throws Exception {
		Play.lineBelow(game);
		Emulator.press(screen, Emulator.LEFT);
		Emulator.press(screen, Emulator.UP);
		Emulator.press(screen, Emulator.FIRE);
		Emulator.press(screen, Emulator.DOWN);
	}

	@Test
	public void buildFromTheMenuThroughAFullGaugeAPurchaseAndTheNextLevel() throws Exception {
		startBuild();
		// At 490 the gauge is close enough to full that one line fills it and opens the shop.
		// GameControllerTest shows that a line adds 30.
		Play.setGauge(game, 490);
		swapIntoALine();
		Emulator.waitFor("the room's shop", new Emulator.Condition() {
			public boolean holds() {
				return game.roomState == -2;
			}
		});
		assertEquals("Use 4&6 to browse ", screen.resources.itemDescription[0]);

		// 2000 points is enough for the first item. The purchase leaves 500, so it costs 1500.
		game.score = 2000;
		Emulator.press(screen, Emulator.RIGHT);
		assertEquals("Buy Now", screen.resources.itemDescription[7]);
		Emulator.press(screen, Emulator.FIRE);
		// roomState -22 is the room tour after a purchase. The wait ends when the tour is over and
		// the shop's state -2 returns.
		assertEquals(-22, game.roomState);
		Emulator.waitFor("the room tour", new Emulator.Condition() {
			public boolean holds() {
				return game.roomState == -2;
			}
		});
		assertEquals(500, game.score);
		assertArrayEquals(new int[] { -1, 1, 1 }, Play.shop(game));

		// FIRE on the browse page starts level 2, with the tiles appearing again (boardState 1).
		Emulator.press(screen, Emulator.FIRE);
		assertEquals(2, game.level);
		assertEquals(-1, game.roomState);
		assertEquals(1, Play.boardState(game));
	}

	@Test
	public void newGameFromThePauseMenuAfterAMoveStartsOverOnTheOpeningPage() throws Exception {
		startBuild();
		swapIntoALine();
		Emulator.waitFor("the move's score", new Emulator.Condition() {
			public boolean holds() {
				return game.score > 0;
			}
		});
		// STAR opens the pause menu, and row 1 is New Game.
		Emulator.press(screen, Emulator.STAR);
		Emulator.choose(screen, 1);
		// A restarted BUILD game opens on its opening page at level 1 with no score, even though
		// the move had scored.
		waitForOpeningPage();
	}
}
