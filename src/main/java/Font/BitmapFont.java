package Font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A pixel font read from a text file (/t/text_N60.fnt). Its first line gives the glyph width and
 * height; each further line is a character's code, then one field a pixel row of 0s and 1s, top
 * first. Lines starting with '#' are comments. A lower-case letter without a glyph of its own
 * takes the upper-case one. Each row of colors is a colour set: the upper half of a glyph takes
 * its first colour and the lower half its second.
 */
public final class BitmapFont {

	private final int glyphWidth;
	private final int glyphHeight;
	/** Character to int[] of rows, bit glyphWidth - 1 being the leftmost pixel. */
	private final Hashtable glyphs;
	private final int[][] colors;
	private int colorIndex;
	private int alignment;

	private BitmapFont(int glyphWidth, int glyphHeight, Hashtable glyphs, int[][] colors) {
		this.glyphWidth = glyphWidth;
		this.glyphHeight = glyphHeight;
		this.glyphs = glyphs;
		this.colors = colors;
	}

	public static BitmapFont load(String path, int[][] colors) throws IOException {
		InputStream in = BitmapFont.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException("font not found: " + path);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			out.write(b);
		}
		in.close();
		String text = new String(out.toByteArray());

		int width = 0;
		int height = 0;
		Hashtable glyphs = new Hashtable();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String[] fields = split(text.substring(start, end).trim());
			start = end + 1;
			if (fields.length == 0 || fields[0].charAt(0) == '#') {
				continue;
			}
			if (height == 0) {
				width = Integer.parseInt(fields[0]);
				height = Integer.parseInt(fields[1]);
				continue;
			}
			int[] rows = new int[height];
			for (int r = 0; r < height; r++) {
				rows[r] = Integer.parseInt(fields[r + 1], 2);
			}
			glyphs.put(new Character((char) Integer.parseInt(fields[0])), rows);
		}
		return new BitmapFont(width, height, glyphs, colors);
	}

	private static String[] split(String line) {
		Vector fields = new Vector();
		int i = 0;
		while (i < line.length()) {
			while (i < line.length() && line.charAt(i) <= ' ') {
				i++;
			}
			int j = i;
			while (j < line.length() && line.charAt(j) > ' ') {
				j++;
			}
			if (j > i) {
				fields.addElement(line.substring(i, j));
			}
			i = j;
		}
		String[] result = new String[fields.size()];
		fields.copyInto(result);
		return result;
	}

	public final void setColorIndex(int index) {
		colorIndex = index;
	}

	/** The horizontal alignment used when drawString's anchor names none. */
	public final void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	/**
	 * Draws s from its top at y; x is its left edge, centre or right edge as the anchor's
	 * horizontal part (or else the alignment) says: Graphics.LEFT, HCENTER or RIGHT.
	 */
	public final void drawString(Graphics g, String s, int x, int y, int anchor) {
		int advance = glyphWidth + 1;
		int horizontal = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
		if (horizontal == 0) {
			horizontal = alignment;
		}
		int left = x;
		if (horizontal == Graphics.HCENTER) {
			left = x - (s.length() * advance - 1) / 2;
		} else if (horizontal == Graphics.RIGHT) {
			left = x - (s.length() * advance - 1);
		}
		int[] set = colors[colorIndex];
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int[] rows = (int[]) glyphs.get(new Character(c));
			if (rows == null) {
				rows = (int[]) glyphs.get(new Character(Character.toUpperCase(c)));
			}
			if (rows == null) {
				continue;
			}
			for (int r = 0; r < glyphHeight; r++) {
				g.setColor(set[r < glyphHeight / 2 ? 0 : 1]);
				for (int p = 0; p < glyphWidth; p++) {
					if ((rows[r] & (1 << (glyphWidth - 1 - p))) != 0) {
						g.fillRect(left + i * advance + p, y + r, 1, 1);
					}
				}
			}
		}
	}
}
