/*
 * Parses a small HTML subset (b, i, a with href, br and plain text) into a list of Node objects,
 * then lays them out, draws them and routes mouse events to them. parse feeds each token to
 * buildNode, which keeps one shared TextAttribute whose bold and italic bits are switched by open
 * and close tags; every text node keeps its own copy of that state. prepare wraps the parsed list
 * to a width and returns a new list of line-sized text pieces and breaks. display then draws that
 * list and records each node's rectangle, which mouseClicked and mouseMoved use for hit tests, so
 * the usual order is parse, prepare, display, then mouse calls.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.DOWIterator;
import com.ralretia.util.DOWList;
import com.ralretia.util.TBHTMLTokenizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Little rudimentary class to handle the class HTMLControl. It parses HTML
 * tags and can handle URLs.
 * Internally it constructs a list of nodes.
 */

public class HTMLText {

	/**
	 * Gives the click to the first node whose recorded rectangle holds the point and returns true;
	 * returns false on a null list or no hit. Rectangles start empty, so nothing is hit until
	 * display or computeBounds has run.
	 */
	public static boolean mouseClicked(DOWList news, MouseEvent e) {
		if (news != null) {
			DOWIterator it = news.iterator();
			while (it.hasNext()) {
				Node n = (Node) it.next();
				if (n.contains(e.getPoint())) {
					n.mouseClicked(e);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Clears fIsSelected on nodes the pointer has left and sets it on nodes under the pointer; the
	 * result is true whenever any node changed or still lies under the pointer, telling the caller
	 * to repaint.
	 */
	public static boolean mouseMoved(DOWList news, MouseEvent e, Object[] array) {
		boolean redraw = false;
		if (news != null) {
			Node lastSelected = null;
			DOWIterator it = news.iterator();
			while (it.hasNext()) {
				Node n = (Node) it.next();
				if (n.fIsSelected && !n.contains(e.getPoint())) {
					lastSelected = n;
					n.fIsSelected = false;
					redraw = true;
				} else if (n.contains(e.getPoint())) {
					n.fIsSelected = true;
					lastSelected = n;
					redraw = true;
				}
			}
		}
		return redraw;
	}

	/**
	 * Each node appends its wrapped form to nnodes, and the shared where point carries the pen's x
	 * from node to node, so wrapping continues mid-line across nodes. A null list gives an empty
	 * result.
	 */
	public static DOWList prepare(DOWList news, GraphicContext g, Dimension size) {
		DOWList nnodes = new DOWList();
		if (news != null) {
			Point where = new Point(0, 0);
			// The pen starts one line height plus one pixel below the top, the same start display
			// uses, so the layout and drawing agree.
			FontMetrics fm = g.getFontMetrics();

			where.x = 0;
			where.y = 0 + fm.getHeight() + 1;

			DOWIterator it = news.iterator();
			while (it.hasNext()) {
				Node n = (Node) it.next();
				n.computeBounds(g, nnodes, size, where);
			}
		}
		return nnodes;
	}
	
	/**
	 * Measures without drawing, starting the pen at (0,0) in the context's current font, and
	 * returns the union of all node rectangles.
	 */
	public static Rectangle computeBounds(DOWList nodes, GraphicContext g) {
		Rectangle r = new Rectangle(0, 0, 0, 0);
		Point where = new Point(0, 0);
		DOWIterator it = nodes.iterator();
		while (it.hasNext()) {
			Node n = (Node) it.next();
			n.computeBounds(g, where);
			r.add(n.fWhere);
		}

		return r;
	}

	/**
	 * The context's current colour is passed as altcolor, so plain text draws in it rather than in
	 * any attribute colour; link nodes replace it with red while selected.
	 */
	public static void display(DOWList news, GraphicContext g, Dimension size) {
		if (news != null) {
			Point where = new Point(0, 0);
			FontMetrics fm = g.getFontMetrics();

			where.x = 0;
			where.y = 0 + fm.getHeight() + 1;

			DOWIterator it = news.iterator();
			while (it.hasNext()) {
				Node n = (Node) it.next();
				n.display(g, where, g.getColor());
			}
		}
	}

	/**
	 * One TextAttribute is shared across all tokens, so a b or i tag left open also styles every
	 * later piece of text. Tokens consumed inside a link become that link's children and never
	 * reach the top-level list.
	 */
	public static DOWList parse(String src) throws IOException {
		DOWList dst = new DOWList();
		TextAttribute attribute = new TextAttribute();
		TBHTMLTokenizer html = new TBHTMLTokenizer();
		html.init(new StringReader(src));
		TBHTMLTokenizer.TBHTMLToken token;
		while ((token = html.nextToken()) != null) {
			Object current = buildNode(html, token, attribute);
			if (current != null)
				dst.add(current);
		}
		System.out.println("HTMLControl: " + src + " --> " + dst.size());
		return dst;
	}

	/**
	 * Tag names are matched exactly in lower case, so "B" or "BR" fall through and give null, as
	 * does any other tag. An open a tag reads ahead recursively until its close tag, so everything
	 * between becomes the LinkNode's children; if the link is never closed, it takes the rest of
	 * the input.
	 */
	protected static Object buildNode(TBHTMLTokenizer html,
			TBHTMLTokenizer.TBHTMLToken token, TextAttribute current)
			throws IOException {
		Object result = null;
		if (token.isOpenTag()) {
			if (token.getTagName().equals("b"))
				current.add(TextAttribute.BOLD);
			if (token.getTagName().equals("i"))
				current.add(TextAttribute.ITALIC);
			if (token.getTagName().equals("a")) {
				TBHTMLTokenizer.TBHTMLToken inner = null;
				DOWList links = new DOWList();
				while ((inner = html.nextToken()) != null) {
					Object child = buildNode(html, inner, current);
					// The EndLinkNode only marks the end of the link and is dropped; a stray close
					// a tag at top level becomes an EndLinkNode that lays out and draws as
					// nothing.
					if (child instanceof EndLinkNode)
						break;
					if (child != null)
						links.add(child);
				}
				URL url = null;
				try {
					// An href that does not parse leaves url null; the link is still built and
					// drawn, but clicks on it do nothing.
					url = new URL(token.getTagAttribute("href"));
				} catch (MalformedURLException mue) {
					System.out.println("could not parse url: "
							+ token.getTagAttribute("href"));
				}
				return new LinkNode(links, url);
			}
			if (token.getTagName().equals("br"))
				return new BreakNode();
		} else if (token.isCloseTag()) {
			if (token.getTagName().equals("b"))
				current.remove(TextAttribute.BOLD);
			if (token.getTagName().equals("i"))
				current.remove(TextAttribute.ITALIC);
			if (token.getTagName().equals("a"))
				return new EndLinkNode();
		} else if (token.isData())
			return new TextNode(token.getData(), current);
		return result;
	}

	// inner classes

	private static class TextNode extends Node {
		public TextAttribute fAttribute;
		public String fText;
		/**
		 * Set by display or computeBounds to two pixels below the text baseline; LinkNode draws
		 * its underline there.
		 */
		public int fBaseline;

		public TextNode(String text, TextAttribute attr) {
			try {
				// The shared attribute keeps changing as later tags are parsed, so this copy
				// freezes the style the text had when it was read.
				fAttribute = (TextAttribute) attr.clone();
			} catch (CloneNotSupportedException cnse) {
				System.out.println("Can't clone: " + cnse.getMessage());
			}
			fText = text;
		}

		/**
		 * Greedy word wrap: the text is split at spaces, with the spaces kept as tokens, and words
		 * are added while pen x plus the pending line's width stays within width - 15. A word that
		 * would cross that limit first emits the pending text and a BreakNode, then starts the
		 * next line at x 0. Example with 10-pixel characters and a limit of 100: pen at 40, "aa
		 * bb" measures 50, reaching 90, so it stays one piece; pen at 60 reaches 110, so "aa " is
		 * emitted, then a break, then "bb".
		 */
		public boolean computeBounds(GraphicContext g, DOWList nodes,
				Dimension size, Point where) {
			int wherex = where.x;
			boolean addBreak = false;
			int width = size.width;

			StringTokenizer tokenizer = new StringTokenizer(fText, " ", true);
			int nbWords = tokenizer.countTokens();

			// Measuring in this node's font (bold, size delta) makes the widths match what display
			// will draw; the font is put back at the end.
			fAttribute.install(g);
			// Measured in this node's own font (bold, size), as display draws it.
			FontMetrics fm = g.getFontMetrics();

			StringBuffer buf = new StringBuffer();
			String line = null;

			for (int j = 0; j < nbWords; j++) {
				String oneWord = tokenizer.nextToken();
				if (!oneWord.equals(" ")) {
					line = buf.toString() + oneWord;
					if (wherex + fm.stringWidth(line) > width - 15) {
						nodes.add(new TextNode(buf.toString(), fAttribute));
						nodes.add(new BreakNode());
						wherex = 0;
						addBreak = true;
						buf.setLength(0);
					}
					buf.append(oneWord);
				}
				// just append space regardless
				else
					buf.append(oneWord);

			}
			line = buf.toString();
			// A single word longer than the line still overflows after the word pass, so the
			// remainder is cut character by character, and a piece is emitted each time it reaches
			// the limit.
			if (wherex + fm.stringWidth(line) >= width - 15) {
				buf.setLength(0);
				int len = line.length();
				for (int i = 0; i < len; i++) {
					buf.append(line.charAt(i));
					if (wherex + fm.stringWidth(buf.toString()) >= width - 15) {
						nodes.add(new TextNode(buf.toString(), fAttribute));
						nodes.add(new BreakNode());
						wherex = 0;
						addBreak = true;
						buf.setLength(0);
					}
				}
			}
			nodes.add(new TextNode(buf.toString(), fAttribute));
			// Pen x is advanced past the last piece so the next node continues on the same line.
			wherex += fm.stringWidth(buf.toString());
			fAttribute.remove(g);
			where.x = wherex;
			return true;
		}

		public int getBaseline() {
			return fBaseline;
		}

		/**
		 * Draws at the pen position, then records its rectangle from the ascent above the baseline
		 * with the string's width and the line height, and moves the pen right. Font and colour
		 * are restored afterwards so later nodes start from the context's own state.
		 */
		public void display(GraphicContext g, Point where, Color altcolor) {
			fAttribute.install(g);
			Color old = null;
			if (altcolor != null) {
				old = g.getColor();
				g.setColor(altcolor);
			}
			g.drawString(fText, where.x, where.y);
			FontMetrics fm = g.getFontMetrics();
			fWhere.x = where.x;
			fBaseline = where.y + 2;
			fWhere.y = where.y - fm.getAscent();
			fWhere.width = g.getFontMetrics().stringWidth(fText);
			fWhere.height = fm.getHeight();
			where.x += fWhere.width;
			if (old != null)
				g.setColor(old);
			fAttribute.remove(g);
		}

		/**
		 * Same rectangle math as display without drawing, using the context's current font rather
		 * than this node's attribute font.
		 */
		public void computeBounds(GraphicContext g, Point where) {
			FontMetrics fm = g.getFontMetrics();
			fWhere.x = where.x;
			fBaseline = where.y + 2;
			fWhere.y = where.y - fm.getAscent();
			fWhere.width = g.getFontMetrics().stringWidth(fText);
			fWhere.height = fm.getHeight();
			where.x += fWhere.width;
		}
	}

	/**
	 * In the wrap pass it passes itself through and resets pen x; when drawn or measured it moves
	 * the pen to the start of the next line, one line height of the current font lower.
	 */
	private static class BreakNode extends Node {
		public boolean computeBounds(GraphicContext g, DOWList nodes,
				Dimension size, Point where) {
			nodes.addLast(this);
			where.x = 0;
			return false;
		}

		public void display(GraphicContext g, Point where, Color altcolor) {
			where.x = 0;
			where.y += g.getFontMetrics().getHeight();
		}

		public void computeBounds(GraphicContext g, Point where) {
			where.x = 0;
			where.y += g.getFontMetrics().getHeight();
		}
	}

	/**
	 * fOriginalNodes keeps the parsed children so each prepare call wraps from the source again;
	 * fNodes holds the latest wrapped pieces used for drawing and hit tests.
	 */
	private static class LinkNode extends Node {
		public URL fUrl;

		public DOWList fNodes;

		public DOWList fOriginalNodes;

		public LinkNode(DOWList nodes, URL url) {
			fUrl = url;
			fNodes = nodes;
			fOriginalNodes = nodes;
		}

		/**
		 * Opens fUrl through GameHelper.showURL and prints an IOException to standard error; with
		 * a null url the click does nothing.
		 */
		public void mouseClicked(MouseEvent e) {
			if (fUrl != null) {
				System.out.println("URL: " + fUrl);
				try {
					GameHelper.showURL(fUrl);
				} catch (IOException ex) {
					System.err.println("Exception caught:" + ex);
				}
			}

		}

		/**
		 * Children are wrapped into a new list that replaces fNodes, and only the link itself goes
		 * into the caller's list, so a link broken across lines stays one clickable unit.
		 */
		public boolean computeBounds(GraphicContext g, DOWList nodes,
				Dimension size, Point where) {
			DOWList nnodes = new DOWList();

			DOWIterator it = fOriginalNodes.iterator();
			while (it.hasNext()) {
				Node n = (Node) it.next();
				n.computeBounds(g, nnodes, size, where);
			}
			fNodes = nnodes;
			nodes.addLast(this);
			return true;
		}

		/**
		 * Tests every wrapped piece, so any part of a link split over several lines is hit.
		 */
		public boolean contains(Point where) {
			DOWIterator it = fNodes.iterator();
			while (it.hasNext()) {
				Node n = (Node) it.next();
				if (n.contains(where))
					return true;
			}
			return false;
		}

		/**
		 * Each piece is drawn red while the link is selected, otherwise in the given colour, or in
		 * blue when none is given. Every text piece is then underlined across its width at its
		 * recorded baseline.
		 */
		public void display(GraphicContext g, Point where, Color color) {
			DOWIterator it = fNodes.iterator();
			while (it.hasNext()) {
				Node n = (Node) it.next();
				if (fIsSelected)
					color = Color.red;
				else
					color = (color == null ? Color.blue : color);
				n.display(g, where, color);
				if (!(n instanceof BreakNode)) {
					if (n instanceof TextNode) {
						int bl = ((TextNode) n).getBaseline();
						Color old = g.getColor();
						g.setColor(color);
						g.drawLine(n.fWhere.x, bl, n.fWhere.x + n.fWhere.width,
								bl);
						g.setColor(old);
					}
				}

			}
		}

		/**
		 * fWhere is reset to an empty rectangle and grown by the union of the children's
		 * rectangles.
		 */
		public void computeBounds(GraphicContext g, Point where) {
			fWhere = new Rectangle();
			DOWIterator it = fNodes.iterator();
			while (it.hasNext()) {
				Node n = (Node) it.next();
				n.computeBounds(g, where);
				fWhere.add(n.fWhere);
			}
		}

	}

	/**
	 * Marker that buildNode uses to end a link's child list; it takes no space and draws nothing.
	 */
	private static class EndLinkNode extends Node {

		public void computeBounds(GraphicContext g, Point where) {
		}

		public boolean computeBounds(GraphicContext g, DOWList nodes,
				Dimension size, Point where) {
			return false;
		}

		public void display(GraphicContext g, Point where, Color altcolor) {
		}

	}

	/**
	 * Style state made of bit flags, a font size delta, a face and colours. install changes the
	 * context's font and colour and remembers the old ones; remove restores them, so each install
	 * must be paired with a remove on the same context.
	 */
	private static class TextAttribute implements Cloneable {
		public static final int NORMAL = (0);

		public static final int BOLD = (1 << 0);

		public static final int ITALIC = (1 << 1);

		public static final int UNDERLINED = (1 << 2);

		public int fAttribute;

		public int fSize;

		public String fFace;

		public Color fColor;

		public Color fOldColor;

		public Color fBlockColor;

		public Font fOldFont;

		/**
		 * Copies the flags, size, face and colour only; the block colour and the saved font and
		 * colour are not copied.
		 */
		public void inherit(TextAttribute other) {
			fAttribute = other.fAttribute;
			fSize = other.fSize;
			fFace = other.fFace;
			fColor = other.fColor;
		}

		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		public void add(int att) {
			fAttribute |= att;
		}

		public void remove(int att) {
			fAttribute &= ~att;
		}

		public void setAttribute(int att) {
			fAttribute = att;
		}

		public void setSize(int att) {
			fSize = att;
		}

		public void blockColor(Color c) {
			fBlockColor = c;
		}

		public void setColor(Color c) {
			fColor = c;
		}

		public void addSize(int att) {
			fSize += att;
		}

		public void install(GraphicContext g) {
			fOldFont = g.getFont();

			// Starts from the current font's style and adds 1 for BOLD and 2 for ITALIC, the
			// values of Font.BOLD and Font.ITALIC; with no flag set at all the style becomes
			// plain. For example, a plain font with BOLD set gives 0 + 1, which is Font.BOLD.
			// fSize is added to the current size, so the default 0 keeps the size.
			int attr = fOldFont.getStyle();
			if ((fAttribute & BOLD) != 0)
				attr++;
			if ((fAttribute & ITALIC) != 0)
				attr += 2;
			if (fAttribute == NORMAL)
				attr = Font.PLAIN;
			g.setFont(new Font(fFace == null ? fOldFont.getName() : fFace,
					attr, fOldFont.getSize() + fSize));
			// A block colour, when set, overrides fColor; the current colour is saved before
			// either one is applied.
			if ((fColor != null) && (fBlockColor == null)) {
				fOldColor = g.getColor();
				g.setColor(fColor);
			} else if (fBlockColor != null) {
				fOldColor = g.getColor();
				g.setColor(fBlockColor);
			}
		}

		public void remove(GraphicContext g) {
			g.setFont(fOldFont);
			// The colour is restored only if install saved one.
			if (fOldColor != null)
				g.setColor(fOldColor);
		}

	}

	// inner classes
	public static abstract class Node {
		/**
		 * Set and cleared by mouseMoved; LinkNode draws in red while it is set.
		 */
		public boolean fIsSelected;

		/**
		 * Filled in by display or computeBounds; it starts empty, so contains is false before
		 * layout.
		 */
		public Rectangle fWhere = new Rectangle();

		/**
		 * Wrap pass: appends this node's laid-out form to nodes and leaves where.x at the end of
		 * its last piece.
		 */
		public abstract boolean computeBounds(GraphicContext g, DOWList nodes,
				Dimension size, Point where);

		public abstract void display(GraphicContext g, Point where,
				Color altcolor);

		/**
		 * Measure-only pass: records fWhere from the pen and advances it, without drawing.
		 */
		public abstract void computeBounds(GraphicContext g, Point where);

		public boolean contains(Point where) {
			return fWhere.contains(where);
		}

		public void mouseClicked(MouseEvent e) {
		}
		
		public boolean skip;

	}

}
