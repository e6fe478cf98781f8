package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.DOWList;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.util.StringTokenizer;

/**
 * Parsing of the UI file's colours and rectangles, and text and image drawing helpers.
 */
public class GraphicUtilities {

	private GraphicUtilities() {
	}

	private static int[] ints(String s, int n) {
		StringTokenizer t = new StringTokenizer(s, ", \t");
		int[] v = new int[n];
		for (int i = 0; i < n; i++)
			v[i] = Integer.parseInt(t.nextToken().trim());
		return v;
	}

	/** "r,g,b" (or "r,g,b,a"), or null for null. */
	public static Color getColor(String s) {
		if (s == null)
			return null;
		int n = new StringTokenizer(s, ", \t").countTokens();
		int[] v = ints(s, n >= 4 ? 4 : 3);
		return n >= 4 ? new Color(v[0], v[1], v[2], v[3]) : new Color(v[0], v[1], v[2]);
	}

	public static Color getColor(UIProperties ui, String key) {
		return getColor(ui.getProperty(key));
	}

	/** "x,y,w,h", or null for null. */
	public static Rectangle getRectangle(String s) {
		if (s == null)
			return null;
		int[] v = ints(s, 4);
		return new Rectangle(v[0], v[1], v[2], v[3]);
	}

	public static Rectangle getRectangle(UIProperties ui, String key) {
		return getRectangle(ui.getProperty(key));
	}

	/** "w,h", or null for null. */
	public static Dimension getDimension(String s) {
		if (s == null)
			return null;
		int[] v = ints(s, 2);
		return new Dimension(v[0], v[1]);
	}

	/** The font the UI file names under "&lt;name&gt;" (a font cache key), else the standard font. */
	public static Font getFont(View v, String name) {
		return name == null ? v.getStandardFont() : v.getFont(name);
	}

	/** Rectangle b moved by a's position. */
	public static Rectangle offsetRect(Rectangle a, Rectangle b) {
		if (b == null)
			return null;
		return new Rectangle(a.x + b.x, a.y + b.y, b.width, b.height);
	}

	public static DOWList wordwrap(String s, int width, FontMetrics fm) {
		return wordwrap(s, width, fm, true);
	}

	/**
	 * Splits the text into lines no wider than width, at spaces and at line breaks.
	 * @param cutWords whether a word wider than a line is cut; else it gets a line of its own
	 */
	public static DOWList wordwrap(String s, int width, FontMetrics fm, boolean cutWords) {
		DOWList lines = new DOWList();
		if (s == null)
			return lines;
		for (String para : s.split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : para.split(" ")) {
				String candidate = line.length() == 0 ? word : line + " " + word;
				if (fm.stringWidth(candidate) <= width) {
					line.setLength(0);
					line.append(candidate);
					continue;
				}
				if (line.length() > 0)
					lines.add(line.toString());
				line.setLength(0);
				if (cutWords) {
					while (word.length() > 1 && fm.stringWidth(word) > width) {
						int n = word.length() - 1;
						while (n > 1 && fm.stringWidth(word.substring(0, n)) > width)
							n--;
						lines.add(word.substring(0, n));
						word = word.substring(n);
					}
				}
				line.append(word);
			}
			lines.add(line.toString());
		}
		return lines;
	}

	/**
	 * Draws a chat line: the speaker, up to the first ':', in bold, the rest in plain; a line whose
	 * text ChatClient marked with "%r" (it names the reader) in red, without the mark.
	 */
	public static void displayString(GraphicContext g, String s, int x, int y, Font bold, Font plain) {
		int colon = s.indexOf(':');
		if (colon >= 0 && s.startsWith(" %r", colon + 1)) {
			s = s.substring(0, colon + 2) + s.substring(colon + 4);
			g.setColor(Color.RED);
		}
		if (colon < 0) {
			g.setFont(plain);
			g.drawString(s, x, y);
			return;
		}
		String head = s.substring(0, colon + 1);
		g.setFont(bold);
		g.drawString(head, x, y);
		int w = g.getFontMetrics().stringWidth(head);
		g.setFont(plain);
		g.drawString(s.substring(colon + 1), x + w, y);
	}

	/**
	 * Draws one line of text centred vertically in r.
	 * @param f the font, or null for the current one
	 * @param align 0 left, 1 centre, 2 right
	 */
	public static void drawCellText(GraphicContext g, Rectangle r, String s, Font f, int align) {
		if (s == null)
			return;
		Font old = g.getFont();
		if (f != null)
			g.setFont(f);
		FontMetrics fm = g.getFontMetrics();
		int w = fm.stringWidth(s);
		int x = align == 0 ? r.x : align == 2 ? r.x + r.width - w : r.x + (r.width - w) / 2;
		int y = r.y + (r.height - fm.getHeight()) / 2 + fm.getAscent();
		g.drawString(s, x, y);
		if (f != null)
			g.setFont(old);
	}

	/**
	 * Draws the image stretched horizontally to w: the l left and r right source pixels are
	 * kept at their size on screen (ratio is the view's screen pixels per layout unit), the
	 * middle is stretched.
	 */
	public static void displayStrechableImage(GraphicContext g, int x, int y, int w, int h, Pixmap p, int l, int r, float ratio) {
		if (p == null)
			return;
		int pw = p.getWidth(), ph = p.getHeight();
		int dl = Math.round(l / ratio), dr = Math.round(r / ratio);
		g.drawImage(p, x, y, x + dl, y + h, 0, 0, l, ph, null);
		g.drawImage(p, x + dl, y, x + w - dr, y + h, l, 0, pw - r, ph, null);
		g.drawImage(p, x + w - dr, y, x + w, y + h, pw - r, 0, pw, ph, null);
	}

	/** As displayStrechableImage, vertically: t top and b bottom source pixels kept. */
	public static void displayStrechableVerticalImage(GraphicContext g, int x, int y, int w, int h, Pixmap p, int t, int b, float ratio) {
		if (p == null)
			return;
		int pw = p.getWidth(), ph = p.getHeight();
		int dt = Math.round(t / ratio), db = Math.round(b / ratio);
		g.drawImage(p, x, y, x + w, y + dt, 0, 0, pw, t, null);
		g.drawImage(p, x, y + dt, x + w, y + h - db, 0, t, pw, ph - b, null);
		g.drawImage(p, x, y + h - db, x + w, y + h, 0, ph - b, pw, ph, null);
	}
}
