/*
 * Implements a single-line text input that keeps its text in a StringBuffer and paints itself on a
 * GraphicContext. Key and mouse events move an integer caret, edit the buffer and set a two-ended
 * selection, and a horizontal offset scrolls long text. Every draw refreshes the font metrics, and
 * caret scrolling depends on them. Edits notify text listeners, Enter notifies action listeners,
 * and Ctrl+Space asks completion listeners to rewrite the text before the caret. Each listener's
 * last completion context is kept until the next caret move or edit clears it.
 */
package com.ralretia.ui.controls;

import com.ralretia.applet.Control;
import com.ralretia.applet.GraphicDevice;
import com.ralretia.applet.GraphicUtilities;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.UIProperties;
import com.google.common.collect.Maps;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Map;
import java.util.Vector;

public class TextFieldControl extends Control {
	/**
	 * Each listener list is cloned under the lock before dispatch, so a listener may add or remove
	 * listeners while an event is being delivered.
	 */
	private Vector<ActionListener> pushListeners= new Vector<>();
	private Vector<TextListener> pushTextListeners= new Vector<>();
	private Vector<CompletionListener> pushCompletionListeners= new Vector<>();

	private java.lang.StringBuffer fBuffer;
	/**
	 * Caret position as a character index from 0 to fBuffer.length(); the caret sits before the
	 * character at that index.
	 */
	private int fXCursor = 0;
	/**
	 * Largest buffer length in characters seen while drawing since the last setText.
	 */
	private int fMaxWidth = 0;
	/**
	 * Y of the text baseline inside the control, recomputed on every draw by setupFontData.
	 */
	private int fBaseLine = 0;
	/**
	 * Metrics of the font used in the latest drawComponent call; every width and scroll
	 * calculation reads them, so they reflect the last paint.
	 */
	private FontMetrics fm;
	private int fLineSize= 0;
	/**
	 * Index of the first visible character; the text is drawn shifted left by the pixel width of
	 * the characters before it.
	 */
	private int fXOffset = 0;
	private boolean fInsert = true;
	/**
	 * Selection ends as character indexes: the anchor and the moving end, in either order; -1 in
	 * either one means no selection.
	 */
	private int selectedStartX = -1;
	private int selectedEndX = -1;
	private boolean editable= true;
	static final int TEXT_XPAD = 0;
	static final int TEXT_YPAD = 10;

	private int columns= 30;
	/**
	 * Zero shows the real text; any other value is drawn once per character in its place, and copy
	 * or cut put that masking on the clipboard.
	 */
	private char echoChar= 0x00;
	private Color foreground= Color.black;
	private Color background= Color.white;
	private Font font;
	/**
	 * A naked field skips the background fill and the bevel border, and drops the 5 pixel baseline
	 * padding.
	 */
	private boolean fNaked;
	/**
	 * Caret blink state: each paint moves fAlpha by fInc (0.05) and flips the sign once alpha
	 * reaches about 0.1 or 1.0, so the caret fades in and out over roughly 18 paints each way.
	 */
	private float fAlpha= 1.f;
	private int fFrame;
	private float fInc= -0.05f;

	protected int fStyle= 0;
	/**
	 * Context returned by each completion listener's last completion, handed back on the next
	 * Ctrl+Space; caret moves and edits clear it, so a context survives only across consecutive
	 * completion requests.
	 */
	private Map<CompletionListener,CompletionContext> fCompletionMap= Maps.newHashMap();

    /**
     * Parallel to fBaseStyle: the same index maps a style property name to its AWT constant.
     */
    private static final int fBaseStyleAWT[] = {Font.PLAIN,Font.BOLD,Font.ITALIC};
    private static final String fBaseStyle[] = {"plain", "bold" ,"italic"};

    private Pixmap fBackgroundImage;

	/**
	 * Reads all appearance settings from the ui properties, keyed by control name and type; a
	 * non-numeric size or fontsize makes Integer.parseInt throw.
	 */
	public TextFieldControl(View father, final String name, final UIProperties ui, final UIProperties text) {
		super(father, name, ui, text);
		fBuffer= new java.lang.StringBuffer("");

		fNaked= ui.getBoolean("naked", name, getType(), false);

		if (ui.getPropertyOrDefault("background", name, getType())!=null)
			background= GraphicUtilities.getColor(ui.getPropertyOrDefault("background", name, getType()));
		else
			background= Color.white;

		// With no foreground property the text color becomes white, replacing the black set in the
		// field initializer.
		if (ui.getPropertyOrDefault("foreground", name, getType())!=null)
			foreground= GraphicUtilities.getColor(ui.getPropertyOrDefault("foreground", name, getType()));
		else
			foreground= Color.white;

		int size= 12;
		if (ui.getPropertyOrDefault("size", name, getType())!=null)
			size= Integer.parseInt(ui.getPropertyOrDefault("size", name, getType()));

		// fontsize is read after size, so it wins when both are given; with neither the size is
		// 12.
		if (ui.getPropertyOrDefault("fontsize", name, getType())!=null)
			size= Integer.parseInt(ui.getPropertyOrDefault("fontsize", name, getType()));

		String fontface= "dialog";
		if (ui.getPropertyOrDefault("font", name, getType())!=null)
			fontface= ui.getPropertyOrDefault("font", name, getType());

		echoChar= 0x00;
		if (ui.getPropertyOrDefault("echochar", name, getType())!=null &&
		  ui.getPropertyOrDefault("echochar", name, getType()).length()>0)
			echoChar= ui.getPropertyOrDefault("echochar", name, getType()).charAt(0);
		if (ui.getPropertyOrDefault("columns", name, getType())!=null)
			columns = ui.getInt("columns", name, getType(), 80);
		// The style name is matched without regard to case; an unknown name leaves fStyle at
		// Font.PLAIN (0).
		if (ui.getPropertyOrDefault("style", name, getType())!=null) {
			String style= ui.getPropertyOrDefault("style", name, getType());

			for (int i=0; i<fBaseStyle.length; i++) {
				if (fBaseStyle[i].equalsIgnoreCase(style)) {
					fStyle= fBaseStyleAWT[i];
					break;
				}
			}
		}

		// This local shadows the font field; a font property replaces it with the view's font of
		// that name, and deriveFont then applies the style and size either way.
		Font font= new Font(fontface, fStyle, size);
		if (ui.getPropertyOrDefault("font", name, getType())!=null) {
			font= fView.getFont(ui.getPropertyOrDefault("font", name, getType()));
		}
		setFont(font.deriveFont(fStyle, size));
		setBackground(background);
		setForeground(foreground);

		// Optional background image named by the back property, drawn behind the field on each
		// paint.
		fBackgroundImage= fView.loadImage(fView.getProperties().getPropertyOrDefault("back", name, getType()));
	}

	public void paint(GraphicContext g) {
		if (!fVisible) return;
		// fFrame is reset to 0 as soon as it reaches 1, so the alpha step runs on every paint.
		fFrame++;
		if (fFrame==1) {
			fFrame= 0;
			fAlpha+= fInc;
			if (fAlpha<=0.1f || fAlpha>=1.0f) {
				fInc= -fInc;
			}
		}
		// Uses the baseline from the previous draw, since drawComponent recomputes it afterwards;
		// with height 30 and baseline 20 the image starts 5 pixels above the zone.
		if (fBackgroundImage!=null) {
			int y= fZone.y-(fZone.height-fBaseLine)/2;
			g.drawImage(fBackgroundImage, fZone.x, y, fZone.width, fZone.height, null);
		}
		// The child context lets drawComponent work in zone-local coordinates from 0,0; it is
		// disposed in finally even if drawing throws.
		GraphicContext gg= g.create(fZone.x, fZone.y, fZone.width, fZone.height);
		try {
			drawComponent(gg);
		} finally {
			gg.dispose();
		}
		drawDebug(g);
	}

	public String getType() {
		return isTypeSet() ? super.getType(): "textfield";
	}

	/**
	 * Draws in this order: background, selection highlight, text, caret, then border, so the
	 * highlight lies under the text and the border over everything.
	 */
	public synchronized void drawComponent(GraphicContext g) {
		int canvasHeight= fZone.height;
		int canvasWidth= fZone.width;

		g.setFont(getFont());
		// Must run before any width call below, because fm and fBaseLine come from this graphics
		// context.
		setupFontData(g);
		if (!fNaked) {
			if (editable)
				g.setColor(getBackground());
			else
				g.setColor(Color.gray);
			g.fillRect(0,0,canvasWidth,canvasHeight);
		}

		drawHighlight(g);
		if (isEnabled())
			g.setColor(getForeground());
		else
			g.setColor(Color.lightGray);

		int lineWidth= fBuffer.length();
		if (lineWidth > fMaxWidth) {
			fMaxWidth=lineWidth;
		}

      	String text= fBuffer.toString();

		int  hiddenTextWidth=0;

		// Pixel width of the scrolled-off prefix; drawing the text that far left hides it and
		// keeps a 4 pixel left margin.
		if (fXOffset>0)
			 hiddenTextWidth=getStringWidth(text
			  .substring(0,fXOffset));
		else
			 hiddenTextWidth=0;

		int y = fBaseLine;

		// Masked text is positioned by fXOffset times the echo character's width; with offset 3
		// and a 7 pixel '*' the string starts at x = -21 + 4 = -17.
		if (echoChar!=0x00) {
			String s= "";
	    	int i;
		  	for (i=0; i<fBuffer.length(); i++)
			  	s+=echoChar;
		  	g.drawString(s,-(fXOffset*getCharWidth(echoChar))+4, y);
		} else {
			g.drawString(fBuffer.toString(), -hiddenTextWidth+4, y);
		}

		drawCursor(g);

		// Two black lines top and left with gray and white bottom and right give a sunken bevel.
		if (!fNaked) {
			g.setColor(Color.black);
			g.drawLine(0,0,canvasWidth - 1, 0);
			g.drawLine(0,0,0,canvasHeight - 1);
			g.drawLine(1,1,canvasWidth - 2, 1);
			g.drawLine(1,1,1,canvasHeight - 2);

			g.setColor(Color.gray);
			g.drawLine(canvasWidth - 2,0,canvasWidth - 2, canvasHeight - 2);
			g.drawLine(0,canvasHeight - 2,canvasWidth - 2, canvasHeight - 2);

			g.setColor(Color.white);
			g.drawLine(canvasWidth - 1,0,canvasWidth - 1, canvasHeight - 1);
			g.drawLine(0,canvasHeight - 1,canvasWidth - 1, canvasHeight - 1);
		}
	}

	/**
	 * Draws nothing without focus, or while the caret is scrolled left of the view.
	 */
	public synchronized void drawCursor(GraphicContext g) {
		if (!hasFocus()) return;
		int y = fBaseLine;
		int charWidth = getStringWidth("a");

      	String text= "";

		if (echoChar!=0x00) {
	    	int i;
		  	for (i=0; i<fBuffer.length(); i++)
			  	text+=echoChar;
		} else {
			text= fBuffer.toString();
		}

		if (fXCursor<fXOffset) {
			return;
		}
		if (fXOffset<0) {
			return;
		}
		// Pixel x of the caret relative to the first visible character, plus 1; if the visible
		// text before the caret is 14 pixels wide, the I-beam stem is drawn at x = 15 + 4 = 19.
		int cursorPixels = 1 + getStringWidth(text
			  .substring(fXOffset,fXCursor));

		// Fades the caret with the blink alpha computed in paint; resetComposite restores normal
		// drawing afterwards.
		g.setAlphaComposite(3, fAlpha);

		// Insert mode draws an I-beam spanning the font's max ascent and max descent around the
		// baseline; overwrite mode draws an underline one 'a' wide plus a pixel.
		if (fInsert) {
			g.drawLine(cursorPixels+2, y-getMaxAscentInPixels(),
			  cursorPixels+6, y-getMaxAscentInPixels());
			g.drawLine(cursorPixels+4, y-getMaxAscentInPixels(),
			  cursorPixels+4, y+getMaxDescentInPixels());
			g.drawLine(cursorPixels+2, y+getMaxDescentInPixels(),
			  cursorPixels+6, y+getMaxDescentInPixels());
		} else {
			g.drawLine(cursorPixels + 4, fBaseLine,
			 cursorPixels + charWidth + 5, fBaseLine);
		}

		g.resetComposite();
	}

	/**
	 * Orders the two selection ends first, because a backwards drag or Shift+Left leaves the
	 * anchor after the moving end.
	 */
	public synchronized void drawHighlight(GraphicContext g) {
		int startX= -1;
		int endX= -1;

		if (selectedStartX>selectedEndX) {
			startX= selectedEndX;
			endX= selectedStartX;
		} else {
			startX= selectedStartX;
			endX= selectedEndX;
		}

		// No highlight without a complete selection, or when the selection ends before the first
		// visible character.
		if ((startX<0) || (endX<0) ) return;
		if (endX<fXOffset) return;
		g.setColor(Color.lightGray);


		String text= "";

		if (echoChar!=0x00) {
	    	int i;
		  	for (i=0; i<fBuffer.length(); i++)
			  	text+=echoChar;
		} else {
			text= fBuffer.toString();
		}

		// A selection that starts off-screen is clipped to the left margin; offset 0, start 2, end
		// 5 with "ab" 14 and "abcde" 35 pixels gives left 18 and width 39 - 18 = 21.
		int left= 0;
		if (startX>fXOffset)
			left= getStringWidth(text.substring(fXOffset, startX));
		left+= 4;
		int top= fBaseLine-getMaxAscentInPixels();
		int height= fLineSize;
		int width= (4+getStringWidth(text.substring(fXOffset, endX)))-left;
		g.setAlphaComposite(3, 0.75f);
		g.fillRect(left, top, width, height);
		g.resetComposite();
	}

	public Color getForeground () {
		return foreground;
	}

	public void setForeground (Color c) {
		foreground= c;
	}

	public boolean isForegroundSet () {
		return (foreground != null);
	}

	public Color getBackground () {
		return background;
	}
	public void setBackground (Color c) {
		background= c;
	}

	public boolean isBackgroundSet () {
		return (background != null);
	}

	public Font getFont () {
		return font;
	}

	public void setFont(Font f) {
		font= f;
	}

	public boolean isFontSet () {
		return (font != null);
	}

	/**
	 * Caches the metrics for later width, caret and scroll calculations; a leading of 0 and an
	 * ascent of 12 put the baseline at 17, or at 12 when naked.
	 */
	private void setupFontData(GraphicContext g) {
		fm = g.getFontMetrics();
		fBaseLine = getLeadingInPixels() + getAscentInPixels() + (fNaked ? 0 : 5);
		// Height of the highlight band, covering max ascent plus max descent plus one pixel.
		fLineSize = getMaxDescentInPixels() + getMaxAscentInPixels() + 1;
	}

	private int getLeadingInPixels() {
		  return fm.getLeading();
	}

	private int getAscentInPixels() {
	 	return fm.getAscent();
	}

	private int getMaxAscentInPixels() {
	  	return fm.getMaxAscent();
	}

	private int getMaxDescentInPixels() {
	 	return fm.getMaxDescent();
	}

	private int getCharWidth(int ch) {
	    return fm.charWidth(ch);
	}

	private int getStringWidth(String str) {
	    return fm.stringWidth(str);
	}

	private void unselect() {
	    fCompletionMap.clear();

		selectedStartX= -1;
		selectedEndX= -1;

	}

	/**
	 * Copies the selection, or an empty string when nothing is selected; any failure, such as no
	 * clipboard access, is ignored.
	 */
	public synchronized void copy() {
	    try {
		java.awt.datatransfer.Clipboard clipboard= fView.getContainer().getToolkit()
		    .getSystemClipboard();
		String selectedText = getSelectedText();
		// With an echo character, the clipboard gets one echo character per selected character
		// instead of the text.
		if (echoCharIsSet()) {
		    StringBuilder masked = new StringBuilder();
		    for(int i = 0; i < selectedText.length(); i++)
			masked.append(echoChar);
		    selectedText = masked.toString();
		}
		StringSelection clipString=
		    new StringSelection(selectedText);
		clipboard.setContents(clipString, clipString);
	    } catch (Exception e) {
	    }
	}

	/**
	 * Unlike paste, cut does not check editable itself; keyPressed checks it before calling.
	 */
	public synchronized void cut() {
	    try {
	    	if (!isEnabled()) return;
		java.awt.datatransfer.Clipboard clipboard= fView.getContainer().getToolkit()
		    .getSystemClipboard();
		String selectedText = getSelectedText();
		if (echoCharIsSet()) {
		    StringBuilder masked = new StringBuilder();
		    for(int i = 0; i < selectedText.length(); i++)
			masked.append(echoChar);
		    selectedText = masked.toString();
		}
		// Removes the selection and fires text listeners before the clipboard is written, so a
		// clipboard failure still leaves the text removed.
		deleteSelectedText();
		StringSelection clipString=
		    new StringSelection(selectedText);
		clipboard.setContents(clipString, clipString);
	    } catch (Exception e) {
	    }
	}

	/**
	 * Forward delete: removes the selection if both ends are set, otherwise the character at the
	 * caret; Backspace reaches here after moving the caret one to the left.
	 */
	private synchronized void deleteChar() {
		fCompletionMap.clear();
		if (selectedStartX>-1 && selectedEndX>-1) {
		    deleteSelectedText();
		} else {
		    // At the end of the text nothing is removed, but text listeners are still fired below.
		    if (fXCursor!=fBuffer.length()) {
			StringBuffer beginning= new StringBuffer(fBuffer.toString().substring(0, fXCursor));
			StringBuffer ending= new StringBuffer(fBuffer.toString().substring(fXCursor+1));
			fBuffer= beginning.append(ending.toString());
		    }
		    unselect();
		}
		fireText();
	}

	/**
	 * The selection is deleted before the clipboard is read, so it is gone even if the clipboard
	 * holds no string and the paste fails.
	 */
	public void paste() {
	    if (!isEnabled()) return;
		if (!editable) return;
		deleteSelectedText();
		java.awt.datatransfer.Clipboard clipboard= fView.getContainer().getToolkit()
		    .getSystemClipboard();
		Transferable clipData= clipboard.getContents(this);
		try {
		    Object clipString= clipData.getTransferData
		    (DataFlavor.stringFlavor);

		    insertString((String)clipString);
		}
		catch (Exception unsupportedFlavorException) {
		    System.out.println(unsupportedFlavorException.getMessage());
		}
	}

	/**
	 * The caret ends at the start of the removed range, and the view scrolls back if that start
	 * was scrolled off.
	 */
	public synchronized void deleteSelectedText() {

	    fCompletionMap.clear();
	    if ((selectedStartX!=-1) && (selectedEndX!=-1)) {
			int _start= -1;
			int _end= -1;

			if (selectedStartX<selectedEndX) {
			    _start= selectedStartX;
			    _end= selectedEndX;
			} else {
			    _end= selectedStartX;
			    _start= selectedEndX;
			}

			String temp= fBuffer.toString();

			String beginning= temp.substring(0, _start);
			String ending= temp.substring(_end);

			fBuffer= new StringBuffer(beginning+ending);
			fXCursor= _start;
			if (fXCursor<fXOffset)
				resetXOffset(fXCursor);

			unselect();
			fireText();
	    }
	}

	/**
	 * Moves the caret to the start of the current or previous word, treating only spaces as
	 * separators; reaching index 0 also scrolls fully left.
	 */
	private synchronized void previousWord() {
		fCompletionMap.clear();
		if (fXCursor==0) return;
		// Caret already at a word start: for "foo bar" at 4 it skips back to the space at 3, past
		// spaces to 2, then to the space before "foo"; none is found, so the caret lands on 0.
		if (fXCursor!=fBuffer.length() && fBuffer.charAt(fXCursor)!=' ' && fBuffer.charAt(fXCursor-1)==' ') {
	    	//on est au debut d'un mot
    	fXCursor= findPreviousChar(' ', fXCursor, fBuffer);
		if (fXCursor==0) {
	    	resetXOffset(0);
	    	return;
		}
		// The else branch handles a caret inside a word: for "foo bar" at 6 it stays on 'r', finds
		// the space at 3, and the increment leaves the caret at 4.
		fXCursor= findPreviousNotChar(' ', fXCursor, fBuffer);
		if (fXCursor==0) {
	    	resetXOffset(0);
	    	return;
		}
		fXCursor= findPreviousChar(' ', fXCursor, fBuffer);
		if (fXCursor==0) {
	    	resetXOffset(0);
	    	return;
		}
		fXCursor++;
		} else {
	    	//on est en debut de ligne, sur un blanc ou au milieu d'un mot
	    	fXCursor= findPreviousNotChar(' ', fXCursor, fBuffer);
	    	if (fXCursor==0) {
				resetXOffset(0);
    		return;
			}
	    	fXCursor= findPreviousChar(' ', fXCursor, fBuffer);
	    	if (fXCursor==0) {
			resetXOffset(0);
    		return;
			}
	    	fXCursor++;
		}
		if (fXCursor<fXOffset)
			resetXOffset(fXCursor);
	}

	public synchronized void removeActionListener(ActionListener l) {
		pushListeners.removeElement(l);
	}

	public synchronized void removeTextListener(TextListener l) {
		pushTextListeners.removeElement(l);
	}

	public synchronized void addActionListener(ActionListener l) {
		pushListeners.addElement(l);
	}

	public synchronized void addTextListener(TextListener l) {
		pushTextListeners.addElement(l);
	}

	public synchronized void addCompletionListener(CompletionListener l) {
		pushCompletionListeners.addElement(l);
	}

	public synchronized void removeCompletionListener(CompletionListener l) {
		fCompletionMap.remove(l);
		pushCompletionListeners.removeElement(l);
	}

	/**
	 * Clamps negative offsets to 0 so the text is never drawn starting before index 0.
	 */
	private void resetXOffset(int newfXOffset) {
		if (newfXOffset<0)
			newfXOffset=0;
		fXOffset=newfXOffset;
	}

	/**
	 * Moves one character right and scrolls so that the caret stays no more than screenColumns
	 * past the offset.
	 */
	private synchronized void right() {
	    fCompletionMap.clear();
		if (fXCursor >= fBuffer.length()) return;
		fXCursor++;
		// Visible width in 'a' characters, an estimate for proportional fonts: a 100 pixel zone
		// with 7 pixel 'a' gives 14, so caret 20 scrolls the offset to 6.
		int screenColumns= (fZone.width / getCharWidth('a'));
		if (fXCursor-fXOffset > screenColumns)
			resetXOffset(fXCursor - screenColumns);
	}

	/**
	 * Selects the whole text without moving the caret.
	 */
	public synchronized void selectAll() {
	    fCompletionMap.clear();
		selectedStartX = 0;
		selectedEndX = fBuffer.length();
	}

	public void setColumns(int newColumns) {
				columns = newColumns;
	}

	public void setEchoChar(char newEchoChar) {
				echoChar = newEchoChar;
	}

	public void setEditable(boolean newEditable) {
		editable = newEditable;
	}

	public void setInsert(boolean newInsert) {
		fInsert = newInsert;
	}

	/**
	 * Replaces the whole text and resets caret, scroll and selection; text listeners are not
	 * fired.
	 */
	public synchronized void setText(String newText) {
	    fCompletionMap.clear();
			fBuffer = new StringBuffer(newText);
	    fXCursor = 0;
      fMaxWidth = 0;
      fXOffset = 0;
	    selectedStartX = -1;
			selectedEndX = -1;
	}

	public boolean mousePressed(MouseEvent e) {
	return fView.registerMouseAction(new MouseTextFieldAction(),e);
	}

    /**
     * Mouse gesture registered with the view on press: begin sets the caret and selection anchor,
     * drag extends the selection, and end drops an empty selection.
     */
    protected class MouseTextFieldAction implements View.MouseAction {
	/**
	 * Takes focus and places the caret by scanning from the end of the text leftward until the
	 * visible prefix is narrower than the click x.
	 */
	public boolean begin(MouseEvent e,java.awt.Point p) {
	   if (!isEnabled()) return false;
	   fView.hasFocus(TextFieldControl.this);

	   int 	x = e.getX()-fZone.x;
	   String text = "";

	   if (echoChar!=0x00) {
	       int i;
	       for (i=0; i<fBuffer.length(); i++)
		   text+=echoChar;
	   } else {
	       text= fBuffer.toString();
	   }
	   fXCursor =  text.length();

	       // With "abc" at 7, 14 and 21 pixels and a click at x 10, the caret steps 3, then 2,
	       // then stops at 1, before the character under the pointer; the 4 pixel text margin is
	       // not subtracted.
	       while (fXCursor > 0 && fXCursor >= fXOffset) {
		   int fPossibleCursorPos= getStringWidth(text.substring(fXOffset,fXCursor));

		   if (fPossibleCursorPos< x)
		       break;
		   else
		       fXCursor --;
	       }

	   if (fXCursor < fXOffset) {
	       resetXOffset(fXCursor);
	   }
	   // Anchors the selection at the click; the end stays -1 until a drag, and the rest of the
	   // class treats that as no selection.
	   selectedStartX= fXCursor;
	   selectedEndX= -1;
	   return true;
	}
	/**
	 * Dragging past either edge scrolls one character per event through right or left before the
	 * caret is placed.
	 */
	public boolean drag(MouseEvent e,java.awt.Point first,
			     java.awt.Point old,java.awt.Point cur) {
	    if (!isEnabled()) return false;
	    int x = e.getX()-fZone.x;

	    if (x>fZone.width) {
		right();
	    }

	    if (x<0) {
		left();
	    }

	    String text = "";

	   if (echoChar!=0x00) {
	       int i;
	       for (i=0; i<fBuffer.length(); i++)
		   text+=echoChar;

	   } else {
	       text= fBuffer.toString();
	   }

	   fXCursor = text.length();

	   // Unlike begin, this scan can step down to -1 when x is at or left of the first visible
	   // character; the next check clamps it back to 0.
	   while (fXCursor >= 0 && fXCursor >=fXOffset) {
	       int fPossibleCursorPos= getStringWidth(text.substring(fXOffset,fXCursor));

	       if (fPossibleCursorPos< x)
		   break;
	       else
		   fXCursor--;
	   }

	   if (fXCursor < 0) {
	       fXCursor = 0;
	   }

	   if (fXCursor < fXOffset) {
	       resetXOffset(fXCursor);
	   }
	   selectedEndX= fXCursor;
	   return true;
	}
	/**
	 * A drag that returns to the anchor leaves an empty selection, which is cleared here.
	 */
	public boolean end(MouseEvent e,java.awt.Point p) {
	    if (selectedEndX == selectedStartX)
		selectedEndX = selectedStartX = -1;
	    return true;
	}
	public void done(MouseEvent e) {
	}
	public void display(GraphicDevice g,MouseEvent e,java.awt.Point first,
	    		     java.awt.Point old,java.awt.Point cur, int display) {
		if (display == 1) {
		    paint(g.getGraphics());
		}
	    }
    }

	/**
	 * Handles control keys and editing shortcuts; printable characters arrive through keyTyped
	 * instead.
	 */
	public void keyPressed(KeyEvent keyEvent) {
	    if(!isEnabled() || !hasFocus()) return;

		int newKeyCode= keyEvent.getKeyCode();

		// Clipboard shortcuts accept Ctrl or Meta; C, V and X have no case in the switch below, so
		// nothing else happens for them.
		if (newKeyCode==KeyEvent.VK_C && (keyEvent.isControlDown() || keyEvent.isMetaDown())) {
		    copy();
	    } else if (newKeyCode==KeyEvent.VK_V && (keyEvent.isControlDown() || keyEvent.isMetaDown())) {
		paste();
	    } else if (newKeyCode==KeyEvent.VK_X && (keyEvent.isControlDown() || keyEvent.isMetaDown())) {
		if (editable) cut();
	    }

	    // Ctrl+Space returns before the switch, so completion never also triggers a caret or edit
	    // action.
	    if (newKeyCode==KeyEvent.VK_SPACE && keyEvent.isControlDown()) {
	        fireCompletion();
	        keyEvent.consume();
	        return;
	    }

	    switch (newKeyCode) {
		// The caret moves left even when the field is not editable; only the deletion depends on
		// editable.
		case KeyEvent.VK_BACK_SPACE:
		    if (fXCursor>0)  {
			left();
			if (editable) deleteChar();
		    }
		    break;
		case KeyEvent.VK_LEFT :
		    if (keyEvent.isControlDown()) {
			previousWord();
		    } else {
			// Shift-selection anchors at the caret only when no selection exists, so repeated
			// Shift+Left keeps extending from the same anchor.
			if(keyEvent.isShiftDown()) {
			    if (selectedStartX==-1) {
				selectedStartX= fXCursor;
			    }
			    left();
			    selectedEndX= fXCursor;
			} else {
			    unselect();
			    left();
			}
		    }
		    break;
		case KeyEvent.VK_RIGHT :
		    if (keyEvent.isControlDown()) {
			nextWord();
		    } else {
			if(keyEvent.isShiftDown()) {
			    if (selectedStartX==-1) {
				selectedStartX= fXCursor;
			    }
			    right();
			    selectedEndX= fXCursor;
			} else {
			    unselect();
			    right();
			}
		    }
		    break;
		case KeyEvent.VK_HOME :
		    if(keyEvent.isShiftDown()) {
			if (selectedStartX==-1) {
			    selectedStartX= fXCursor;
				}
		    }
		    home();
		    if (keyEvent.isShiftDown()) {
			selectedEndX= fXCursor;
		    } else {
			unselect();
		    }
		    break;
		case KeyEvent.VK_END :
		    if (keyEvent.isShiftDown()) {
				if (selectedStartX==-1) {
			    	selectedStartX= fXCursor;
				}
				end();
				selectedEndX= fXCursor;
		    } else {
				end();
				unselect();
		    }
		    break;
		case KeyEvent.VK_ENTER:
		    fireAction();
		    keyEvent.consume();
		    break;
		case KeyEvent.VK_DELETE:
		    if (keyEvent.isControlDown() && editable) {
			cut();
		    } else {
			if (editable) {
			    deleteChar();
			}
		    }
		    break;
		// Ctrl+Insert copies, Shift+Insert pastes, and plain Insert toggles between insert and
		// overwrite modes.
		case KeyEvent.VK_INSERT :
		    if(keyEvent.isControlDown()) {
			copy();
		    } else {
			if( keyEvent.isShiftDown() && editable) {
			    paste();
			} else {
			    if (editable) {
						setInsert((isInsert()== true) ? false : true);
			    }
			}
		    }
		    break;
	   }
	}

	/**
	 * Accepts only printable characters typed without Meta, Alt or Ctrl, which excludes controls
	 * below 32 and DEL (127); typing replaces any selection.
	 */
	public void keyTyped(KeyEvent keyEvent) {
	    if(!isEnabled() || !hasFocus()) return;

	    char newChar= keyEvent.getKeyChar();
	    if(newChar != KeyEvent.CHAR_UNDEFINED &&
	    	!keyEvent.isMetaDown() &&
	    	!keyEvent.isAltDown() &&
	    	!keyEvent.isControlDown())
			if (newChar >= 32 && newChar != 127) {
			    if (editable) {
				deleteSelectedText();
				insertChar(newChar);
			    }
			}
	}

	/**
	 * Moves the caret to the start of the next word, but it never goes past the last character
	 * index: inside the last word of "foo bar" it stops on 6, not 7.
	 */
	private synchronized void nextWord() {

	    fCompletionMap.clear();
	    // Returns when the caret is on or after the last character, so End is the only way to
	    // reach the position after the last character.
	    if (fXCursor>=fBuffer.length()-1) return;

	    if (fBuffer.charAt(fXCursor)==' ') {
	    	//on est au milieu d'un blanc

	    	int i;
			for(i= fXCursor; (i<fBuffer.length()-1); i++) {
			    //on saute les blancs jusqu'au prochain mot
			    if (fBuffer.charAt(i)!=' ')
			    break;
			}
			fXCursor= i;
	    } else {
			//on est au milieu d'un mot
			int i;
			// From inside a word, skips to the next space and then past the spaces: "foo bar" at 0
			// goes to 3 and then to 4.
			for(i= fXCursor; (i<fBuffer.length()-1); i++) {
			    //on saute les chars jusqu'au prochain blanc
			    if (fBuffer.charAt(i)==' ')
					break;
			}
			//on est sur un blanc
			fXCursor= i;
			for(i= fXCursor; (i<fBuffer.length()-1); i++) {
			    //on saute les blancs jusqu'au prochain mot
			    if (fBuffer.charAt(i)!=' ')
					break;
		    }
			fXCursor= i;
	    }
	    int screenColumns= (fZone.width / getCharWidth('a'));
	    if (fXCursor-fXOffset>screenColumns) {
			resetXOffset(fXCursor-screenColumns);
	    }
	}

	/**
	 * Overwrite mode replaces the character at the caret but appends when the caret is at the end;
	 * either way the caret advances and the view scrolls to keep it visible.
	 */
	private synchronized void insertChar(char c) {
	    fCompletionMap.clear();
		if (fInsert) {
			fBuffer.insert(fXCursor, c);
		} else {
	    	if (fXCursor<fBuffer.length())
	  	  	fBuffer.setCharAt(fXCursor, c);
	    	else
	    	fBuffer.insert(fXCursor, c);
		}
		fXCursor++;
		int screenColumns= (fZone.width / getCharWidth('a'));
		if (fXCursor-fXOffset>screenColumns) {
			resetXOffset(fXCursor-screenColumns);
		}
		fireText();
	}

	/**
	 * Inserts the characters one at a time like typing, skipping '\n', so pasted lines are joined;
	 * text listeners fire once at the end.
	 */
	private synchronized void insertString(String s) {
	    fCompletionMap.clear();
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != '\n') {
			    if (fInsert) {
				fBuffer.insert(fXCursor, s.charAt(i));
			    } else {
			    if (fXCursor < fBuffer.length())
				fBuffer.setCharAt(fXCursor, s.charAt(i));
			    else
				fBuffer.insert(fXCursor, s.charAt(i));
			}
			fXCursor++;
		    }
		}

		int screenColumns = (fZone.width / getCharWidth('a'));

		if (fXCursor - fXOffset > screenColumns) {
			resetXOffset(fXCursor - screenColumns);
		}

		fireText();
	}

	public boolean isEditable() {
		return(editable);
	}

	public boolean isFocusTraversable() {
	    return(true);
	}

	public boolean isInsert() {
		return(fInsert);
	}

	private void left() {
	   fCompletionMap.clear();
	   if (fXCursor == 0) return;
	    fXCursor--;
	    if (fXCursor < fXOffset) {
	    	resetXOffset(fXCursor);
	    }
	}

	public synchronized String getSelectedText() {
		int _start= -1;
		int _end= -1;
	    if ((selectedEndX!=-1)&&(selectedStartX!=-1)) {
		if (selectedStartX<selectedEndX) {
		    _start= selectedStartX;
		    _end= selectedEndX;
		} else {
		    _start= selectedEndX;
		    _end= selectedStartX;
		}

		String temp= fBuffer.toString();

		String selection= temp.substring(_start, _end);
		return selection;
	    }
	    return "";
	}

	public synchronized String getText() {
		return(fBuffer.toString());
	}

	public synchronized String getTrimText() {
	    return(fBuffer.toString().trim());
	}

	private void home() {
		fXCursor = 0;
		resetXOffset(0);
	}

	public boolean echoCharIsSet() {
		return(echoChar != 0x00);
	}

	public synchronized void end() {
	    fCompletionMap.clear();
		fXCursor = fBuffer.length();
		int screenColumns = (fZone.width / getCharWidth('a'));
		if (fXCursor - fXOffset > screenColumns) {
			resetXOffset(fXCursor - screenColumns);
		}
	}

	/**
	 * Scans down from currentPos without testing index 0, so it returns 0 both when c is at index
	 * 0 and when it is not found.
	 */
	private int findPreviousChar(char c, int currentPos, StringBuffer buffer) {
			int position=currentPos;
	    int i;
	    for(i=position ; (i>0); i--) {
				if (buffer.charAt(i)==c)
					break;
	    }
	    return i;
	}

	/**
	 * A start at or past the end is clamped to the last index; as with findPreviousChar, index 0
	 * is returned without being tested.
	 */
	private int findPreviousNotChar(char c, int currentPos, StringBuffer buffer) {
	    int position=currentPos;
	    if (position>=buffer.length())
				position=buffer.length()-1;
	    int i;
	    for(i=position ; (i>0); i--) {
				if (buffer.charAt(i)!=c)
					break;
			}
	    return i;
	}

	/**
	 * Sends an ActionEvent with id 0 and an empty command to a snapshot of the action listeners.
	 */
	public void fireAction() {
		Vector<ActionListener> targets= getActionListener();
		ActionEvent actionEvt= new ActionEvent(this, 0, "");
		for (int i=0; i<targets.size(); i++) {
			ActionListener target= (targets.elementAt(i));
	        target.actionPerformed(actionEvt);
		}
	}

	public void fireText() {
		Vector<TextListener> targets= getTextListener();
		TextEvent textEvt= new TextEvent(this, 0);
		for (int i=0; i<targets.size(); i++) {
			TextListener target= (targets.elementAt(i));
	        target.textValueChanged(textEvt);
		}
	}

	/**
	 * Each listener gets the text before the caret and its stored context; a returned Completion
	 * replaces its start to end range, and later listeners see the updated buffer. Text listeners
	 * are not fired.
	 */
	public void fireCompletion() {
	    	Vector<CompletionListener> targets= getCompletionListener();
		for (int i=0; i<targets.size(); i++) {
		    	CompletionListener target= (targets.elementAt(i));
		    	CharSequence subSequence= fBuffer.subSequence(0,fXCursor);
			Completion completion= target.complete(new CompletionEvent(subSequence, fCompletionMap.get(target)));
	        if (completion!=null) {
		  	fBuffer.replace(completion.getStart(),completion.getEnd(),completion.getCompleted());
		    	// The caret shifts by the length change: "hel" with caret 3 completed over 0 to 3
		    	// with "hello" moves it to 3 + 5 - 3 = 5.
		    	fXCursor+= (completion.getCompleted().length())-(completion.getEnd()-completion.getStart());
		    	int screenColumns = (fZone.width / getCharWidth('a'));
		    	if (fXCursor - fXOffset > screenColumns) {
		        	resetXOffset(fXCursor - screenColumns);
		    	}
		    	// A null context leaves the listener's earlier context in the map.
		    	if (completion.getContext()!=null) {
		    		fCompletionMap.put(target,completion.getContext());
		    	}
	        }
		}
	}

	/**
	 * Returns a clone made under the lock, so firing iterates a stable list even if listeners
	 * change during dispatch.
	 */
	private synchronized Vector<CompletionListener> getCompletionListener() {
		return((Vector<CompletionListener>)(pushCompletionListeners.clone()));
	}

	private synchronized Vector<TextListener> getTextListener() {
		return((Vector<TextListener>)(pushTextListeners.clone()));
	}

	private synchronized Vector<ActionListener> getActionListener() {
		return((Vector<ActionListener>)(pushListeners.clone()));
	}

	public int getCaretPosition() {
	    return fXCursor;
	}

	public int getColumns() {
		return(columns);
	}

	public char getEchoChar() {
		return(echoChar);
	}

	public boolean isFocusable() {
		return true;
	}
}
