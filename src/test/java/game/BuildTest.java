package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import norsarix.GameController;
import norsarix.Play;

/** BUILD, the build mode and its casino room, through GameMIDlet in MicroEmulator. */
public class BuildTest {

	@Test
	public void buildFromTheMenuThroughAFullGaugeAPurchaseAndTheNextLevel() throws Exception {
		GameMIDlet midlet = Emulator.startAtMenu();
		final GameScreen screen = midlet.mainScreen;
		final GameController game = screen.controller;
		Emulator.choose(screen, 0);
		Emulator.choose(screen, 1);
		assertEquals(3, screen.state);
		assertEquals(1, game.mode);
		assertEquals(1, game.roomState);
		assertEquals("You begin with a bare", screen.resources.itemDescription[0]);
		Emulator.press(screen, Emulator.STAR);
		assertEquals(-1, game.roomState);
		Emulator.waitFor("the tiles", new Emulator.Condition() {
			public boolean holds() {
				return Play.boardState(game) == 2;
			}
		});

		Play.setGauge(game, 490);
		Play.lineBelow(game);
		Emulator.press(screen, Emulator.LEFT);
		Emulator.press(screen, Emulator.UP);
		Emulator.press(screen, Emulator.FIRE);
		Emulator.press(screen, Emulator.DOWN);
		Emulator.waitFor("the room's shop", new Emulator.Condition() {
			public boolean holds() {
				return game.roomState == -2;
			}
		});
		assertEquals("Use 4&6 to browse ", screen.resources.itemDescription[0]);

		game.score = 2000;
		Emulator.press(screen, Emulator.RIGHT);
		assertEquals("Buy Now", screen.resources.itemDescription[7]);
		Emulator.press(screen, Emulator.FIRE);
		assertEquals(-22, game.roomState);
		Emulator.waitFor("the room tour", new Emulator.Condition() {
			public boolean holds() {
				return game.roomState == -2;
			}
		});
		assertEquals(500, game.score);
		assertArrayEquals(new int[] { -1, 1, 1 }, Play.shop(game));

		Emulator.press(screen, Emulator.FIRE);
		assertEquals(2, game.level);
		assertEquals(-1, game.roomState);
		assertEquals(1, Play.boardState(game));
	}
}
