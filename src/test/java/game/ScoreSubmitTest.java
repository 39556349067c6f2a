/*
 * Plays short ARCADE games on one MIDlet whose HTTP requests go to a local ScoreServer. Each game
 * is ended with a chosen score by setting the score and the timer, and then the submit prompt is
 * answered. POUND (No) only updates the local top five, which startApp reads back. STAR (Yes)
 * leads to a country choice (state 10) and then a GameSession form: its submit command sends the
 * score, and its back command sends nothing. The tests share topScores and the server's entries,
 * so each test resets the scores it relies on or compares counts.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import norsarix.Play;
import scoreserver.ScoreServer;

/** Submitting a score after a game, No and Yes, through GameMIDlet in MicroEmulator. */
public class ScoreSubmitTest {

	static ScoreServer server;
	static GameMIDlet midlet;
	static GameScreen screen;

	@BeforeClass
	public static void start() throws Exception {
		server = new ScoreServer(0);
		server.start();
		// The proxy is set before the MIDlet starts, so every request it makes reaches this
		// server.
		Emulator.proxyTo(server.port());
		midlet = Emulator.startAtMenu();
		screen = midlet.mainScreen;
	}

	/**
	 * After the form the display returns to the canvas, and the tests wait for that before reading
	 * the menu.
	 */
	private static void waitForTheCanvas() throws Exception {
		Emulator.waitFor("the canvas", new Emulator.Condition() {
			public boolean holds() {
				return midlet.display.getCurrent() == screen;
			}
		});
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/** Plays an ARCADE game that ends with score, and opens the submit prompt (mode 7). */
	private static void gameEndingWith(int score) throws Exception {
		screen.menu.setMode(0);
		Emulator.choose(screen, 0);
		Emulator.choose(screen, 0);
		// The score is set before the timer runs out, so it becomes the final score. A timer of 1
		// ends the game on the next tick (state 11), and FIRE then opens the prompt.
		screen.controller.score = score;
		Play.setTimer(screen.controller, 1);
		Emulator.waitForState(screen, 11);
		Emulator.press(screen, Emulator.FIRE);
		assertEquals(7, screen.menu.mode);
	}

	@Test
	public void noKeepsTheScoreInTheTopFiveAndSavesIt() throws Exception {
		midlet.topScores = new int[] { 900, 700, 500, 300, 100 };
		midlet.topNames = new String[] { "A", "B", "C", "D", "E" };
		midlet.playerName = "Al";
		gameEndingWith(600);
		Emulator.press(screen, Emulator.POUND);
		assertEquals(1, screen.state);
		assertEquals(0, screen.menu.mode);
		// 600 goes in third, between 700 and 500, pushing 100 and E out. The player's name Al is
		// placed beside it.
		assertArrayEquals(new int[] { 900, 700, 600, 500, 300 }, midlet.topScores);
		assertArrayEquals(new String[] { "A", "B", "Al", "C", "D" }, midlet.topNames);

		// a score below the fifth changes nothing
		gameEndingWith(50);
		Emulator.press(screen, Emulator.POUND);
		assertArrayEquals(new int[] { 900, 700, 600, 500, 300 }, midlet.topScores);

		// the next start reads the saved record back
		midlet.topScores = new int[5];
		midlet.topNames = new String[5];
		midlet.startApp();
		assertArrayEquals(new int[] { 900, 700, 600, 500, 300 }, midlet.topScores);
		assertArrayEquals(new String[] { "A", "B", "Al", "C", "D" }, midlet.topNames);
		assertEquals("Al", midlet.playerName);
		// Answering No never sends anything, so the server has no entries.
		assertEquals(0, server.entries().size());
	}

	@Test
	public void yesSendsTheScoreWithTheChosenCountryAndTheFormsNameAndEmail() throws Exception {
		// Emptying topScores makes 800 the best score, so it must land first with the form's name.
		midlet.topScores = new int[5];
		gameEndingWith(800);
		Emulator.press(screen, Emulator.STAR);
		assertEquals(10, screen.state);
		Emulator.press(screen, Emulator.RIGHT); // letter b
		Emulator.press(screen, Emulator.DOWN); // Bangladesh
		Emulator.press(screen, Emulator.FIRE);
		final GameSession session = screen.session;
		Emulator.waitFor("the form", new Emulator.Condition() {
			public boolean holds() {
				return midlet.display.getCurrent() == session;
			}
		});
		session.nameField.setString("Bo Bo");
		session.emailField.setString("bo@example.com");
		// commandAction is called directly in place of a soft key press. The send is not finished
		// when it returns, hence the wait on the server.
		session.commandAction(session.submitCommand, session);
		waitForTheCanvas();
		assertEquals(0, screen.menu.mode);
		Emulator.waitFor("the server to get the score", new Emulator.Condition() {
			public boolean holds() {
				return server.entries().size() == 1;
			}
		});
		ScoreServer.Entry entry = server.entries().get(0);
		assertEquals("Golden_Nuggets", entry.game);
		assertEquals("Bo Bo", entry.name);
		assertEquals("bo@example.com", entry.email);
		assertEquals("Bangladesh", entry.country);
		assertEquals(800, entry.score);
		assertEquals(800, midlet.topScores[0]);
		assertEquals("Bo Bo", midlet.topNames[0]);
	}

	@Test
	public void backOnTheFormReturnsToTheMenuWithoutSending() throws Exception {
		gameEndingWith(400);
		Emulator.press(screen, Emulator.STAR);
		Emulator.press(screen, Emulator.FIRE);
		GameSession session = screen.session;
		// The count is taken before Back and checked again half a second later, so a late send
		// would show up.
		int sent = server.entries().size();
		session.commandAction(session.backCommand, session);
		waitForTheCanvas();
		assertEquals(0, screen.menu.mode);
		Thread.sleep(500);
		assertEquals(sent, server.entries().size());
	}
}
