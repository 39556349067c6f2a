/*
 * Checks the Global Scorecard screen against three kinds of HTTP backend: a ScoreServer filled
 * with twelve submitted scores, a bare socket that answers slowly with three rows, and a port
 * where nothing listens. Emulator.proxyTo points the game's HTTP requests at whichever one a test
 * uses. openScorecard goes from the main menu to state -4, where screen.loader holds the fetched
 * rows in scores and the scroll position in scrollOffset.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import scoreserver.ScoreServer;

/** The Global Scorecard, fetched from the score server stand-in, through GameMIDlet in MicroEmulator. */
public class GlobalScorecardTest {

	static ScoreServer server;
	static GameMIDlet midlet;
	static GameScreen screen;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back with server.port().
		server = new ScoreServer(0);
		server.start();
		// Twelve scores from 100 to 1200 go in, so the list must keep only the best ten: P12 with
		// 1200 down to P3 with 300.
		for (int i = 1; i <= 12; i++) {
			InputStream in = new URL("http://127.0.0.1:" + server.port() + "/backend/submitscore1.asp?game=Golden_Nuggets&name=P"
					+ i + "&email=p%40x&country=Peru&score=" + (i * 100)).openStream();
			in.close();
		}
		midlet = Emulator.startAtMenu();
		screen = midlet.mainScreen;
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/** Main menu, Global Scorecard, Continue(*), until the list shows. */
	private static void openScorecard() throws Exception {
		screen.menu.setMode(0);
		Emulator.choose(screen, 3);
		// Menu mode 4 is the prompt shown before fetching. STAR continues from it, and POUND backs
		// out, as the last test checks.
		assertEquals(4, screen.menu.mode);
		Emulator.press(screen, Emulator.STAR);
		Emulator.waitForState(screen, -4);
	}

	@Test
	public void showsTheServersBestAndScrollsThroughTen() throws Exception {
		Emulator.proxyTo(server.port());
		openScorecard();
		GlobalScoreScreen list = screen.loader;
		assertEquals("1 P12 1200", list.scores[0]);
		assertEquals("10 P3 300", list.scores[9]);
		assertNull(list.scores[10]);
		// Seven presses down stop at offset 5, so the offset has a limit. Seven presses up bring
		// it back to 0.
		for (int i = 0; i < 7; i++) {
			Emulator.press(screen, Emulator.DOWN);
		}
		assertEquals(5, list.scrollOffset);
		for (int i = 0; i < 7; i++) {
			Emulator.press(screen, Emulator.UP);
		}
		assertEquals(0, list.scrollOffset);
		Emulator.press(screen, Emulator.FIRE);
		assertEquals(1, screen.state);
		assertEquals(0, screen.menu.mode);
	}

	/** A server that answers after 2.5 s, longer than one turn of the loading dots. */
	@Test
	public void aSlowServerIsAskedOnceAndItsShortListScrolls() throws Exception {
		// A bare ServerSocket is used here so that the reply can be delayed and the requests
		// counted.
		final ServerSocket slow = new ServerSocket(0);
		final AtomicInteger requests = new AtomicInteger();
		new Thread() {
			public void run() {
				try {
					while (true) {
						Socket s = slow.accept();
						requests.incrementAndGet();
						// The request is read once, without parsing, and the answer is an HTTP/1.0
						// status line followed by three rows separated by "~~".
						s.getInputStream().read(new byte[4096]);
						Thread.sleep(2500);
						s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n1 A 300~~2 B 200~~3 C 100".getBytes("UTF-8"));
						s.close();
					}
				} catch (Exception closed) {
				}
			}
		}.start();
		Emulator.proxyTo(slow.getLocalPort());
		openScorecard();
		// The socket is closed once the list shows, and the count must still be 1. So the loading
		// screen must not ask again while it waits for the reply.
		slow.close();
		assertEquals(1, requests.get());
		GlobalScoreScreen list = screen.loader;
		assertEquals("3 C 100", list.scores[2]);
		for (int i = 0; i < 5; i++) {
			Emulator.press(screen, Emulator.DOWN);
		}
		// The offset reaches 5 here too, and painting the list at that offset on a 128 by 128
		// image must not throw.
		assertEquals(5, list.scrollOffset);
		list.paint(Image.createImage(128, 128).getGraphics());
		Emulator.press(screen, Emulator.FIRE);
		assertEquals(1, screen.state);
	}

	@Test
	public void withNoServerTheListSaysSoAndFireReturns() throws Exception {
		// Binding a ServerSocket and closing it again gives a port where nothing listens, so the
		// fetch cannot connect.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		Emulator.proxyTo(port);
		openScorecard();
		// scores stays null when the fetch fails, and FIRE still returns to the main menu after a
		// short pause.
		assertNull(screen.loader.scores);
		Thread.sleep(200);
		Emulator.press(screen, Emulator.FIRE);
		assertEquals(1, screen.state);
		assertEquals(0, screen.menu.mode);
	}

	@Test
	public void backOnThePromptReturnsToTheMenu() throws Exception {
		screen.menu.setMode(0);
		Emulator.choose(screen, 3);
		Emulator.press(screen, Emulator.POUND);
		assertEquals(1, screen.state);
		assertEquals(0, screen.menu.mode);
	}
}
