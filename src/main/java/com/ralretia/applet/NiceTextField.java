/*
 * Implements a single-line text field drawn by hand inside a rectangle of a parent component, with
 * a caret, horizontal scrolling, keyboard and mouse selection, clipboard commands, insert and
 * overwrite modes, and masking by an echo character. Key and mouse listeners are registered on the
 * parent, and the inner handler filters their events by the field's own focus flag and bounds. The
 * conn* wrappers then call the editing methods, which change the shared state: the buffer, the
 * caret index, the first visible index and the two selection ends. The edits other than setText
 * notify text listeners, then request a repaint. drawComponent renders everything from that state,
 * and release detaches the handler from the parent.
 */
package com.ralretia.applet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

public class NiceTextField extends NiceAbstractCanvas
{

    /**
     * One handler instance serves as key, mouse and motion listener on the parent, and release
     * removes this same object.
     */
    NiceTextField.IvjEventHandler ivjEventHandler = new NiceTextField.IvjEventHandler();
    /**
     * Action listeners, notified by fireAction when Enter is pressed.
     */
    private Vector pushListeners = new Vector();
    /**
     * Text listeners, notified by fireText after each edit to the buffer.
     */
    private Vector pushTextListeners = new Vector();
    /**
     * The text being edited. Several edits replace this object instead of changing it in place, so
     * no other object should keep a reference to it.
     */
    private StringBuffer editBuffer;
    /**
     * Caret position as a character index from 0 to the buffer length, where the length means
     * after the last character.
     */
    private int cursorX = 0;
    /**
     * Largest buffer length seen by drawComponent. setText resets it to 0.
     */
    private int maxWidth = 0;
    /**
     * Distance from the top of the field to the text baseline, equal to leading plus ascent.
     * drawCursor places the bottom of the caret 2 pixels below it.
     */
    private int baseline = 0;
    private FontMetrics fm;
    /**
     * Font line height, used as the height of the selection highlight.
     */
    private int lineSize = 0;
    /**
     * Distance from the bottom of the field to the baseline where text is drawn, equal to max
     * descent plus 1.
     */
    private int ypos = 0;
    /**
     * Index of the first visible character. Text is shifted left by the width of the characters
     * before it, so horizontal scrolling works in whole characters.
     */
    private int xOffset = 0;
    /**
     * In insert mode typed characters push the rest of the text right, and the caret is a vertical
     * bar. In overwrite mode they replace the character under the caret, and the caret is an
     * underline.
     */
    private boolean insertMode = true;
    /**
     * The field's own focus flag, separate from AWT focus. Key events are handled only while it is
     * set, and the caret is drawn only while it is set.
     */
    private boolean isInFocus = false;
    /**
     * Selection anchor as a character index, or -1. A mouse press or the first Shift-move sets it.
     */
    private int selectedStartX = -1;
    /**
     * Moving end of the selection, or -1. The two ends may be in either order, and a selection
     * exists only when both are at least 0.
     */
    private int selectedEndX = -1;
    private boolean editable = true;
    /**
     * Horizontal padding added to the preferred width, and also added to the caret's vertical
     * position in drawCursor.
     */
    static final int TEXT_XPAD = 0;
    /**
     * Extra pixels added to the preferred height beyond max ascent plus max descent.
     */
    static final int TEXT_YPAD = 10;
    /**
     * Width of the field in characters, as used by getPreferredSize.
     */
    private int columns = 30;
    /**
     * Masking character. 0 means the text is shown as typed. Any other value is drawn once per
     * character, and positions are measured on that masked string.
     */
    private char echoChar = 0;
 
    /**
     * Receives events from the parent component and forwards them to the conn* wrappers only when
     * they concern this field.
     */
    class IvjEventHandler implements FocusListener, KeyListener, MouseListener, MouseMotionListener
    {

        public void focusGained(FocusEvent e)
        {
            NiceTextField.this.connFocusGained(e);
        }

        public void focusLost(FocusEvent e)
        {
            NiceTextField.this.connFocusLost(e);
        }

        public void keyPressed(KeyEvent e)
        {
            // The parent may host other components, so keystrokes are dropped unless this field
            // claimed focus through a press inside its bounds.
            if(isInFocus)
                NiceTextField.this.connKeyPressed(e);
        }

        public void keyReleased(KeyEvent keyevent)
        {
        }

        public void keyTyped(KeyEvent e)
        {
            if(isInFocus)
                NiceTextField.this.connKeyTyped(e);
        }

        public void mouseClicked(MouseEvent e)
        {
        }

        public void mouseDragged(MouseEvent e)
        {
            // Mouse events are also delivered by the parent. Only presses and drags inside this
            // field's bounds edit it; a press elsewhere takes its focus away.
            if(fWhere.contains(e.getPoint()))
            {
                NiceTextField.this.connMouseDragged(e);
            }
        }

        public void mouseEntered(MouseEvent e)
        {
        }

        public void mouseExited(MouseEvent e)
        {
        }

        public void mouseMoved(MouseEvent e)
        {
        }

        public void mousePressed(MouseEvent e)
        {
            if(fWhere.contains(e.getPoint()))
            {
                NiceTextField.this.connMousePressed(e);
            }
            else if(isInFocus)
            {
                // Focus is dropped without any focus event, so the caret disappears on the next
                // repaint.
                isInFocus = false;
                repaint();
            }
        }

        public void mouseReleased(MouseEvent e)
        {
        }

    }

    /**
     * The rectangle is in the parent's coordinates. Mouse x values are converted to field
     * coordinates by subtracting where.x.
     */
    public NiceTextField(Component parent, Rectangle where)
    {
        super(parent, where);
        initialize();
    }
    
    /**
     * The font is set before setupFontData caches its metrics. A monospaced font gives every
     * character the same width, which the column counts based on the width of 'a' rely on.
     */
    private void initialize()
    {
        try
        {
            setFont(new Font("monospaced", 0, 12));
            setBackground(Color.white);
            setName("NiceTextField");
            initConnections();
        }
        catch(Throwable ivjExc)
        {
            handleException(ivjExc);
        }
        // The buffer is created even if the setup above failed, so the other methods always find a
        // buffer.
        editBuffer = new StringBuffer("");
        setupFontData();
    }

    public synchronized void addActionListener(ActionListener l)
    {
        pushListeners.addElement(l);
    }

    public synchronized void addTextListener(TextListener l)
    {
        pushTextListeners.addElement(l);
    }

    /**
     * Each conn* wrapper passes any Throwable to handleException, whose body is empty, so a
     * failing handler leaves no trace and later events still arrive.
     */
    private void connFocusGained(FocusEvent event)
    {
        try
        {
            niceEditorCanvas_FocusGained(event);
        }
        catch(Throwable ivjExc)
        {
            handleException(ivjExc);
        }
    }

    private void connFocusLost(FocusEvent event)
    {
        try
        {
            niceEditorCanvas_FocusLost(event);
        }
        catch(Throwable ivjExc)
        {
            handleException(ivjExc);
        }
    }

    private void connKeyPressed(KeyEvent event)
    {
        try
        {
            niceEditorCanvas_KeyPressed(event);
        }
        catch(Throwable ivjExc)
        {
            handleException(ivjExc);
        }
    }


    private void connKeyTyped(KeyEvent event)
    {
        try
        {
            niceEditorCanvas_KeyTyped(event);
        }
        catch(Throwable ivjExc)
        {
            handleException(ivjExc);
        }
    }

    private void connMouseDragged(MouseEvent event)
    {
        try
        {
            niceEditorCanvas_MouseDragged(event);
        }
        catch(Throwable ivjExc)
        {
            handleException(ivjExc);
        }
    }

    private void connMousePressed(MouseEvent event)
    {
        try
        {
            niceEditorCanvas_MousePressed(event);
        }
        catch(Throwable ivjExc)
        {
            handleException(ivjExc);
        }
    }

    public boolean hasFocus()
    {
        return isInFocus;
    }

    /**
     * Puts the selected text on the system clipboard. With no selection it copies an empty string,
     * and any exception is swallowed.
     */
    public synchronized void copy()
    {
        try
        {
            Clipboard clipboard = fParent.getToolkit().getSystemClipboard();
            String selectedText = getSelectedText();

            StringSelection clipString = new StringSelection(selectedText);
            clipboard.setContents(clipString, clipString);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * The selection is read before it is deleted, so the clipboard receives the removed text. This
     * checks only isEnabled; the Ctrl+Delete key path checks editable before calling it.
     */
    public synchronized void cut()
    {
        try
        {
            if(!isEnabled()) return;
            
            Clipboard clipboard = fParent.getToolkit().getSystemClipboard();
            String selectedText = getSelectedText();

            deleteSelectedText();
            
            StringSelection clipString = new StringSelection(selectedText);
            clipboard.setContents(clipString, clipString);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Forward delete: removes the character after the caret, or the selection when there is one.
     * At the end of the text nothing is removed, but listeners are still notified.
     */
    private synchronized void deleteChar()
    {
        StringBuffer beginning;
        StringBuffer ending;

        if(selectedStartX > -1 && selectedEndX > -1)
        {
            deleteSelectedText();
            return;
        }

        if(cursorX != editBuffer.length())
        {
            beginning = new StringBuffer(editBuffer.toString().substring(0, cursorX));
            // Skips the character at cursorX. For example, "abcd" with the caret at 1 becomes "a"
            // plus "cd", which is "acd".
            ending = new StringBuffer(editBuffer.toString().substring(cursorX + 1));
            editBuffer = beginning.append(ending.toString());
        }
        unselect();

        fireText();
        repaint();
    }

    /**
     * Removes the selected range and puts the caret at its lower end. For example, with selection
     * ends 5 and 2 in "abcdefg", the range 2 to 5 is cut, leaving "abfg" with the caret at 2.
     */
    public synchronized void deleteSelectedText()
    {
        if(selectedStartX == -1 || selectedEndX == -1)
            return;

        int startX = -1;
        int endX = -1;
        String beginning;
        String ending;

        if(selectedStartX < selectedEndX)
        {
            startX = selectedStartX;
            endX = selectedEndX;
        }
        else
        {
            endX = selectedStartX;
            startX = selectedEndX;
        }
        
        String temp = editBuffer.toString();
        beginning = temp.substring(0, startX);
        ending = temp.substring(endX);
        editBuffer = new StringBuffer(beginning + ending);
        
        cursorX = startX;
        // If the text before the visible area was removed, the view scrolls back so that the caret
        // stays visible.
        if(xOffset > cursorX)
            resetXOffset(cursorX);
        unselect();
        fireText();
        repaint();
    }

    /**
     * Paints the whole field in a fixed order: background, then selection highlight, then text,
     * then caret, then bevel. The highlight must come before the text so that the text stays
     * readable over it.
     */
    public synchronized void drawComponent(Graphics g)
    {
        int canvasHeight = fWhere.height;
        int canvasWidth = fWhere.width;

        g.setFont(getFont());

        if(editable) 
        {
            // A field that is not editable gets a gray background instead of the background color.
            g.setColor(getBackground());
        }
        else 
        {
            g.setColor(Color.gray);
        }
        g.fillRect(0, 0, canvasWidth, canvasHeight);

        drawHighlight(g);
        
        if(isEnabled())
            g.setColor(getForeground());
        else
            g.setColor(Color.lightGray);

        int lineWidth = editBuffer.length();
        if(lineWidth > maxWidth)
            maxWidth = lineWidth;

        String text = editBuffer.toString();
        // Width of the scrolled-off characters. Drawing the string that far left of the 4-pixel
        // margin makes the character at xOffset appear at the margin.
        int hiddenTextWidth = fm.stringWidth(text.substring(0, xOffset));

        // Baseline measured up from the bottom edge. For example, with a field 20 high and max
        // descent 3, ypos is 4, so the baseline is at y 16.
        int y = canvasHeight - ypos;   

        if(echoChar != 0)
        {
            String s = "";
            for(int i=0; i<editBuffer.length(); i++)
            {
                s+= echoChar;
            }
            // Every masked glyph has the same width, so the scrolled-off part is xOffset times the
            // width of the echo character.
            g.drawString(s, -(xOffset * fm.charWidth(echoChar)) + 4, y);
        }
        else
            g.drawString(editBuffer.toString(), -hiddenTextWidth + 4, y);

        drawCursor(g);

        //Draw beveled frame
        g.setColor(Color.black);
        g.drawLine(0, 0, canvasWidth-1, 0);
        g.drawLine(0, 0, 0, canvasHeight-1);
        g.drawLine(1, 1, canvasWidth-2, 1);
        g.drawLine(1, 1, 1, canvasHeight-2);
        g.setColor(Color.gray);
        g.drawLine(canvasWidth-2, 0, canvasWidth-2, canvasHeight-2);
        g.drawLine(0, canvasHeight-2, canvasWidth-2, canvasHeight-2);
        g.setColor(Color.white);
        g.drawLine(canvasWidth-1, 0, canvasWidth-1, canvasHeight-1);
        g.drawLine(0, canvasHeight-1, canvasWidth-1, canvasHeight-1);
    }

    /**
     * Draws nothing unless the field holds its own focus. The caret's x position is the width of
     * the text from xOffset to cursorX, plus the same 4-pixel margin used for the text.
     */
    public synchronized void drawCursor(Graphics g)
    {
        if(!isInFocus)
            return;
        
        int y = baseline + TEXT_XPAD + 2;  
        int screenColumn = (cursorX - xOffset);

        // The overwrite underline spans the width of "a" plus 1 pixel, whatever character lies
        // under the caret.
        int charWidth = fm.stringWidth("a");
        String text = "";
        if(echoChar != 0)
        {
            for(int i=0; i<editBuffer.length(); i++)
            {
                text+= echoChar;
            }
        }
        else
           text = editBuffer.toString();
        
        int cursorPixels = fm.stringWidth(text.substring(xOffset, cursorX)); 
        if(insertMode)
            g.drawLine(cursorPixels + 4, y - fm.getHeight(),
            cursorPixels + 4, y);
        else
            g.drawLine(cursorPixels + 4, y,
            cursorPixels + charWidth + 4 + 1, y);
    }
    
    /**
     * Fills a light gray box behind the selected characters. The left edge is clipped to the start
     * of the visible area.
     */
    public synchronized void drawHighlight(Graphics g)
    {
        int startX = -1;
        int endX = -1;

        if(selectedStartX > selectedEndX)
        {
            startX = selectedEndX;
            endX = selectedStartX;
        }
        else
        {
            startX = selectedStartX;
            endX = selectedEndX;
        }

        if(startX < 0 || endX < 0)
        {
            return;
        }

        g.setColor(Color.lightGray);

        String text = "";
        if(echoChar != 0)
        {
            for(int i=0; i<editBuffer.length(); i++)
            {
                text+= echoChar;
            }
        }
        else
           text = editBuffer.toString();
        
        int left = 0;
        // A selection that starts before the visible area keeps left at 0, so the box begins at
        // the margin.
        if(startX > xOffset)
            left = fm.stringWidth(text.substring(xOffset, startX));
        left += 4;

        int top = 0;
        int width = 0;
        int height = lineSize;
        // Measuring from xOffset needs endX to be at least xOffset. A selection ending before the
        // visible area is measured as empty.
        width = fm.stringWidth(text.substring(xOffset, Math.max(xOffset, endX))) + 4 - left;

        g.fillRect(left, top, width, height);
    }

    public boolean echoCharIsSet()
    {
        return (echoChar != 0);
    }

    /**
     * Moves the caret after the last character. If that is more than one screen width of
     * characters past xOffset, the view scrolls to keep it visible. For example, with 50
     * characters and 11 visible columns, xOffset becomes 39.
     */
    public synchronized void end()
    {
        cursorX = editBuffer.length();
        // Number of whole characters that fit across the field. For example, a width of 80 with
        // 'a' 7 pixels wide gives 11.
        int screenColumns = (getSize().width / fm.charWidth('a'));
        if(cursorX - xOffset > screenColumns)
        {
            resetXOffset(cursorX - screenColumns);
        }
        repaint();
    }

    /**
     * Scans backward from currentPos, including that position, to the nearest c, and stops at
     * index 0. A result of 0 therefore means either that c is at index 0 or that none was found.
     * currentPos must be below the buffer length.
     */
    private int findPreviousChar(char c, int currentPos, StringBuffer buffer)
    {
        int i = currentPos;
        for(; i > 0 && buffer.charAt(i) != c; i--);
        return i;
    }

    /**
     * Scans backward for the nearest character other than c, first clamping a start at or past the
     * end to the last index. It also stops at 0, so 0 means either a match there or none.
     */
    private int findPreviousNotChar(char c, int currentPos, StringBuffer buffer)
    {
        int i = currentPos;
        if(i >= buffer.length()) 
            i = buffer.length() - 1;
        for(; i > 0 && buffer.charAt(i) == c; i--);            
        return i;
    }

    /**
     * Dispatches over a copy of the list, so a listener may add or remove listeners during the
     * call without disturbing the loop.
     */
    public void fireAction()
    {
        Vector targets = getActionListener();
        ActionEvent actionEvt = new ActionEvent(this, 0, "");
        for(int i = 0; i < targets.size(); i++)
        {
            ActionListener target = (ActionListener)targets.elementAt(i);
            target.actionPerformed(actionEvt);
        }

    }

    /**
     * Dispatches over a copy of the list, the same way as fireAction.
     */
    public void fireText()
    {
        Vector targets = getTextListener();
        TextEvent textEvt = new TextEvent(this, 0);
        for(int i = 0; i < targets.size(); i++)
        {
            TextListener target = (TextListener)targets.elementAt(i);
            target.textValueChanged(textEvt);
        }
    }

    private synchronized Vector getTextListener()
    {
        return (Vector)pushTextListeners.clone();
    }
    
    private synchronized Vector getActionListener()
    {
        return (Vector)pushListeners.clone();
    }

    /**
     * Returns the caret as a character index from 0 to the text length.
     */
    public int getCaretPosition()
    {
        return cursorX;
    }

    public int getColumns()
    {
        return columns;
    }

    public char getEchoChar()
    {
        return echoChar;
    }

    /**
     * The minimum size is the same as the preferred size, so a layout manager cannot shrink the
     * field below the width of its columns.
     */
    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    /**
     * Sizes the field to hold the given number of columns. For example, 30 columns with "v" 7
     * pixels wide gives 210 pixels. The height is max ascent plus max descent plus 10.
     */
    public Dimension getPreferredSize()
    {
        FontMetrics fm = getFontMetrics(getFont());
        int width = fm.stringWidth("v") * columns + TEXT_XPAD;
        return new Dimension(width, fm.getMaxAscent() + 
            fm.getMaxDescent() + TEXT_YPAD);
    }

    /**
     * Puts the two selection ends in order before taking the substring. It returns an empty string
     * when either end is -1.
     */
    public synchronized String getSelectedText()
    {
        int startX = -1;
        int endX = -1;
        
        if(selectedEndX == -1 || selectedStartX == -1)
            return "";
        
        if(selectedStartX < selectedEndX)
        {
            startX = selectedStartX;
            endX = selectedEndX;
        }
        else
        {
            startX = selectedEndX;
            endX = selectedStartX;
        }
        
        String temp = editBuffer.toString();
        String selection = temp.substring(startX, endX);
        return selection;
    }

    public synchronized String getText()
    {
        return editBuffer.toString();
    }

    /**
     * Its body is empty, so every exception passed here is discarded.
     */
    private void handleException(Throwable exception)
    {
    }

    /**
     * Moves the caret to the start and scrolls fully left.
     */
    private synchronized void home()
    {
        cursorX = 0;
        resetXOffset(0);
        repaint();
    }

    /**
     * The listeners go on the parent, not on this field, so the field receives the parent's events
     * and must check its own bounds and focus flag.
     */
    private void initConnections() throws Exception
    {
        fParent.addKeyListener(ivjEventHandler);
        fParent.addMouseListener(ivjEventHandler);
        fParent.addMouseMotionListener(ivjEventHandler);
    }

    /**
     * At the end of the text, overwrite mode also appends, so the text only grows. After the caret
     * advances, the view scrolls if the caret has passed the last visible column.
     */
    private synchronized void insertChar(char c)
    {
       if(insertMode)
           editBuffer.insert(cursorX, c);
       else
       {
           if(cursorX < editBuffer.length())
               editBuffer.setCharAt(cursorX, c);
           else
               editBuffer.insert(cursorX, c);
       }
       cursorX++;
       // For example, with 11 visible columns, xOffset 0 and the caret moving to 12, xOffset
       // becomes 1.
       int screenColumns = (getSize().width / fm.charWidth('a'));
       if(cursorX - xOffset > screenColumns)
       {
           resetXOffset(cursorX - screenColumns);
       }
       fireText();
       repaint();
    }

    /**
     * Applies the same insert or overwrite rule as insertChar to each character and drops newlines
     * to keep the text on one line. The scroll check and the listener notice happen once, after
     * all characters are placed.
     */
    private synchronized void insertString(String s)
    {
        StringBuffer temp = null;

        for(int i=0; i<s.length(); i++)
        {
            if(s.charAt(i) == '\n') continue;
            
            if(insertMode)
                editBuffer.insert(cursorX, s.charAt(i));
            else
            {
                if(cursorX < editBuffer.length())
                    editBuffer.setCharAt(cursorX, s.charAt(i));
                else
                    editBuffer.insert(cursorX, s.charAt(i));
            }
            cursorX++;
        }
        int screenColumns = (getSize().width / fm.charWidth('a'));
        if(cursorX - xOffset > screenColumns)
        {
            resetXOffset(cursorX - screenColumns);
        }
        fireText();
        repaint();
    }

    public boolean isEditable()
    {
        return editable;
    }

    public boolean isFocusTraversable()
    {
        return true;
    }

    public boolean isInsertMode()
    {
        return insertMode;
    }

    /**
     * Moves the caret one character left and does nothing at index 0. When the caret passes the
     * left edge of the view, the view scrolls so that the caret is the first visible character.
     */
    private synchronized void left()
    {
        if(cursorX == 0)
            return;
        cursorX--;
        int screenColumns = (getSize().width / fm.charWidth('a'));
        if(cursorX < xOffset)
        {
            resetXOffset(cursorX);
        }
        repaint();
    }

    /**
     * Shows a frame containing an 80 by 20 field at 10,12 inside a panel, so that the field can be
     * tried by hand.
     */
    public static void main(String args[])
    {
        try
        {
            Frame frame = new Frame();
            Panel nicePanel = new Panel();
            nicePanel.setLayout(new FlowLayout());
            nicePanel.setBackground(Color.white);
            NiceTextField aNiceTextField;
            aNiceTextField = new NiceTextField(nicePanel, new Rectangle(10, 12, 80, 20));
            aNiceTextField.setForeground(Color.black);
            aNiceTextField.setBackground(Color.white);
            frame.add("Center", nicePanel);
            frame.setSize(500, 100);
            frame.addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    System.exit(0);
                }
            });
            frame.setVisible(true);
        }
        catch(Throwable exception)
        {
           System.err.println("Exception occurred in main() of nicestep.components.NiceEditorCanvas");
           exception.printStackTrace(System.out);
        }
    }

    /**
     * Moves the caret to the start of the next word. When the caret is on a space it skips spaces;
     * otherwise it skips the rest of the word, then the spaces after it. For example, in "ab cd"
     * with the caret at 0 the caret moves to 3.
     */
    private synchronized void nextWord()
    {
        int i;
        // Every scan stops at the last index, so this method never moves the caret past the final
        // character.
        if(cursorX >= editBuffer.length() - 1) return;
        
        if(editBuffer.charAt(cursorX) == ' ')
        {
            for(i=cursorX; i<editBuffer.length()-1 && editBuffer.charAt(i) == ' '; i++);
            cursorX = i;
        }
        else
        {
            for(i=cursorX; i<editBuffer.length()-1 && editBuffer.charAt(i) != ' '; i++);
            cursorX = i;
            for(i=cursorX; i<editBuffer.length()-1 && editBuffer.charAt(i) == ' '; i++);
            cursorX = i;
        }

        int screenColumns = (getSize().width / fm.charWidth('a')); 
        if(cursorX - xOffset > screenColumns)
        {
            resetXOffset(cursorX - screenColumns);
        }
        repaint(); 
    }

    /**
     * Sets the own focus flag and repaints so that the caret appears.
     */
    public void niceEditorCanvas_FocusGained(FocusEvent focusEvent)
    {
        isInFocus = true;
        repaint();
    }

    public void niceEditorCanvas_FocusLost(FocusEvent focusEvent)
    {
        isInFocus = false;
        repaint();
    }

    /**
     * Handles navigation and command keys. Printable characters are handled in
     * niceEditorCanvas_KeyTyped.
     */
    public synchronized void niceEditorCanvas_KeyPressed(KeyEvent keyEvent)
    {
        char newKey;

        if(!isEnabled()) return;

        newKey = keyEvent.getKeyChar();
        int newKeyCode = keyEvent.getKeyCode();
        
        switch(newKeyCode)
        {
        case KeyEvent.VK_BACK_SPACE:
            boolean atStart = (cursorX == 0);
            // The caret moves left first, so the forward deleteChar then removes the character
            // that was before the caret. With a selection, deleteSelectedText removes it instead.
            left();
            // At the start of the text there is no previous character to remove
            if(editable && (!atStart || (selectedStartX > -1 && selectedEndX > -1)))
                deleteChar();
            break;

        case KeyEvent.VK_END:
            // The selection is anchored where Shift-movement began and keeps that anchor, so later
            // Shift-moves change only the moving end.
            if(keyEvent.isShiftDown())
            {
                if(selectedStartX == -1)
                    selectedStartX = cursorX;
                end();
                selectedEndX = cursorX;
            }
            else
            {
                end();
                unselect();
            }
            break;

        case KeyEvent.VK_HOME:
            if(keyEvent.isShiftDown())
            {
                // The anchor is taken before home() moves the caret, so the selection runs from
                // the old caret position to index 0.
                if(selectedStartX == -1)
                    selectedStartX = cursorX;
                
            }
            home();
             if(keyEvent.isShiftDown())
                selectedEndX = cursorX;
            else
                unselect();
            break;

        case KeyEvent.VK_INSERT:
            // This prints to standard output on every press of the Insert key.
            System.out.println("insert "+keyEvent.isControlDown()+" "+keyEvent.isShiftDown());
            // Ctrl+Insert copies, Shift+Insert pastes, and Insert alone toggles insert and
            // overwrite modes. Pasting and toggling happen only when the field is editable.
            if(keyEvent.isControlDown())
                copy();
            else
            if(keyEvent.isShiftDown() && editable)
                paste();
            else if(editable)
              setInsertMode(!insertMode);
            break;

        case KeyEvent.VK_LEFT:
            // Ctrl moves by word. Shift extends the selection. A plain arrow clears the selection
            // before moving.
            if(keyEvent.isControlDown())
                previousWord();
            else if(keyEvent.isShiftDown())
            {
                if(selectedStartX == -1)
                    selectedStartX = cursorX;
                left();
                selectedEndX = cursorX;
            }
            else
            {
                unselect();
                left();
            }

            break;

        case KeyEvent.VK_DELETE:
            System.out.println("delete "+keyEvent.isControlDown());
            // Ctrl+Delete cuts the selection, and Delete alone removes the character after the
            // caret. Both need the field to be editable.
            if(keyEvent.isControlDown() && editable)
                cut();
            else
            if(editable)
               deleteChar();
            break;
        
        case KeyEvent.VK_ENTER:
            fireAction();
            // The event is consumed after the action listeners run, so later listeners that check
            // isConsumed can skip the Enter.
            keyEvent.consume();
            break;
        
        case KeyEvent.VK_RIGHT:
            if(keyEvent.isControlDown())
                nextWord();
            else if(keyEvent.isShiftDown())
            {
                if(selectedStartX == -1)
                    selectedStartX = cursorX;
                right();
                selectedEndX = cursorX;
            }
            else
            {
                unselect();
                right();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Inserts printable characters and replaces any selection with them. A character typed with
     * exactly one of Ctrl or Alt is ignored, while one with both or neither is accepted.
     * Characters below 32 and 127 are also rejected.
     */
    public synchronized void niceEditorCanvas_KeyTyped(KeyEvent keyEvent)
    {
        if(!isEnabled()) return;

        char newChar;
        newChar = keyEvent.getKeyChar();
        int newKeyCode = keyEvent.getKeyCode();

        switch(newKeyCode)
        {
        default:
            if(newChar != KeyEvent.CHAR_UNDEFINED)
            {
                int mod = keyEvent.getModifiers();
                if(((mod & InputEvent.CTRL_MASK) != 0) == ((mod & InputEvent.ALT_MASK) != 0))
                {
                    if(newChar >= 32 && newChar != 127 && editable)
                    {
                        deleteSelectedText();
                        insertChar(newChar);
                    }
                }                
            }
        }
    }

    /**
     * Extends the selection from the anchor set by the press. A drag past the right or left edge
     * first scrolls the caret one character that way.
     */
    public synchronized void niceEditorCanvas_MouseDragged(MouseEvent mouseEvent)
    {
        int x;
        int i, possibleCursorPos;
        String text;

        if(!isEnabled()) return;

        x = mouseEvent.getX() - fWhere.x;
        if(x > getSize().width)
            right();
        if(x < 0)
            left();
        
        text = "";
        if(echoChar != 0)
        {
            for(i=0; i<editBuffer.length(); i++)
            {
                text+= echoChar;
            }
        }
        else
           text = editBuffer.toString();
        
        // Searches down from the end for the largest caret position whose text from xOffset is
        // narrower than x. For example, with 7-pixel characters, text "hello" and x 20, the widths
        // 35, 28, 21 and 14 are tried, and the caret stops at 2.
        cursorX = text.length();
        while(cursorX > 0)
        {
            possibleCursorPos = fm.stringWidth(text.substring(xOffset, cursorX));
            if(possibleCursorPos < x)
                break;
            cursorX--;
        }
        selectedEndX = cursorX;
        repaint();
    }

    /**
     * A press inside the field takes focus from the parent and the own flag, places the caret as
     * in the drag search, and sets the anchor. The moving end is set to -1, so a plain click
     * leaves no selection until a drag.
     */
    public synchronized void niceEditorCanvas_MousePressed(MouseEvent mouseEvent)
    {
        if(!isEnabled()) return;

        fParent.requestFocus();
        isInFocus = true;
        int x = mouseEvent.getX() - fWhere.x;
        int i, possibleCursorPos;
        String text = "";
        if(echoChar != 0)
        {
            for(i=0; i<editBuffer.length(); i++)
            {
                text+= echoChar;
            }
        }
        else
           text = editBuffer.toString();
        
        cursorX = text.length();
        while(cursorX > 0)
        {
            possibleCursorPos = fm.stringWidth(text.substring(xOffset, cursorX));
            if(possibleCursorPos < x)
                break;
            cursorX--;
        }
        selectedStartX = cursorX;
        selectedEndX = -1;
        repaint();
    }

    /**
     * The selection is deleted before the clipboard is read, so if reading fails, the message is
     * printed and the selection is still gone. Nothing is inserted unless the clipboard holds a
     * string.
     */
    public void paste()
    {
        if(!isEnabled()) return;

        if(!editable)
            return;

        deleteSelectedText();

        Clipboard clipboard = fParent.getToolkit().getSystemClipboard();
        Transferable clipData = clipboard.getContents(this);

        try
        {
            String clipString = (String) clipData.getTransferData(DataFlavor.stringFlavor);
            insertString(clipString);
        }
        catch(Exception e)
        {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Moves the caret to the start of the current word, or of the previous word when the caret
     * already sits at a word start. For example, in "ab cd" with the caret at 5, it moves to 3;
     * with the caret at 3, it moves to 0.
     */
    private synchronized void previousWord()
    {
        if(cursorX == 0)
            return;
        
        // This branch covers a caret at the end, on a space, or inside a word. It finds the last
        // non-space at or before the caret, then the space before it, and steps one past that
        // space.
        if(cursorX == editBuffer.length() ||
            editBuffer.charAt(cursorX) == ' ' ||
            editBuffer.charAt(cursorX - 1) != ' ')
        {
            cursorX = findPreviousNotChar(' ', cursorX, editBuffer);
            // A scan result of 0 is treated as reaching the start of the text, so the caret stays
            // at 0 and the view scrolls fully left.
            if(cursorX == 0)
            {
                resetXOffset(0);
                repaint();
                return;
            }
            cursorX = findPreviousChar(' ', cursorX, editBuffer);
            if(cursorX == 0)
            {
                resetXOffset(0);
                repaint();
                return;
            }
            cursorX++;
        }
        else
        {
            // At a word start the caret first crosses the space before it, then the previous
            // word's letters, and then it finds the space before that word.
            cursorX = findPreviousChar(' ', cursorX, editBuffer);
            if(cursorX == 0)
            {
                resetXOffset(0);
                repaint();
                return;
            }
            cursorX = findPreviousNotChar(' ', cursorX, editBuffer);
            if(cursorX == 0)
            {
                resetXOffset(0);
                repaint();
                return;
            }
            cursorX = findPreviousChar(' ', cursorX, editBuffer);
            if(cursorX == 0)
            {
                resetXOffset(0);
                repaint();
                return;
            }        
            cursorX++;
        }

        if(cursorX < xOffset)
        {
            resetXOffset(cursorX);
        }

        repaint();
    }

    public synchronized void removeActionListener(ActionListener l)
    {
        pushListeners.removeElement(l);
    }

    public synchronized void removeTextListener(TextListener l)
    {
        pushTextListeners.removeElement(l);
    }

    /**
     * Sets the index of the first visible character. The next repaint shifts the text by the width
     * of the characters before it.
     */
    private synchronized void resetXOffset(int newXOffset)
    {
        int saveXOffset = xOffset;
        xOffset = newXOffset;
    }

    /**
     * Moves the caret one character right, stopping at the end of the text, and scrolls the view
     * like insertChar does.
     */
    private synchronized void right()
    {
        if(cursorX >= editBuffer.length())
            return;
        cursorX++;
        
        int screenColumns = (getSize().width / fm.charWidth('a'));
        if(cursorX - xOffset > screenColumns)
        {
            resetXOffset(cursorX - screenColumns);
        }
        repaint();
    }

    /**
     * Selects from 0 to the text length without moving the caret.
     */
    public synchronized void selectAll()
    {
        selectedStartX = 0;
        selectedEndX = editBuffer.length();
        repaint();
    }

    public void setColumns(int newColumns)
    {
        columns = newColumns;
    }

    /**
     * No repaint is requested, so the new mask shows on the next repaint.
     */
    public void setEchoChar(char newEchoChar)
    {
        echoChar = newEchoChar;
    }

    public void setEditable(boolean newEditable)
    {
        editable = newEditable;
        repaint(); 
    }

    public void setInsertMode(boolean newInsertMode)
    {
        insertMode = newInsertMode;
        repaint(); 
    } 

    /**
     * Replaces the text and resets the caret, scrolling and selection to the start. Text listeners
     * are not notified.
     */
    public synchronized void setText(String newText)
    {
        editBuffer = new StringBuffer(newText);
        cursorX = 0;
        maxWidth = 0;
        xOffset = 0;
        selectedStartX = -1;
        selectedEndX = -1;
        repaint();
    }

    /**
     * Called once from initialize, so the cached metrics and the values derived from them follow
     * the font set there.
     */
    private void setupFontData()
    {
        int linePadding = 0;
        setFont(getFont());
        fm = getFontMetrics(getFont());
        baseline = fm.getLeading() + fm.getAscent() + linePadding;
        lineSize = fm.getHeight() + linePadding;
        ypos = fm.getMaxDescent() + 1;
    }

    public void undo()
    {
    }

    /**
     * Clears both selection ends, which hides the highlight. The caret does not move.
     */
    private synchronized void unselect()
    {
        selectedStartX = -1;
        selectedEndX = -1;
    }

    /**
     * Must be called when the field is discarded. It detaches the shared handler from the parent
     * and clears fParent, after which the clipboard and focus code can no longer reach a parent.
     */
    public void release()
    {
        super.release();
        fParent.removeKeyListener(ivjEventHandler);
        fParent.removeMouseListener(ivjEventHandler);
        fParent.removeMouseMotionListener(ivjEventHandler);
        fParent = null;
    }

}
