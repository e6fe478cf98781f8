/*
 * A multi-line text editor control that keeps its text as a Vector of StringBuffer lines and draws
 * it through the applet's GraphicContext. Key presses, typed characters and mouse drags move a
 * line/column cursor and a four-field selection, and edit methods such as insertChar, splitLine
 * and deleteChar rewrite lines in the buffer, then notify TextListeners through fireText and
 * repaint. Scrolling is held in topLine (first visible line) and xOffset (horizontal pixel shift);
 * resetTopLine and resetXOffset report changes to those as property changes, as do updates to the
 * line count and text widths. When word-wrap mode is on, edits reflow the current paragraph, and
 * font or bounds changes reflow the whole buffer to the control width. Font metrics from
 * setupFontData must be in place before any layout or drawing, since line height and text widths
 * come from them.
 */
package com.ralretia.ui.controls;

import com.ralretia.applet.Control;
import com.ralretia.applet.GraphicDevice;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EditorControl extends Control {
	
	private Logger log = LoggerFactory.getLogger(this.getClass());
	/**
	 * Each element is a StringBuffer for one line. A line may end in a '\n' marker (splitLine adds
	 * it to the first half of a split), and getLineAt strips it, so code that needs visible text
	 * reads lines through getLineAt rather than the raw element.
	 */
	private Vector editBuffer;
	/**
	 * cursorX is a character column within line cursorY; a column equal to the line length means
	 * after the last character.
	 */
	private int cursorX = 0;
	private int cursorY = 0;
	/**
	 * Index of the first line drawn at the top of the control; resetTopLine clamps it to zero or
	 * more.
	 */
	private int topLine = 0;
	/**
	 * Widest line in the whole buffer in pixels; visibleWidth holds the widest of the lines drawn.
	 * drawComponent recomputes both on every draw.
	 */
	private int maxWidth = 0;
	/**
	 * Pixel y of the first text baseline; lineSize is the pixel pitch between lines. setupFontData
	 * sets both.
	 */
	private int baseline = 0;
	private FontMetrics fm;
	private int lineSize = 0;
	/**
	 * Horizontal scroll in pixels subtracted from every drawn x; pixelToChar(xOffset, y) gives the
	 * first character visible on line y.
	 */
	private int xOffset = 0;
	private boolean insertMode = true;
	private boolean isInFocus = false;
	protected transient PropertyChangeSupport propertyChange;
	/**
	 * Selection anchor (start) and moving end as column/line pairs. A value of -1 in any of the
	 * four means no selection, and the start may come after the end, so every reader puts the ends
	 * in order first.
	 */
	private int selectedStartX = -1;
	private int selectedStartY = -1;
	private int selectedEndX = -1;
	private int selectedEndY = -1;
	private boolean editable = true;
	/**
	 * Cleared by edits and by setWordWrapMode; read through isSaved.
	 */
	private boolean bufferSaved = true;
	/**
	 * Tab width in columns, used by convertTabs and by the Tab key.
	 */
	private static int TAB_STOP = 4;
	/**
	 * Scratch text consumed word by word by getNextWord; formatEntireBuffer and
	 * getFormattedParagraph each reset it, so the two must not run interleaved.
	 */
	private StringBuffer gParagraph;
	private int columns = 30;
	private int rows = 5;
	private boolean wordWrapMode = false;
	private UIProperties fText;
	private UIProperties fUI;
	private Color fForeground = Color.black;
	private Color fBackground = Color.white;
    private Font fFont;
    /**
     * Cursor opacity, stepped by fInc in paint and reversed at the 0.1 and 1 limits.
     */
    private float fAlpha = 1.f;
    private int fFrame;
    private float fInc = -0.05f;
	private int visibleWidth = 0;
	/**
	 * Notified in the order added by fireText after edits.
	 */
	private List<TextListener> pushTextListeners = new ArrayList<TextListener>();
    
	/**
	 * setFont runs before editBuffer exists; it only touches the buffer under word wrap, which
	 * starts off. The buffer starts with one empty line because getLineAt(cursorY) and the drawing
	 * code expect a line at the cursor.
	 */
	public EditorControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		fUI = ui;
		fText = text;
		setBackground(Color.white);
		setFont(new Font("dialog", Font.PLAIN, 12));
		editBuffer = new Vector();
		setupFontData();
		StringBuffer temp = new StringBuffer("");
		getEditBuffer().addElement(temp);
	}
    
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		getPropertyChange().addPropertyChangeListener(listener);
	}
    
	/**
	 * The size comes from fZone, the control's rectangle inside its view.
	 */
	public Dimension getSize() {
		return new Dimension(fZone.width, fZone.height);
	}
    
	private void bottom() {
		cursorY = editBuffer.size() - 1;
		resetTopLine(cursorY + 1 - (getSize().height / lineSize));
		StringBuffer temp = getLineAt(cursorY);
		cursorX = temp.length();
		scrollToEnd();
		repaint();
	}
    
	/**
	 * When the cursor lies past the right edge, xOffset is set so the cursor sits exactly at that
	 * edge; a cursor at 450 px in a 400 px wide control gives xOffset 50. It never scrolls left;
	 * scrollToCursor does that.
	 */
	private void scrollToEnd() {
		if (getEditBuffer().size() == 0)
			return;
		int screenColumns = getSize().width;
		if (positionToPixel(cursorX, cursorY) - xOffset > screenColumns)
			resetXOffset(positionToPixel(cursorX, cursorY) - screenColumns);
	}
    
	/**
	 * s must be non-empty, since charAt(length - 1) is read unchecked; only one trailing '\n' is
	 * removed.
	 */
	private String trimNewLine(String s) {
		if (((String) s).charAt(((String) s).length() - 1) == '\n')
			return new String(((String) s).substring(0, ((String) s).length() - 1));
		else
			return s;
	}
    
	/**
	 * Returns a new StringBuffer, so changing the result does not touch the stored line; callers
	 * write edits back with setElementAt. Dropping the '\n' marker makes lengths and columns count
	 * visible characters only.
	 */
	public StringBuffer getLineAt(int y) {
		StringBuffer buf = (StringBuffer) getEditBuffer().get(y);
		int last = buf.length();
		if (buf.length() >= 1 && buf.charAt(buf.length() - 1) == '\n')
			last--;
		return new StringBuffer(buf.subSequence(0, last));
	}
    
	/**
	 * Pixel width of the first x characters of line y, measured from the line start, not from
	 * xOffset.
	 */
	private int positionToPixel(int x, int y) {
		StringBuffer buf = getLineAt(y);
		return (fm.stringWidth(buf.substring(0, x)));
	}
    
	/**
	 * Returns the smallest index whose prefix is at least x pixels wide, or the line length when
	 * no prefix reaches x. With x = 0 it returns 0, since the empty prefix has width 0.
	 */
	private int pixelToChar(int x, int y) {
		StringBuffer buf = getLineAt(y);
		CharSequence seq;
		for (int i = 0; i < buf.length(); i++) {
			seq = buf.subSequence(0, i);
			if (fm.stringWidth(seq.toString()) >= x)
				return i;
		}
		return buf.length();
	}
    
	/**
	 * Each tab becomes spaces up to the next multiple of TAB_STOP in the output; the do-while
	 * always adds at least one, so a tab already on a stop adds four. Example: "ab\tc" becomes "ab
	 * c", two spaces reaching length 4.
	 */
	private StringBuffer convertTabs(StringBuffer sb) {
		StringBuffer newSb = new StringBuffer();
		for (int i = 0; i < sb.length(); i++) {
			if (sb.charAt(i) != '\t')
				newSb.append(sb.charAt(i));
			else {
				do {
					newSb.append(' ');
				} while (newSb.length() % TAB_STOP != 0);
			}
		}
		return newSb;
	}
    
	public synchronized void copy() {
		if (!isEnabled())
			return;
		// The StringSelection serves as both contents and owner. With no selection getSelectedText
		// returns "", and that empty string goes on the clipboard.
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		String selectedText = getSelectedText();
		StringSelection clipString = new StringSelection(selectedText);
		clipboard.setContents(clipString, clipString);
	}
    
	public synchronized void cut() {
		if (!isEnabled())
			return;
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The text must be read before deleteSelectedText clears the selection.
		String selectedText = getSelectedText();
		deleteSelectedText();
		StringSelection clipString = new StringSelection(selectedText);
		clipboard.setContents(clipString, clipString);
		fireText();
	}
    
	private void deleteChar() {
		// Forward delete: removes the character under the cursor, or the whole selection when one
		// is active.
		bufferSaved = false;
		if (selectedStartX > -1 && selectedStartY > -1 && selectedEndX > -1 && selectedEndY > -1) {
			deleteSelectedText();
			return;
		}
		StringBuffer temp = getLineAt(cursorY);
		// At the end of a line the next line is joined onto this one; both halves come through
		// getLineAt, so the joined line carries no '\n' marker.
		if (cursorX == temp.length()) {
			// nothing to join at the end of the last line
			if (cursorY + 1 >= editBuffer.size())
				return;
			StringBuffer beginning = temp;
			StringBuffer ending = getLineAt(cursorY + 1);
			editBuffer.setElementAt(beginning.append(ending), cursorY);
			// Removes the now-joined next line by shifting every later line up one.
			moveLinesUp(cursorY + 1);
		} else {
			// Example: "abcd" with cursorX 1 becomes "a" + "cd" = "acd".
			StringBuffer beginning = new StringBuffer(temp.toString().substring(0, cursorX));
			StringBuffer ending = new StringBuffer(temp.toString().substring(cursorX + 1));
			editBuffer.setElementAt(beginning.append(ending), cursorY);

		}
		unselect();
		// Line lengths changed, so under word wrap the paragraph is reflowed and the cursor
		// repositioned.
		if (wordWrapMode)
			formatCurrentParagraph();
		fireText();
		repaint();
	}
    
	/**
	 * The selection is put in order by line, and by column when both ends are on one line:
	 * whichever end comes first becomes the start.
	 */
	public void deleteSelectedText() {
		if (selectedStartX == -1 || selectedStartY == -1 || selectedEndX == -1 || selectedEndY == -1)
			return;
		bufferSaved = false;
		int startX = -1;
		int startY = -1;
		int endX = -1;
		int endY = -1;
		boolean joinLines = false;
		
		// Only the lines are compared here; a same-line selection has its columns ordered just
		// below.
		if (selectedEndY < selectedStartY) {
			endX = selectedStartX;
			endY = selectedStartY;
			startX = selectedEndX;
			startY = selectedEndY;
		} else {
			startX = selectedStartX;
			startY = selectedStartY;
			endX = selectedEndX;
			endY = selectedEndY;
		}
	
		if (startY == endY) {
			startX = Math.min(selectedStartX, selectedEndX);
			endX = Math.max(selectedStartX, selectedEndX);
			String temp = getLineAt(startY).toString();
			String beginning = temp.substring(0, startX);
			String ending = temp.substring(endX);
			editBuffer.setElementAt(new StringBuffer(beginning + ending), startY);
		} else {
			String temp = getLineAt(startY).toString();
			String beginning = temp.substring(0, startX);
			editBuffer.setElementAt(new StringBuffer(beginning), startY);
			joinLines = true;
		}
	
		// i never changes; each pass removes the line after startY and lowers endY, so it runs
		// endY - startY - 1 times and leaves the end line directly below the start line.
		for (int i = startY + 1; i < endY;) {
			moveLinesUp(startY + 1);
			endY--;
		}
		// The end line keeps only the text after endX, and deleteChar then joins it to the
		// truncated start line. Example: lines "abc", "def", "ghi" with selection (1,0)-(2,2):
		// start becomes "a", "def" is removed, the end becomes "i", and the join gives "ai" with
		// the cursor at column 1.
		if (endY > startY) {
			String temp = getLineAt(endY).toString();
			String ending = temp.substring(endX);
			editBuffer.setElementAt(new StringBuffer(ending), endY);
		}
		cursorX = startX;
		cursorY = startY;
		// unselect must run before deleteChar, or deleteChar would take its selection path and
		// come back here instead of joining; deleteChar also fires text listeners and repaints.
		unselect();
		if (joinLines)
			deleteChar();
		else
			repaint();
		fireText();
	}
    
	/**
	 * On the last line the cursor stays and the view scrolls so that line is the bottom row.
	 * Otherwise the column is clamped to the new line's length, and topLine moves once the cursor
	 * passes the last visible row.
	 */
	private void downline() {
		if (editBuffer.size() < 1)
			return;
		if (cursorY >= editBuffer.size() - 1) {
			resetTopLine(cursorY + 1 - (getSize().height / lineSize));
			repaint();
			return;
		}
		cursorY++;
		StringBuffer temp = getLineAt(cursorY);
		if (cursorX >= temp.length())
			cursorX = temp.length();
		if (cursorY >= getSize().height / lineSize + topLine)
			resetTopLine(cursorY + 1 - (getSize().height / lineSize));
		scrollToCursor();
		repaint();
	}
    
	/**
	 * Scrolls left only, putting the cursor at the left edge when it lies left of xOffset.
	 */
	private void scrollToCursor() {
		if (positionToPixel(cursorX, cursorY) < xOffset)
			resetXOffset(positionToPixel(cursorX, cursorY));
	}
	
	public void drawComponent(GraphicContext g) {
		int numlines = editBuffer.size();
		int canvasHeight = getSize().height;
		int canvasWidth = getSize().width;
        
		g.setFont(getFont());
		// Metrics are refreshed on each draw, so a font change takes effect at the next paint.
		setupFontData();
		if (editable)
			g.setColor(getBackground());
		else
			g.setColor(Color.gray);
		if (numlines < 1)
			return;
		// The highlight is filled before the text so the lines are drawn over it.
		if (selectedEndY >= topLine && selectedStartY <= topLine + getScreenColumns())
			drawHighlight(g);
		if (isEnabled())
			g.setColor(getForeground());
		else
			g.setColor(Color.gray);
		if (topLine < 0) {
			System.err.println("arghh topLine < 0");
			return;
		}
		int currentMaxWidth = 0;
		int lineWidth;
		StringBuffer line;
		int y = baseline;
		// Draws from topLine down, one line per lineSize pixels, and stops once the baseline is
		// more than one line past the bottom, so a partly visible last row is still drawn. Text
		// starts 3 px right of the edge, the same margin drawCursor and drawHighlight add.
		for (int i = topLine; i < numlines && y < canvasHeight + lineSize; y += lineSize, i++) {
			line = getLineAt(i);
			lineWidth = (int) fm.stringWidth(line.toString());
			if (lineWidth > currentMaxWidth)
				currentMaxWidth = lineWidth;
			// When cursorY points past the buffer it is pulled back to the last line, and that
			// pass draws nothing.
			if (cursorY >= editBuffer.size()) {
				log.warn("fuck: cursorY {} > editBuffer {}", cursorY, editBuffer.size());
				cursorY = editBuffer.size() - 1;
			}
			else
				g.drawString(line.toString(), -xOffset + 3, y);
		}
		drawCursor(g);
		// visibleWidth covers only the lines just drawn; the second pass measures every line for
		// maxWidth. Each setter fires a property change only when its value changes.
		setVisibleWidth(currentMaxWidth);
        
		currentMaxWidth = 0;
		for (int i = 0; i < numlines; i++) {
			line = getLineAt(i);
			lineWidth = (int) fm.stringWidth(line.toString());
			if (lineWidth > currentMaxWidth)
				currentMaxWidth = lineWidth;
		}
		setMaxWidth(currentMaxWidth);
	}
	
	public void drawCursor(GraphicContext g) {
		int offset = 0;
		// Drawn only with focus. The x position is the width from the first visible character,
		// pixelToChar(xOffset), to the cursor plus the 3 px margin, so a cursor left of that
		// character is not drawn; y is the baseline of the cursor's screen row.
		if (!hasFocus())
			return;
        
		int y = baseline;
		int screenLine = cursorY - topLine;
        int screenColumn = cursorX - pixelToChar(xOffset, cursorY);
		int charWidth = fm.stringWidth("a");
        y += (lineSize * screenLine);
        String text = getLineAt(cursorY).toString();
        if (cursorX < pixelToChar(xOffset, cursorY))
        	return;
        int cursorPixels = fm.stringWidth(text.substring(pixelToChar(xOffset, cursorY), cursorX)) + 3;;
        
        // Opacity comes from fAlpha, which paint pulses; resetComposite restores the context
        // afterwards.
        g.setAlphaComposite(3, fAlpha);
        // Insert mode draws an I-beam from max ascent to max descent with 4 px bars at each end;
        // overwrite mode fills a box as wide as the character under the cursor, or as wide as "a"
        // at the end of the line.
        if (insertMode) {     
            g.drawLine(cursorPixels + offset - 2, y - fm.getMaxAscent(), cursorPixels + offset + 2,
                    y - fm.getMaxAscent());
            g.drawLine(cursorPixels+ offset, y - fm.getMaxAscent(), cursorPixels + offset, y + fm.getMaxDescent());
            g.drawLine(cursorPixels + offset - 2, y + fm.getMaxDescent(), cursorPixels + offset + 2,
                    y + fm.getMaxDescent());
        } else {
            if (cursorX < text.length())
                charWidth = fm.charWidth(text.charAt(cursorX));
            g.fillRect(cursorPixels + offset, y - fm.getMaxAscent(), charWidth + offset, fm.getMaxAscent()
                    + fm.getMaxDescent());
        }
        g.resetComposite();
	}
    
	public void drawHighlight(GraphicContext g) {
		int startX = -1;
		int startY = -1;
		int endX = -1;
		int endY = -1;
		if (selectedStartY < 0 || selectedEndY < 0 || selectedStartX < 0 || selectedEndX < 0)
			return;
		
		// Puts the ends in order so (startX, startY) comes first; on one line the smaller column
		// becomes the start.
		if (selectedEndY < selectedStartY) {
			endX = selectedStartX;
			endY = selectedStartY;
			startX = selectedEndX;
			startY = selectedEndY;
			if (selectedEndX < selectedStartX) {
				startX = selectedEndX;
				endX = selectedStartX;
			}
		} else {
			startX = selectedStartX;
			startY = selectedStartY;
			endX = selectedEndX;
			endY = selectedEndY;
			if (selectedEndY == selectedStartY && selectedEndX < selectedStartX) {
				startX = selectedEndX;
				endX = selectedStartX;
			}
		}
		int left;
		int top;
		int width;
		int height;
		int charXOffset = pixelToChar(xOffset, startY);
		String text;
		g.setColor(Color.lightGray);
		left = 0;
		text = getLineAt(startY).toString();
		// On the first line the fill starts where startX falls from the first visible character,
		// or at 0 when startX is scrolled off to the left.
		if (startX > charXOffset) {
			left = fm.stringWidth(text.substring(charXOffset, startX)) + 3;
		}
		left += 0;
		// Row tops are (line - topLine) * lineSize, so lines above the view get negative tops.
		top = (startY - topLine) * lineSize;
		width = 0;
		height = lineSize;
		if (startY == endY) {
			width = fm.stringWidth(text.substring(startX, endX)) + 3;
			g.fillRect(left, top, width, height);
		} else {
			width = fm.stringWidth(text.substring(startX)) + 3;
			g.fillRect(left, top, width, height);
		}
		// Middle lines are filled from the left edge to the end of their visible text and the last
		// line up to endX; every fill adds the 3 px margin to its width.
		for (int i = startY + 1; i < endY; i++) {
			left = 0;
			top = (i - topLine) * lineSize;
			text = getLineAt(i).toString();
			if (pixelToChar(xOffset, i) < text.length()) {
				width = fm.stringWidth(text.substring(pixelToChar(xOffset, i))) + 3;
				g.fillRect(left, top, width, height);
			}
		}
		if (endY > startY) {
			left = 0;
			top = (endY - topLine) * lineSize;
			text = getLineAt(endY).toString();
			if (pixelToChar(xOffset, endY) < endX && text.length() > 0) {
				width = fm.stringWidth(text.substring(pixelToChar(xOffset, endY), endX)) + 3;
				g.fillRect(left, top, width, height);
			}
		}
	}
    
	private void end() {
		StringBuffer temp = getLineAt(cursorY);
		cursorX = temp.length();
		scrollToEnd();
		repaint();
	}
    
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
	}
    
	@Override
	public Dimension getPreferredSize() {
		// Example: with "A" 8 px wide, 30 columns give 240 px; 5 rows of font height 15 give (15 +
		// 2) * 5 = 85 px.
		super.getPreferredSize();
        FontMetrics fm = fView.getContainer().getFontMetrics(getFont());
        int width = fm.stringWidth("A") * columns;
        return new Dimension(width, (fm.getHeight() + 2) * rows);
    }
    
	public int getCursorX() {
		return cursorX;
	}
    
	public int getCursorY() {
		return cursorY;
	}
    
	/**
	 * Returns the live Vector, so changes made through it act on the editor directly.
	 */
	public Vector getEditBuffer() {
		return editBuffer;
	}
    
	public int getMaxWidth() {
		return maxWidth;
	}
	
	public int getVisibleWidth() {
		return visibleWidth;
	}
    
	public int getNumberLines() {
		return editBuffer.size();
	}
    
	protected PropertyChangeSupport getPropertyChange() {
		// Created on first use; the field is transient.
		if (propertyChange == null) {
			propertyChange = new PropertyChangeSupport(this);
		}
		return propertyChange;
	}
    
	public int getScreenColumns() {
		// Columns are counted in widths of 'a', so with a proportional font this is an estimate.
		return (getSize().width / fm.charWidth('a'));
	}
    
	public int getScreenRows() {
		return (int) (getSize().height / lineSize);
	}
    
	public String getSelectedText() {
		int startX = -1;
		int startY = -1;
		int endX = -1;
		int endY = -1;
		String returnString = "";
		String temp;
		String beginning;
		String ending;
		// Returns "" with no selection. Ends are ordered by line, and on one line the smaller
		// column starts; lines are joined with '\n', so "abc", "def", "ghi" with (1,0)-(2,2) gives
		// "bc\ndef\ngh".
		if (selectedEndX == -1 || selectedEndY == -1 || selectedStartX == -1 || selectedStartY == -1)
			return "";
		
		if (selectedEndY < selectedStartY) {
			endX = selectedStartX;
			endY = selectedStartY;
			startX = selectedEndX;
			startY = selectedEndY;
		} else {
			startX = selectedStartX;
			startY = selectedStartY;
			endX = selectedEndX;
			endY = selectedEndY;
		}
	
		if (startY == endY) {
			temp = getLineAt(startY).toString();
			return temp.substring(Math.min(startX, endX), Math.max(startX, endX));
		} else {
			temp = getLineAt(startY).toString();
			returnString = temp.substring(startX);
		}
		for (int i = startY + 1; i < endY; i++) {
			returnString += '\n' + getLineAt(i).toString();
		}
		if (endY > startY) {
			temp = getLineAt(endY).toString();
			beginning = temp.substring(0, endX);
			returnString += '\n' + beginning;
		}
		return returnString;
	}
    
	public synchronized String getText() {
		StringBuffer returnString = new StringBuffer();
		// Each line is followed by "\n", including the last, so lines "a" and "b" give "a\nb\n";
		// markers already stripped by getLineAt are not doubled.
		for (int i = 0; i < editBuffer.size(); i++) {
			returnString.append(getLineAt(i));
			returnString.append("\n");
		}
		return returnString.toString();
	}
    
	public int getTopLine() {
		return topLine;
	}
    
	public int getXOffset() {
		return xOffset;
	}
    
	public void goToLine(int linenum) {
		// Takes a 1-based line number; numbers outside 1 to the line count are ignored. The target
		// line becomes the top line, then the column is clamped to its length.
		linenum--;
		if (linenum > editBuffer.size() - 1)
			return;
		if (linenum < 0)
			return;
		cursorY = linenum;
		resetTopLine(cursorY);
        
		StringBuffer temp = getLineAt(cursorY);
		if (cursorX >= temp.length())
			cursorX = temp.length();
		if (cursorY >= getSize().height / lineSize + topLine)
			resetTopLine(cursorY + 1 - (getSize().height / lineSize));
		scrollToCursor();
	}
    
	private void handleException(Throwable exception) {
		System.out.println(exception.getClass().getName());
		System.out.println(exception.getMessage());
		exception.printStackTrace();
	}
    
	private void home() {
		// Column 0 and scroll fully left.
		cursorX = 0;
		resetXOffset(0);
		repaint();
	}
    
	private void insertChar(char c) {
		bufferSaved = false;
		StringBuffer temp = getLineAt(cursorY);
		// Insert mode puts c before the cursor column; overwrite replaces the character under the
		// cursor, or appends at the line end. Tabs are not expanded here, unlike insertString.
		if (insertMode)
			temp.insert(cursorX, c);
		else if (cursorX < temp.length())
			temp.setCharAt(cursorX, c);
		else
			temp.insert(cursorX, c);
        editBuffer.setElementAt(temp, cursorY);
        cursorX++;
		scrollToEnd();
		if (wordWrapMode)
			formatCurrentParagraph();
		fireText();
		repaint();
	}
	
	private void insertString(String s) {
		bufferSaved = false;
		StringBuffer temp = null;
		for (int i = 0; i < s.length(); i++) {
			// A '\n' goes through splitLine, which moves the cursor to the start of the new line.
			// After each other character the whole line is tab-expanded, and the cursor advances
			// by one plus any growth: inserting '\t' at column 1 of "a" gives "a\t" (length 2),
			// then "a   " (length 4), so cursorX goes 1 + 1 + 2 = 4.
			if (s.charAt(i) == '\n') {
				splitLine();
			} else {
				temp = getLineAt(cursorY);
				if (insertMode)
					temp.insert(cursorX, s.charAt(i));
				else if (cursorX >= temp.length())
					temp.insert(cursorX, s.charAt(i));
				else
					temp.setCharAt(cursorX, s.charAt(i));
				int before = temp.length();
				temp = convertTabs(temp);
				editBuffer.setElementAt(temp, cursorY);
				cursorX += 1 + temp.length() - before;
			}
		}
		if (wordWrapMode)
			formatCurrentParagraph();
		scrollToEnd();
		fireText();
		repaint();
	}
    
	public void append(String s) {
		// Moves to the end first, then inserts as insertString does but without tab expansion, and
		// neither clears bufferSaved nor fires text listeners itself; splitLine, used for each
		// '\n', still fires them.
		bottom();
		StringBuffer temp = null;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '\n') {
				splitLine();
			} else {
				temp = getLineAt(cursorY);
				if (insertMode)
					temp.insert(cursorX, s.charAt(i));
				else if (cursorX >= temp.length())
					temp.insert(cursorX, s.charAt(i));
				else
					temp.setCharAt(cursorX, s.charAt(i));
				editBuffer.setElementAt(temp, cursorY);
				cursorX++;
			}
		}
		scrollToEnd();
		bottom();
		repaint();
	}
    
	public boolean isEditable() {
		return editable;
	}
    
	/**
	 * Returns true to indicate that this component should participate in focus
	 * traversal.
	 */
	public boolean isFocusTraversable() {
		return true;
	}
    
	public boolean isInsertMode() {
		return insertMode;
	}
    
	public boolean isSaved() {
		return bufferSaved;
	}
    
	public void jumpToSelection() {
		// Puts the selection's start line at the top unless it lies in the last page; then that
		// line becomes the bottom row. Example: 100 lines, 10 rows, start at 95: 95 is not below
		// 90, so topLine becomes 95 - 10 + 1 = 86.
		int pageSize = getSize().height / lineSize;
		if (selectedStartY < getEditBuffer().size() - pageSize) {
			resetTopLine(selectedStartY);
		} else {
			resetTopLine(selectedStartY - pageSize + 1);
		}
		repaint();
	}
    
	private void left() {
		StringBuffer temp;
		// At (0,0) nothing moves; at column 0 the cursor goes to the end of the previous line.
		if (cursorX == 0 && cursorY == 0)
			return;
		if (cursorX == 0) {
			upline();
			temp = getLineAt(cursorY);
			cursorX = temp.length();
			scrollToEnd();
		} else {
			cursorX--;
			scrollToCursor();
		}
		repaint();
	}
	
	private void moveLinesDown() {
		// Opens an empty line at cursorY by growing the buffer by one and copying each line from
		// cursorY down one slot.
		StringBuffer temp = new StringBuffer("");
		StringBuffer moveLine;
		editBuffer.addElement(temp);
		for (int i = editBuffer.size() - 1; i > cursorY; i--) {
			moveLine = getLineAt(i - 1);
			editBuffer.setElementAt(moveLine, i);
		}
		editBuffer.setElementAt(new StringBuffer(""), cursorY);
	}
    
	private void moveLinesUp(int lineToRemove) {
		StringBuffer moveLine;
		// Removes line lineToRemove by shifting every later line up one and dropping the last
		// slot; the event reports the count before and after.
		for (int i = lineToRemove; i < editBuffer.size() - 1; i++) {
			moveLine = getLineAt(i + 1);
			editBuffer.setElementAt(moveLine, i);
		}
		editBuffer.removeElementAt(editBuffer.size() - 1);
		firePropertyChange("numberLines", new Integer(editBuffer.size() + 1), new Integer(editBuffer.size()));
	}
    
	private void nextWord() {
		StringBuffer temp = getLineAt(cursorY);
		if (cursorX >= temp.length() - 1 && cursorY >= editBuffer.size() - 1)
			return;
		// At the line end the cursor moves to the next line's start; on a space it skips to the
		// next non-space; inside a word it skips the word and the spaces after it, going to the
		// next line when only spaces remain.
		if (cursorX == temp.length()) {
			downline();
			cursorX = 0;
			resetXOffset(0);
		} else if (temp.charAt(cursorX) == ' ') {
			int i;
			for (i = cursorX; i < temp.length() - 1 && temp.charAt(i) == ' '; i++);
			cursorX = i;
		} else {
			int i;
			for (i = cursorX; i < temp.length() && temp.charAt(i) != ' '; i++);
			if (i == temp.length())
				cursorX = i;
			else {
				cursorX = i;
				for (i = cursorX; i < temp.length() - 1 && temp.charAt(i) == ' '; i++);
				if (i == temp.length() - 1) {
					downline();
					cursorX = 0;
					resetXOffset(0);
				} else
					cursorX = i;
			}
		}
		scrollToEnd();
		repaint();
	}
    
	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// A width change alters where lines wrap, so the whole buffer is reflowed.
		if(wordWrapMode)
		formatEntireBuffer();
		// The old value 0 makes listeners hear the current row and column counts whenever those
		// are not zero, since equal old and new values fire nothing.
		firePropertyChange("screenRows", new Integer(0), new Integer(getScreenRows()));
		firePropertyChange("screenColumns", new Integer(0), new Integer(getScreenColumns()));
	}
	
	@Override
	public void keyPressed(KeyEvent keyEvent) {
		if (!isEnabled())
			return;
		if (!hasFocus())
			return;
		char newKeyChar = keyEvent.getKeyChar();
		int newKeyCode = keyEvent.getKeyCode();
		// Shortcuts are handled before the switch, where C, V and X then fall to default. In the
		// movement cases, Shift anchors the selection at the cursor only when none exists, then
		// the moved cursor becomes its end; without Shift the selection is cleared.
		if (newKeyCode == KeyEvent.VK_C && (keyEvent.isControlDown() || keyEvent.isMetaDown())) {
			copy();
		} else if (newKeyCode == KeyEvent.VK_V && (keyEvent.isControlDown() || keyEvent.isMetaDown()) && editable) {
			paste();
		} else if (newKeyCode == KeyEvent.VK_X && (keyEvent.isControlDown() || keyEvent.isMetaDown()) && editable) {
			cut();
		}
		boolean b;
		switch (newKeyCode) {
		case KeyEvent.VK_BACK_SPACE:
			// Backspace moves left and then deletes forward, removing the character that was
			// before the cursor, or joining with the previous line at column 0. At (0,0) deletion
			// happens only when a selection exists.
			b = cursorX == 0 && cursorY == 0;
			left();
			if (editable && (!b || selectedEndX > -1))
				deleteChar();
			break;
		case KeyEvent.VK_TAB: //pad with spaces up to the next tab stop
			// Insert mode is forced for the padding and restored after: from column 5 three spaces
			// reach 8, and at column 4 a full four are added. The event is consumed so later
			// handlers do not act on it.
			b = insertMode;
			insertMode = true;
			if (editable)
				do {
					insertChar(' ');
				} while (cursorX % TAB_STOP != 0);
			insertMode = b;
			keyEvent.consume();
			break;
		case KeyEvent.VK_ENTER:
			if (editable)
				splitLine();
			break;
		case KeyEvent.VK_PAGE_UP:
			if (keyEvent.isShiftDown() && selectedStartX == -1) {
				selectedStartX = cursorX;
				selectedStartY = cursorY;
			}
			pageUp();
			break;
		case KeyEvent.VK_PAGE_DOWN:
			if (keyEvent.isShiftDown() && selectedStartX == -1) {
				selectedStartX = cursorX;
				selectedStartY = cursorY;
			}
			pageDown();
			break;
		// Ctrl+End goes to the end of the document, plain End to the end of the line.
		case KeyEvent.VK_END:
			if (keyEvent.isControlDown())
				bottom();
			else {
				if (keyEvent.isShiftDown() && selectedStartX == -1) {
					selectedStartX = cursorX;
					selectedStartY = cursorY;
				}
				end();
			}
			if (keyEvent.isShiftDown()) {
				selectedEndX = cursorX;
				selectedEndY = cursorY;
			} else
				unselect();
			break;
		case KeyEvent.VK_HOME:
			if (keyEvent.isControlDown())
				top();
			else {
				if (keyEvent.isShiftDown() && selectedStartX == -1) {
					selectedStartX = cursorX;
					selectedStartY = cursorY;
				}
				home();
			}
			if (keyEvent.isShiftDown()) {
				selectedEndX = cursorX;
				selectedEndY = cursorY;
			} else
				unselect();
			break;
		case KeyEvent.VK_LEFT:
			if (keyEvent.isControlDown()) {
				previousWord();
			} else if (keyEvent.isShiftDown()) {
				if (selectedStartX == -1) {
					selectedStartX = cursorX;
					selectedStartY = cursorY;
				}
				left();
				selectedEndX = cursorX;
				selectedEndY = cursorY;
			} else {
				unselect();
				left();
			}
			break;
		case KeyEvent.VK_UP:
			if (keyEvent.isShiftDown()) {
				if (selectedStartX == -1) {
					selectedStartX = cursorX;
					selectedStartY = cursorY;
				}
				upline();
				selectedEndX = cursorX;
				selectedEndY = cursorY;
			} else {
				upline();
				unselect();
			}
			break;
		case KeyEvent.VK_RIGHT:
			if (keyEvent.isControlDown())
				nextWord();
			else if (keyEvent.isShiftDown()) {
				if (selectedStartX == -1) {
					selectedStartX = cursorX;
					selectedStartY = cursorY;
				}
				right();
				selectedEndX = cursorX;
				selectedEndY = cursorY;
			} else {
				unselect();
				right();
			}
			break;
		case KeyEvent.VK_DOWN:
			if (keyEvent.isShiftDown()) {
				if (selectedStartX == -1) {
					selectedStartX = cursorX;
					selectedStartY = cursorY;
				}
				downline();
				selectedEndX = cursorX;
				selectedEndY = cursorY;
			} else {
				downline();
				unselect();
			}
			break;
		// Ctrl+Delete cuts; plain Delete deletes forward.
		case KeyEvent.VK_DELETE:
			if (keyEvent.isControlDown() && editable)
				cut();
			else if (editable)
				deleteChar();
			break;
		// Ctrl+Insert copies, Shift+Insert pastes, and plain Insert toggles insert and overwrite.
		case KeyEvent.VK_INSERT:
			if (keyEvent.isControlDown())
				copy();
			else if (keyEvent.isShiftDown() && editable)
				paste();
			else {
				if (editable)
					setInsertMode(!insertMode);
			}
			break;
		default:
			break;
		}
	}
    
	@Override
	public void keyTyped(KeyEvent keyEvent) {
		if (!isEnabled())
			return;
		if (!hasFocus())
			return;
		char newChar = keyEvent.getKeyChar();
		int newKeyCode = keyEvent.getKeyCode();
		if (newChar == KeyEvent.CHAR_UNDEFINED)
			return;
		int mod = keyEvent.getModifiers();
		// Characters are typed when Alt and Ctrl are both up, or both down (commonly AltGr).
		if (((mod & KeyEvent.ALT_MASK) != 0) == ((mod & KeyEvent.CTRL_MASK) != 0))
			if (newChar >= 32 && newChar != 127 && editable) {
				deleteSelectedText();
				insertChar(newChar);
			}
	}
	
	/**
	 * Handles one press-drag-release gesture registered with the view: begin places the cursor and
	 * anchors a selection, and drag moves its end.
	 */
	protected class MouseTextEditorAction implements View.MouseAction {
		
		public boolean begin(MouseEvent e, Point p) {
			if (!isEnabled())
				return false;
			// Takes focus, then turns the click into control-relative pixels; rows below the last
			// line map to the last line. The column is found by stepping back from the line end
			// until the width from the first visible character to the cursor is less than x.
			fView.hasFocus(EditorControl.this);
			int top = baseline;
			int x = e.getX() - fZone.x;
			int y = e.getY() - fZone.y;
			cursorY = y / lineSize + topLine;
			if (cursorY > editBuffer.size() - 1)
				cursorY = editBuffer.size() - 1;
			if (cursorY < 0)
				return false;
			String text = getLineAt(cursorY).toString();
			cursorX = text.length();
			int possibleCursorPos;
			while (cursorX > 0) {
				possibleCursorPos = fm.stringWidth(text.substring(pixelToChar(xOffset, cursorY), cursorX));
				if (possibleCursorPos < x)
					break;
				cursorX--;
			}
			// A click starts a fresh selection anchored here with no end, so nothing is
			// highlighted until a drag.
			selectedStartX = cursorX;
			selectedEndX = -1;
			selectedStartY = cursorY;
			selectedEndY = -1;
			return true;
		}
		
		public boolean drag(MouseEvent e, Point first, Point old, Point cur) {
			if (!isEnabled())
				return false;
			int x = e.getX() - fZone.x;
			// Dragging past the right or left edge moves the cursor one character, which scrolls
			// the text; a y above the top is clamped to 0.
			if (x > fZone.width)
				right();
			if (x < 0)
				left();
			int top = baseline;
			int y = e.getY() - fZone.y;
			if (y < 0)
				y = 0;
			selectedEndY = y / lineSize + topLine;
			if (selectedEndY > editBuffer.size() - 1)
				selectedEndY = editBuffer.size() - 1;
			String text = getLineAt(selectedEndY).toString();
			if (pixelToChar(xOffset, selectedEndY) > text.length())
				xOffset = positionToPixel(text.length(), selectedEndY);
			cursorX = text.length();
			int possibleCursorPos;
			while (cursorX > 0) {
				possibleCursorPos = fm.stringWidth(text.substring(pixelToChar(xOffset, selectedEndY), cursorX));
				if (possibleCursorPos < x)
					break;
				cursorX--;
			}
			// The cursor follows the dragged end of the selection.
			selectedEndX = cursorX;
			cursorY = selectedEndY;
			if (cursorY > editBuffer.size() - 1)
				cursorY = editBuffer.size() - 1;
			if (y > fZone.height)
				downline();
			else if (y < topLine)
				upline();
			return true;
		}
		
		public boolean end(MouseEvent e, Point p) {
			return true;
		}
		
		public void done(MouseEvent e) {
		}
		
		public void display(GraphicDevice g, MouseEvent e, Point first, Point old, Point cur, int display) {
			// Paints the control only when display equals 1.
			if (display == 1)
				paint(g.getGraphics());
		}
	}
	
	@Override
	public boolean mousePressed(MouseEvent e) {
		// Each press registers a new action, and the view drives its begin, drag and end calls.
		return fView.registerMouseAction(new MouseTextEditorAction(), e);
	}
    
	private void pageDown() {
		// Moves the cursor one screen of rows, clamped to the last line. The view moves only while
		// topLine + page stays below the last line index: 100 lines, 10 rows, topLine 85 gives 95
		// < 99, so topLine becomes 95.
		int pageSize = getSize().height / lineSize;
		if (cursorY + pageSize > editBuffer.size() - 1)
			cursorY = editBuffer.size() - 1;
		else
			cursorY += pageSize;
		if (topLine + pageSize < editBuffer.size() - 1) {
			resetTopLine(topLine + pageSize);
		}
		StringBuffer temp = getLineAt(cursorY);
		if (cursorX >= temp.length())
			cursorX = temp.length();
		scrollToCursor();
		repaint();
	}
    
	private void pageUp() {
		int pageSize = getSize().height / lineSize;
		if (cursorY - pageSize < 0)
			cursorY = 0;
        else
        	cursorY -= pageSize;
		if (topLine - pageSize < 0) {
			resetTopLine(0);
		} else {
			resetTopLine(topLine - pageSize);
		}
		StringBuffer temp = getLineAt(cursorY);
		if (cursorX >= temp.length())
			cursorX = temp.length();
		scrollToCursor();
		repaint();
	}
	
	public void paste() {
		if (!isEnabled())
			return;
		// The selection is deleted before the clipboard is read, so it is gone even if reading
		// fails; a failure is only printed.
		deleteSelectedText();
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable clipData = clipboard.getContents(this);
		String clipString;
		try {
			clipString = (String) clipData.getTransferData(DataFlavor.stringFlavor);
			insertString(clipString);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
    
	private void previousWord() {
		// At column 0 moves to the end of the previous line. Otherwise findPreviousChar and
		// findPreviousNotChar step back over spaces and a word, leaving the cursor just after the
		// space before the word, or at column 0 when a search reaches the line start.
		if (cursorX == 0 && cursorY == 0)
			return;
		boolean moveTwice = false;
		int currentPosition = cursorX;
		StringBuffer temp = getLineAt(cursorY);
		if (cursorX > 0 && temp.charAt(cursorX - 1) == ' ')
			moveTwice = true;
		if (cursorX == 0) {
			upline();
			end();
			return;
		} else if (cursorX == temp.length()) {
			currentPosition = findPreviousChar(' ', cursorX - 1, temp);
			cursorX = currentPosition + 1;
			repaint();
			return;
		} else if (temp.charAt(cursorX) == ' ') {
			currentPosition = findPreviousNotChar(' ', cursorX, temp);
			if (currentPosition == 0) {
				cursorX = 0;
				resetXOffset(0);
				repaint();
				return;
			}
			currentPosition = findPreviousChar(' ', currentPosition, temp);
			if (currentPosition == 0) {
				cursorX = 0;
				resetXOffset(0);
				repaint();
				return;
			}
			cursorX = currentPosition + 1;
		} else {
			currentPosition = findPreviousChar(' ', currentPosition, temp);
			if (currentPosition == 0) {
				cursorX = 0;
				resetXOffset(0);
				repaint();
				return;
			} else if (!moveTwice) {
				cursorX = currentPosition + 1;
				scrollToCursor();
				repaint();
				return;
			} else {
				currentPosition = findPreviousNotChar(' ', currentPosition, temp);
				if (currentPosition == 0) {
					cursorX = 0;
					resetXOffset(0);
					repaint();
					return;
				}
				currentPosition = findPreviousChar(' ', currentPosition, temp);
				if (currentPosition == 0) {
					cursorX = 0;
					resetXOffset(0);
					repaint();
					return;
				}
				cursorX = currentPosition + 1;
			}
		}
		scrollToCursor();
		repaint();
	}
    
	private int findPreviousChar(char c, int currentPos, StringBuffer buffer) {
		// Scans from currentPos down to index 1 and returns the first index holding c, or 0 when
		// none does, since index 0 is never tested. Example: "ab cd" from 4 returns 2.
		int i = currentPos;
		while (i > 0) {
			if (buffer.charAt(i) == c)
				break;
			i--;
		}
		return i;
	}
    
	private int findPreviousNotChar(char c, int currentPos, StringBuffer buffer) {
		// Like findPreviousChar but stops at the first index not holding c; returns 0 when indexes
		// 1 to currentPos all hold c.
		int i = currentPos;
		while (i > 0) {
			if (buffer.charAt(i) != c)
				break;
			i--;
		}
		return i;
	}
    
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		getPropertyChange().removePropertyChangeListener(listener);
	}
    
	private void resetTopLine(int newTopLine) {
		// Negative values are clamped to 0, and the event fires only when the stored value
		// changes.
		int saveTopLine = topLine;
		topLine = Math.max(newTopLine, 0);
		if (topLine != saveTopLine)
			firePropertyChange("topLine", new Integer(saveTopLine), new Integer(newTopLine));
	}
    
	private void resetXOffset(int newXOffset) {
		// Under word wrap lines fit the width, so the offset is pinned to 0 and no event fires.
		if (wordWrapMode) {
			xOffset = 0;
			return;
		}
		int saveXOffset = xOffset;
		xOffset = newXOffset;
		if (xOffset != saveXOffset)
			firePropertyChange("XOffset", new Integer(saveXOffset), new Integer(xOffset));
	}
    
	private void right() {
		// At the end of the last line nothing happens; at any other line end the cursor goes to
		// the next line's start.
		StringBuffer temp = getLineAt(cursorY);
		if (cursorX >= temp.length() && cursorY >= editBuffer.size() - 1)
			return;
		if (cursorX >= temp.length() && cursorY < editBuffer.size() - 1) {
			downline();
			cursorX = 0;
			resetXOffset(0);
		} else
			cursorX++;
		scrollToEnd();
		repaint();
	}
    
	public void selectAll() {
		// Selects from (0,0) to after the last character of the last line.
		selectedStartX = 0;
		selectedStartY = 0;
		StringBuffer temp = getLineAt(editBuffer.size() - 1);
		selectedEndX = temp.length();
		selectedEndY = editBuffer.size() - 1;
		repaint();
	}
    
	public void setCursorX(int newCursorX) {
		// Stores the value without a bounds check or repaint; callers must keep it valid for
		// getLineAt.
		cursorX = newCursorX;
	}
    
	public void setCursorY(int newCursorY) {
		cursorY = newCursorY;
	}
    
	public void setEditable(boolean newEditable) {
		editable = newEditable;
		repaint();
	}
    
	public void setEditBuffer(Vector newEditBuffer) {
		// Replaces the line store without moving the cursor or firing events; formatEntireBuffer
		// resets the cursor itself before calling this.
		editBuffer = newEditBuffer;
	}
    
	public void setFont(Font newFont) {
		// Metrics are refreshed before any reflow, since wrapping measures text with them.
		fFont = newFont;
		setupFontData();
		
		if (wordWrapMode) formatEntireBuffer();
		
		// force a complete repaint
		repaint();
	}
    
	public void setInsertMode(boolean newInsertMode) {
		insertMode = newInsertMode;
		repaint();
	}
    
	public void setMaxWidth(int newMaxWidth) {
		int saveMaxWidth = maxWidth;
		maxWidth = newMaxWidth;
		if (maxWidth != saveMaxWidth)
			firePropertyChange("maxWidth", new Integer(saveMaxWidth), new Integer(newMaxWidth));
	}

	public void setVisibleWidth(int newVisibleWidth) {
		int saveMaxWidth = visibleWidth;
		visibleWidth = newVisibleWidth;
		if (visibleWidth != saveMaxWidth)
			firePropertyChange("visibleWidth", new Integer(saveMaxWidth), new Integer(newVisibleWidth));
	}
    
	/**
	 * readLine() drops line terminators, so the new lines carry no '\n' markers, and an empty
	 * string leaves the buffer with one empty line. Tabs are expanded as each line is read.
	 */
	public synchronized void setText(String newText) {
		StringBuffer inLine = null;
		boolean done = false;
		// The old lines, cursor, scroll and selection are all reset before reading.
		editBuffer.removeAllElements();
		cursorX = 0;
		cursorY = 0;
		xOffset = 0;
		topLine = 0;
		unselect();
		try {
			BufferedReader in = new BufferedReader(new StringReader(newText));
			while (!done) {
				String temp = in.readLine();
				if (temp == null)
					done = true;
				else {
					inLine = new StringBuffer(temp);
					inLine = convertTabs(inLine);
					editBuffer.addElement(inLine);
				}
			}
			in.close();
		} catch (IOException ex) {
			System.err.println(ex.getMessage());
		}
		if (editBuffer.size() == 0)
			editBuffer.addElement(new StringBuffer(""));
		if (getEditBuffer().size() > 0) {
			if (wordWrapMode)
				formatCurrentParagraph();
			scrollToEnd();
		}
		// The buffer now holds at least one line, so with old value 0 this event always fires.
		firePropertyChange("numberLines", new Integer(0), new Integer(editBuffer.size()));
		repaint();
	}
    
	public void setTopLine(int newTopLine) {
		// Unlike resetTopLine, neither clamps nor fires a topLine event.
		topLine = newTopLine;
	}
    
	public boolean isWordWrapMode() {
		return wordWrapMode;
	}
    
	public void setWordWrapMode(boolean b) {
		// Turning wrap on reflows the whole buffer and moves the cursor to the start; turning it
		// off leaves lines as they were wrapped.
		bufferSaved = false;
		wordWrapMode = b;
		if (b) {
			formatEntireBuffer();
		}
	}
	
	private void setupFontData() {
		// Example: font height 15, ascent 12, leading 1 gives lineSize 17 and baseline 15.
		int linePadding = 2;
		fm = fView.getContainer().getFontMetrics(getFont());
		baseline = fm.getLeading() + fm.getAscent() + linePadding;
		lineSize = fm.getHeight() + linePadding;
	}
    
	public void setXOffset(int newXOffset) {
		// Same pinning as resetXOffset under wrap, but this repaints and fires no event.
		if (wordWrapMode) {
			xOffset = 0;
			repaint();
			return;
		}
		xOffset = newXOffset;
		repaint();
	}
    
	private void splitLine() {
		// Example: "hello" with cursorX 2 keeps "he\n" and inserts "llo" below with the cursor at
		// its start; the '\n' ends the paragraph for formatParagraphAt.
		String temp = getLineAt(cursorY).toString();
		String beginning = temp.substring(0, cursorX);
		String ending = "";
		if (temp.length() > cursorX)
			ending = temp.substring(cursorX);
		editBuffer.setElementAt(new StringBuffer(beginning + "\n"), cursorY);
		cursorY++;
		cursorX = 0;
		moveLinesDown();
		editBuffer.setElementAt(new StringBuffer(ending), cursorY);
		if (isWordWrapMode())
			formatCurrentParagraph();
		// Scrolls when the new line falls below the last visible row.
		if (cursorY >= getSize().height / lineSize + topLine)
			resetTopLine(cursorY + 1 - (getSize().height / lineSize));
		firePropertyChange("numberLines", new Integer(editBuffer.size() - 1), new Integer(editBuffer.size()));
		fireText();
		repaint();
	}
	
	private void top() {
		// Cursor and view both go to the start of the document.
		cursorX = 0;
		resetXOffset(0);
		cursorY = 0;
		resetTopLine(0);
		repaint();
	}
    
	public void undo() {
	}
    
	private void unselect() {
		selectedStartX = -1;
		selectedStartY = -1;
		selectedEndX = -1;
		selectedEndY = -1;
	}
    
	private void upline() {
		if (cursorY == 0) {
			resetTopLine(0);
			repaint();
			return;
		}
		cursorY--;
		StringBuffer temp = getLineAt(cursorY);
		if (cursorX >= temp.length())
			cursorX = temp.length();
		scrollToCursor();
		if (cursorY >= (int) getSize().height / (int) lineSize + topLine)
			resetTopLine(cursorY - (getSize().height / lineSize));
		if (cursorY < topLine)
			resetTopLine(cursorY);
		repaint();
	}
	
	public int getColumns() {
		return columns;
	}
    
	public void setColumns(int columns) {
		this.columns = columns;
	}
    
	public int getRows() {
		return rows;
	}
    
	public void setRows(int rows) {
		this.rows = rows;
	}
    
	private String getNextWord() {
		// Returns everything up to the first space after any leading spaces, and leaves that space
		// at the front of gParagraph. Example: "ab cd" returns "ab" leaving " cd"; the next call
		// returns " cd" and empties it. Words after the first keep their leading space.
		String nextWord = "";
		int i = 0;
		for (i = 0; i < gParagraph.length() && gParagraph.charAt(i) == ' '; i++);
		for (; i < gParagraph.length(); i++) {
			if (gParagraph.charAt(i) == ' ') {
				nextWord = gParagraph.substring(0, i);
				gParagraph.delete(0, i);
				return nextWord;
			}
		}
		nextWord = gParagraph.toString();
		gParagraph = new StringBuffer("");
		return nextWord;
	}
    
	private void formatEntireBuffer() {
		// Rebuilds all lines into a new Vector, resetting cursor, topLine and selection first
		// since old positions no longer map. A line that is empty or starts with a space begins a
		// new paragraph; any other line continues the current one. Words fill a line while its
		// width plus the word plus one space stays below the control width.
		Vector tempVector = new Vector();
		StringBuffer labelLine = new StringBuffer("");
		StringBuffer nextWord;
		StringBuffer currentLine;
		gParagraph = new StringBuffer("");
		boolean newParagraph = true;
		cursorX = 0;
		cursorY = 0;
		resetTopLine(0);
		selectedStartX = -1;
		selectedStartY = -1;
		selectedEndX = -1;
		selectedEndY = -1;
		for (int i = 0; i < getEditBuffer().size(); i++) {
			currentLine = (StringBuffer) getEditBuffer().elementAt(i);
			if (currentLine.length() != 0 && currentLine.charAt(0) != ' ')
				newParagraph = false;
			else {
				if (newParagraph && i > 0)
					tempVector.addElement(labelLine);
				else if (i > 0)
					tempVector.addElement(trimStringBuffer(labelLine));
				labelLine = new StringBuffer("");
				// A blank line after text is kept as a blank line.
				if (currentLine.length() == 0 && !newParagraph) {
					tempVector.addElement(new StringBuffer(""));
					newParagraph = true;
					continue;
				}
				newParagraph = true;
			}
			gParagraph.append(currentLine);
			while (gParagraph.length() > 0) {
				nextWord = new StringBuffer(getNextWord());
				if (fm.stringWidth(labelLine.toString()) + fm.stringWidth(nextWord.toString()) + fm.stringWidth(" ") < getSize().width) {
					// getNextWord() leaves the separating space at the front of the next word, so
					// a space is added here only when the word has none and the line is not empty.
					if (nextWord.charAt(0) != ' ' && labelLine.length() > 0) {
						labelLine.append(" ");
						labelLine.append(nextWord);
					} else
						labelLine.append(nextWord);
				} else {
					tempVector.addElement(trimStringBuffer(labelLine));
					labelLine = trimStringBuffer(nextWord);
				}
			}
		}
		// The last line built is added after the loop; no numberLines event is fired here.
		tempVector.addElement(labelLine);
		setEditBuffer(tempVector);
		repaint();
	}
	
	private void formatParagraphAt(int y) {
		int linesToFormat = 1;
		StringBuffer textToFormat;
		List<StringBuffer> newLines;
		int paragraphBeginsAt = 0;
		String line;
		if (getEditBuffer().size() == 0)
			return;
		for (int i = y; i >= 0; i--) {
			line = getEditBuffer().elementAt(i).toString();
			if (line.equals("") || line.endsWith("\n")) {
				paragraphBeginsAt = (i == y ? i : i + 1);
				break;
			}
			if (line.charAt(0) == '.' || line.charAt(0) == ' ') {
				paragraphBeginsAt = i;
				break;
			}
		}
		// textToFormat is the stored StringBuffer itself, so the appends change that line in place
		// until the rewrapped lines replace it.
		textToFormat = (StringBuffer) getEditBuffer().elementAt(paragraphBeginsAt);
		// Following lines are joined with single spaces until an empty line, one starting with '.'
		// or ' ', or one ending in '\n'.
		for (int i = paragraphBeginsAt + 1; i < getEditBuffer().size(); i++) {
			line = getEditBuffer().elementAt(i).toString();
			if (line.equals("") || line.charAt(0) == '.' || line.charAt(0) == ' ' || line.endsWith("\n"))
				break;
			linesToFormat++;
			textToFormat.append(" ");
			textToFormat.append(getEditBuffer().elementAt(i).toString());
		}
		newLines = getFormattedParagraph(textToFormat);
		int lineIndex = 0;
		// The first lines are overwritten, extras inserted, surplus removed: 2 old lines rewrapped
		// into 3 overwrite two and insert the third at paragraphBeginsAt + 2; 3 old into 2 remove
		// the line at paragraphBeginsAt + 2.
		for (int i = paragraphBeginsAt; lineIndex < linesToFormat && lineIndex < newLines.size(); lineIndex++, i++)
			getEditBuffer().setElementAt(newLines.get(lineIndex), i);
		if (linesToFormat < newLines.size()) {
			int i = lineIndex + paragraphBeginsAt;
			for (int j = lineIndex; j < newLines.size(); j++, i++)
				getEditBuffer().add(i, newLines.get(j));
		}
		int startDeletingAt = lineIndex + paragraphBeginsAt;
		if (linesToFormat > newLines.size())
			for (int i = lineIndex; i < linesToFormat; i++)
				getEditBuffer().remove(startDeletingAt);
	}
	
	private void formatCurrentParagraph() {
		// After reflowing, a cursor past its line's end carries over to later lines. Example:
		// cursorX 12 on a line now 10 long gives slack 3, so the cursor goes to column 3 of the
		// next line; if that line has 8 characters, slack becomes 3 - 8 + 1 = -4 and the loop
		// stops. With no next line it stays at the end of the current one.
		formatParagraphAt(cursorY);
		if (cursorY >= getEditBuffer().size()) {
			cursorY = getEditBuffer().size() - 1;
			if (cursorY < 0)
				cursorY = 0;
			cursorX = getLineAt(cursorY).length();
			return;
		}
		StringBuffer currentLine = getLineAt(cursorY);
		int slack;
		if (cursorX > currentLine.length()) {
			slack = cursorX - currentLine.length() + 1;
			while (slack > 0) {
				cursorX = slack;
				if (cursorY + 1 >= getEditBuffer().size()) {
					cursorX = getLineAt(cursorY).length();
					return;
				}
				cursorY++;
				currentLine = getLineAt(cursorY);
				slack = cursorX - currentLine.length() + 1;
			}
		}
	}
    
	private List<StringBuffer> getFormattedParagraph(StringBuffer text) {
		// The first word seeds the line; later words keep their leading space from getNextWord, so
		// they are appended directly. The first line is stored as is, later lines lose leading
		// spaces, and at least one line is always returned.
		StringBuffer labelLine = new StringBuffer("");
		List<StringBuffer> tempVector = new ArrayList<StringBuffer>();
		gParagraph = new StringBuffer("");
		gParagraph.append(text);
		labelLine.append(getNextWord());
		while (gParagraph.length() > 0) {
			String nextWord = getNextWord();
			if (fm.stringWidth(labelLine.toString()) + fm.stringWidth(nextWord.toString()) + fm.stringWidth(" ") < getSize().width) {
				if (labelLine.length() == 0)
					labelLine.append(nextWord);
				else
					labelLine.append(nextWord);
			} else {
				if (tempVector.size() == 0)
					tempVector.add(labelLine);
				else
					tempVector.add(trimStringBuffer(labelLine));
				labelLine = new StringBuffer(nextWord.toString());
			}
		}
		if (tempVector.size() == 0)
			tempVector.add(labelLine);
		else
			tempVector.add(trimStringBuffer(labelLine));
		return tempVector;
	}
	
	private StringBuffer trimStringBuffer(StringBuffer s) {
		// Returns a copy with leading spaces removed; trailing spaces are kept.
		StringBuffer temp = new StringBuffer(s.toString());
		while (temp.length() > 0 && temp.charAt(0) == ' ')
			temp.deleteCharAt(0);
		return temp;
	}
	
	@Override
	public String getType() {
		return "editor";
	}
	
	@Override
	public void paint(GraphicContext g) {
		if (!fVisible)
			return;
            // pulse the cursor alpha between 0.1 and 1
            fFrame++;
            // fFrame resets on reaching 1, so fAlpha steps by 0.05 on every paint, falling from 1
            // toward 0.1 and then climbing back.
            if (fFrame == 1) {
                fFrame = 0;
                fAlpha += fInc;
                if (fAlpha <= 0.1f || fAlpha >= 1f)
                    fInc = -fInc;
            }
        // drawComponent draws into a context created for fZone, and the finally block disposes it
        // even if drawing throws.
        GraphicContext gg = g.create(fZone.x, fZone.y, fZone.width, fZone.height);
        try {
		    drawComponent(gg);
        }
        finally {
            gg.dispose();
        }
    }
	
	public Font getFont() {
		return fFont;
	}
        
	public Color getForeground() {
		return fForeground;
	}
        
	public void setForeground(Color c) {
		fForeground = c;
	}
        
	public boolean isForegroundSet() {
		return fForeground != null;
	}
        
	public Color getBackground() {
		return fBackground;
	}
        
	public void setBackground(Color c) {
		fBackground = c;
	}
        
	public boolean isBackgroundSet() {
		return fBackground != null;
	}
	
	/**
	 * Returns whether this Component can be focused.
	 *
	 * @return <code>true</code> if this Component can be focused,
	 *         <code>false</code> otherwise.
	 */
	@Override
    public boolean isFocusable() {
	    return true;
	}
	
	public void removeTextListener(TextListener l) {
		pushTextListeners.remove(l);
	}
	
	public void addTextListener(TextListener l) {
		pushTextListeners.add(l);
	}

	public void fireText() {
		// One TextEvent with id 0 is shared by all listeners, called in the order they were added.
		TextEvent textEvt = new TextEvent(this, 0);
		for (int i=0; i < pushTextListeners.size(); i++) {
			TextListener target = pushTextListeners.get(i);
			target.textValueChanged(textEvt);
		}
	}
}
