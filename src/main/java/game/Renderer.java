package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Text painter over a font strip (/t/wNT normal, /t/bNT highlight): one image holding the glyphs
 * of the characters ' ' to '~' side by side, all of one width, so the glyph width is the strip's
 * width / 95. It also keeps one text wrapped into lines, which the menus' info pages draw.
 */
public final class Renderer {

	private static final char FIRST_CHAR = ' ';
	private static final int GLYPH_COUNT = 95;

	int screenWidth;
	int screenHeight;
	/** The text that setText wrapped last, one line an entry. */
	String[] lines;

	public Renderer(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		lines = new String[0];
	}

	/**
	 * Draws s with its centre at x and its top at y. A space, or a character outside the strip,
	 * draws nothing but takes its place.
	 */
	public static void drawString(Graphics g, String s, int x, int y, Image font) {
		int w = font.getWidth() / GLYPH_COUNT;
		int h = font.getHeight();
		int left = x - s.length() * w / 2;
		for (int i = 0; i < s.length(); i++) {
			int c = s.charAt(i) - FIRST_CHAR;
			if (c > 0 && c < GLYPH_COUNT) {
				g.drawRegion(font, c * w, 0, w, h, Sprite.TRANS_NONE, left + i * w, y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Wraps msg at its spaces into lines of at most maxWidth characters; a longer word is cut.
	 */
	public final void setText(String msg, int maxWidth) {
		Vector wrapped = new Vector();
		StringBuffer line = new StringBuffer();
		int i = 0;
		while (i < msg.length()) {
			int end = msg.indexOf(' ', i);
			if (end < 0) {
				end = msg.length();
			}
			String word = msg.substring(i, end);
			i = end + 1;
			while (word.length() > 0) {
				int room = line.length() == 0 ? maxWidth : maxWidth - line.length() - 1;
				if (word.length() <= room) {
					if (line.length() > 0) {
						line.append(' ');
					}
					line.append(word);
					word = "";
				} else if (line.length() > 0) {
					wrapped.addElement(line.toString());
					line.setLength(0);
				} else {
					wrapped.addElement(word.substring(0, maxWidth));
					word = word.substring(maxWidth);
				}
			}
		}
		if (line.length() > 0) {
			wrapped.addElement(line.toString());
		}
		lines = new String[wrapped.size()];
		wrapped.copyInto(lines);
	}

	/**
	 * Draws the wrapped lines centred on the screen, the first at y and each next one lineHeight
	 * lower, up to the screen's bottom.
	 */
	public final void drawText(Graphics g, int y, int lineHeight, Image font) {
		for (int i = 0; i < lines.length && y + i * lineHeight < screenHeight; i++) {
			drawString(g, lines[i], screenWidth / 2, y + i * lineHeight, font);
		}
	}
}
