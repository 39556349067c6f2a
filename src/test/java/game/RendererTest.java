/*
 * Checks Renderer.setText on its own, with no emulator. Text is split at spaces into lines no
 * wider than the given width and kept in lines. A word longer than the width is cut at the width.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Renderer's wrapping of the menus' texts. */
public class RendererTest {

	@Test
	public void wrapsAtSpacesIntoLinesOfAtMostTheWidth() {
		Renderer renderer = new Renderer(128, 128);
		// The double space before "the" is dropped: "experience  the" comes out as "experience
		// the".
		renderer.setText("Did you know that Fugu is a fatal delicacy? Now experience  the same", 18);
		assertArrayEquals(new String[] { "Did you know that", "Fugu is a fatal", "delicacy? Now",
				"experience the", "same" }, renderer.lines);
	}

	@Test
	public void cutsAWordLongerThanALineAndKeepsAWordThatFitsExactly() {
		Renderer renderer = new Renderer(128, 128);
		renderer.setText("@www.gamestudio.example. ok abcde", 10);
		assertArrayEquals(new String[] { "@www.games", "tudio.exam", "ple. ok", "abcde" }, renderer.lines);
		// Words exactly as wide as the line, 5 at width 5, stay whole, one per line.
		renderer.setText("abcde fghij", 5);
		assertEquals(2, renderer.lines.length);
	}
}
