package Font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** BitmapFont's loading of /t/text_N60.fnt and its drawing. */
public class BitmapFontTest {

	static final int[][] COLORS = { { 0xffffff, 0xfffffe }, { 0xddc12e, 0xddc12f } };

	/** Records each pixel drawn as {x, y, colour}. */
	static final class Pixels extends Graphics {
		final List<int[]> drawn = new ArrayList<int[]>();
		int color;

		public void setColor(int rgb) {
			color = rgb;
		}

		public void fillRect(int x, int y, int w, int h) {
			drawn.add(new int[] { x, y, color });
		}
	}

	@Test
	public void drawsTheGlyphsPixelsInTheChosenColourSet() throws IOException {
		BitmapFont font = BitmapFont.load("/t/text_N60.fnt", COLORS);
		Pixels g = new Pixels();
		font.setColorIndex(1);
		font.drawString(g, "I", 10, 20, Graphics.TOP | Graphics.LEFT);
		// "I" is 111 010 010 010 111: 9 pixels, its upper two rows in the set's first colour
		assertEquals(9, g.drawn.size());
		for (int[] p : g.drawn) {
			assertTrue(p[0] >= 10 && p[0] <= 12 && p[1] >= 20 && p[1] <= 24);
			assertEquals(p[1] < 22 ? 0xddc12e : 0xddc12f, p[2]);
		}
	}
}
