package com.ralretia.applet;

import com.ralretia.util.Log;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;
import java.util.StringTokenizer;
import java.util.Vector;

@SuppressWarnings({ "serial", "unused" })
public class ColumnList extends Panel implements ItemSelectable, AdjustmentListener, MouseListener, MouseMotionListener {
	private static final long serialVersionUID = -7200015226327719178L;

	// The contents of each column are stored in a Vector
	private Vector[]	vecContent; 				
	private Vector[]	vecColor;					
	
	private Scrollbar	scbBar;						// Scrollbar
	private int			iNrOfColumns; 				// Number of columns
	private int			iSelectedRow;				// Currently selected item
	private int			iNrOfLines;					// Total number of lines
	private int			iFirstVisibleLine; 			// First visible row in the list

	private int[]		iColumnWidth; 				// Width of each column
	private int[]		iColumnOrientation;			// Orientation of text in each column
	private String[]	strColumnHeader; 			// Headings for each column

	private boolean		bSelectable; 				// Items can be selected
	private boolean		bFocus; 	 				// List has focus
	private boolean		bEnabled;  					// List is enabled

	private boolean 	bScrollToEndFlag; 			// Was the bottom item of the list visible before adding the last item?

	private int			iColumnDraggedX; 			// The columnseparator is currently dragged, holds the position of the cursor.
	private int			iDraggedColumnSeparator;	// Index of the columnseperator that is being dragged.	
	private int			iMouseStatus = MOUSE_DEFAULT;
	
	private int[]		iNrOfLinesPerRow; 			// Number of lines each row takes up. Assumes a row maps to one element.	
	private int[]		iNrOfLinesUntilRow; 		// Total number of lines until the first line of this row.

	private Font 		DEFAULT_FONT = new Font("Courier", Font.PLAIN, 12);	
	private Color		fHeaderColor;
	private Image      	imgBuffer;    				// The buffer on which the component draws, needed for double buffering
	

	private static final int 	VERTICAL_CELL_SPACING = 2;
	private static final int 	HORIZONTAL_CELL_SPACING = 4;
	private static final int 	MINIMUM_COLUMNWIDTH = 50;
	private static final Color	DEFAULT_COLOR = Color.black;
	
	/** show text left-aligned */	public static final int LEFT = 0;
	/** show text right-aligned */	public static final int RIGHT = 1;
	/** show text left-aligned, wrapped over multiple lines */
								public static final int FLOW = 2;
	/** show text centered */		public static final int CENTER = 3; 

	private Vector			vecRowSplitter	= null;
	private Font 			fFont 			= new Font("Courier", Font.PLAIN, 12);
	private Font 			fHeaderFont 	= new Font("Courier", Font.PLAIN, 12);
	

	/** Constructs a new ColumnList with iNrOfColumnsParam columns.
	 * @param iNrOfColumnsParam the number of columns in the list */
	public ColumnList(int iNrOfColumnsParam)
	{		
		// Create the scrollbar
		scbBar = new Scrollbar(Scrollbar.VERTICAL,0,0,0,0);
		
		// Initialisations
		setLayout(new BorderLayout());
		add("East", scbBar);
		// At least one column always exists, since addRow and getNrOfRows read column 0. Old
		// settings are discarded here because nothing has been set up yet.
		setNrOfColumns(Math.max(iNrOfColumnsParam, 1), false);
		
		iFirstVisibleLine = 0;
		bSelectable = true;
		bEnabled = true;
		bScrollToEndFlag = false;
		iSelectedRow = -1;

		// Add Listeners
		addMouseListener(this);
		addMouseMotionListener(this);
		scbBar.addAdjustmentListener(this);

		// Drop the cached wrapping of the rows
		invalidateWrapping();
	}
	
	
	public void setSize(Dimension d) {
		super.setSize(d);
		updateScrollBar();
	}
	
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		updateScrollBar();
	}

	/** Returns the current number of visible lines in the list.
	 * @return the number of visible lines
	 */
	public int getNrOfVisibleLines()
	{
		Dimension size = getSize();
		// One line height is taken off for the header row. For example, a 200 px high list with 20
		// px lines shows 200/20 - 1 = 9 content lines.
		int iNrOfVisibleLines = size.height/getLineHeight(fFont) - 1;
		int iPixelsLeft = size.height % getLineHeight(fFont);
		return iNrOfVisibleLines;
	}
	
	/** Specifies a new number of columns in the list, keeping existing column settings.
	 * @param iNrOfColumnsParam the new number of columns */
	public void setNrOfColumns(int iNrOfColumnsParam)
	{
		setNrOfColumns(iNrOfColumnsParam, true);
		
	}

	
	/** Specifies a new number of columns in the list. Unless bKeepOldSettings is set,
	 * all columns are reset to default settings and their old values are lost.
	 * @param iNrOfColumnsParam the new number of columns */
	private void setNrOfColumns(int iNrOfColumnsParam, boolean bKeepOldSettings)
	{
		Vector[] vecContentOld 					= this.vecContent;
		Vector[] vecColorOld 					= this.vecColor;
		String[] strColumnHeaderOld 			= this.strColumnHeader;
		int[] iColumnOrientationOld 			= this.iColumnOrientation;
		int[] iColumnWidthOld 					= this.iColumnWidth;
		
		// Initialisations
		vecContent 								= new Vector[iNrOfColumnsParam];
		vecColor									= new Vector[iNrOfColumnsParam];
		strColumnHeader 							= new String[iNrOfColumnsParam];
		iColumnOrientation 						= new int[iNrOfColumnsParam];
		iColumnWidth 								= new int[iNrOfColumnsParam];	
		
		for (int i=0;i<iNrOfColumnsParam;i++) {
			// Columns that already existed keep their content and settings. New columns get empty
			// content, FLOW, and the minimum width. A new column added to a non-empty list gets an
			// empty cell for every existing row.
			if (bKeepOldSettings && i<iNrOfColumns) {
				vecContent[i]									= vecContentOld[i];
				vecColor[i]										= vecColorOld[i];
				strColumnHeader[i] 							= strColumnHeaderOld[i];
				iColumnOrientation[i] 						= iColumnOrientationOld[i];
				iColumnWidth[i] 								= iColumnWidthOld[i];
			} else {
				vecContent[i] 									= new Vector();
				vecColor[i]										= new Vector();
				if (bKeepOldSettings && iNrOfColumns > 0) {
					for (int j = 0; j < vecContentOld[0].size(); j++) {
						vecContent[i].addElement("");
						vecColor[i].addElement(DEFAULT_COLOR);
					}
				}
				strColumnHeader[i] 							= "";
				iColumnOrientation[i] 						= FLOW;
				iColumnWidth[i] 								= MINIMUM_COLUMNWIDTH;
			}
		}
		
		this.iNrOfColumns = iNrOfColumnsParam;
		
		invalidateWrapping();
	}

	/** Specifies the column headers for the entire list. The number of headers
	 * must be equal to the number of columns, otherwise it will be ignored.
	 * @param strColumnHeaderParam the list of headers, available on the component
	 */
	public void setColumnHeaders(String[] strColumnHeaderParam)
	{
		if (strColumnHeaderParam.length == iNrOfColumns)
		{
			strColumnHeader = strColumnHeaderParam;
		}
		repaint();
	}

	/** Specifies the width for each column separately. The number of values must be
	 * equal to the number of columns, otherwise it will be ignored.
	 * @param iColumnWidthParam the array of widths, in pixels */
	public void setColumnWidths(int[] iColumnWidthParam)
	{
		if (iColumnWidthParam.length == iNrOfColumns)
		{
			// The caller's array itself is stored, so dragging a separator later changes that
			// array too.
			iColumnWidth = iColumnWidthParam;
		}
		invalidateWrapping();
	}

	/** Specifies the column header for a single column
	 * @param iColumnIndex the column index in the list
	 * @param strColumnHeaderParam the header
	 */
	public void setColumnHeader(int iColumnIndex, String strColumnHeaderParam)
	{
		if (iColumnIndex >= 0 && iColumnIndex < iNrOfColumns)
		{
			strColumnHeader[iColumnIndex] = strColumnHeaderParam;
		}
		repaint();
	}

	/** Specifies the column width for a single column
	 * @param iColumnIndex the column index in the list
	 * @param iColumnWidthParam the column width in pixels
	 */	
	public void setColumnWidth(int iColumnIndex, int iColumnWidthParam)
	{
		if (iColumnIndex >= 0 && iColumnIndex < iNrOfColumns) {
			iColumnWidth[iColumnIndex] = iColumnWidthParam;
		}
		invalidateWrapping();
	}

	/** Specifies the orientation of the text for each column separately. The number of values must be
	 * equal to the number of columns, otherwise it will be ignored.
	 * @param iColumnOrientationParam the array of orientations (LEFT, RIGHT, FLOW, CENTER)
	 */
	public void setColumnOrientations(int[] iColumnOrientationParam)
	{
		if (iColumnOrientationParam.length == iNrOfColumns) {
			// The caller's array is stored as-is, as with the widths.
			iColumnOrientation = iColumnOrientationParam;
		}
		invalidateWrapping();
	}
	
	/** Removes all rows from the list and clears the selection. */
	public synchronized void removeAllRows()
	{
		for (int i=0; i<iNrOfColumns; i++) {
			vecContent[i]= new Vector(); 
		}
		iNrOfLines 				= 0; 
		iSelectedRow			= -1;
		iFirstVisibleLine		= 0;
		invalidateWrapping();
	}
	
	/** Returns the line that is currently at the top of the list.
	 * @return Index of the line at the top of the page (list starts at 0) */
	public synchronized int getFirstVisibleRow()
	{
		return iFirstVisibleLine;
	}

	/** Adds the specified row at the end of the list. The number of strings in
	 * strRowParam must be equal to the number of columns, otherwise it is ignored.
	 * @param strRowParam the list of strings belonging to the new row */
	public synchronized void addRow(String[] strRowParam)
	{
		insertRowAt(strRowParam, vecContent[0].size());
	}

	/** Inserts the specified row at index iRowIndex in the list. The number of strings in
	 * strRowParam must be equal to the number of columns, otherwise it is ignored.
	 * @param strRowParam the list of strings belonging to the new row
	 * @param iRowIndex the index where the new row must be inserted */
	public synchronized void insertRowAt(String[] strRowParam, int iRowIndex)
	{
		// Rows whose length doesn't match the column count, or whose index is out of range, are
		// silently dropped. Every cell starts in DEFAULT_COLOR.
		if (strRowParam.length == iNrOfColumns && iRowIndex >= 0 && iRowIndex <= vecContent[0].size())
		{
			for (int i=0;i<iNrOfColumns;i++)
			{
				vecContent[i].insertElementAt(strRowParam[i], iRowIndex);
				vecColor[i].insertElementAt(DEFAULT_COLOR, iRowIndex);
			}
			if (iSelectedRow != -1 && iRowIndex <= iSelectedRow) {
				iSelectedRow++;
			}
			invalidateWrapping();
		}
	}

	/** Removes the row at position iRowIndex from the list.
	 * @param iRowIndex the index of the row to remove */
	public synchronized void removeRowAt(int iRowIndex)
	{
		if (iRowIndex >= 0 && iRowIndex < vecContent[0].size() )
		{
			for (int i=0;i<iNrOfColumns;i++)
			{
				vecContent[i].removeElementAt(iRowIndex);
				vecColor[i].removeElementAt(iRowIndex);
			}
			// Keep a valid selection
			if (iRowIndex == iSelectedRow)
			{
				if (getNrOfRows() > 0) {
					if (iRowIndex > 0) {
						iSelectedRow--;
					} else {
						iSelectedRow = 0;
					}
				} else {
					iSelectedRow = -1;
				}
			} else if (iRowIndex < iSelectedRow) {
				iSelectedRow--;
			}
			invalidateWrapping();
		}
	}

	/** Selects the specified item iRow in the list (zero-based).
	 * Does not check if row is visible(!).
	 * Does not generate a select event.
	 * @param row the index of the row to select
	 */
	public void select(int row)
	{
		if (row < 0) return;
		if (row >= getNrOfRows()) return;
		
		if (iSelectedRow != row) {
			iSelectedRow = row;
			if (!fIgnoreRepaint) repaint();
		}
	}

	/** Removes any selection from the list.
	 * Does not generate a select event.
	 * @param row the index of the row to deselect
	 */
	public void deselect(int row)
	{
		if (row < 0) return;
		if (row >= getNrOfRows()) return;
		
		if (iSelectedRow == row) {
			iSelectedRow = -1;
			if (!fIgnoreRepaint) repaint();
		}		
	}
	
	/** Returns the total number of rows. */
	public int getNrOfRows()
	{
		return vecContent[0].size();
	}

	/** Returns the index of the currently selected item, or -1 if no items are selected
	 * or items can't be selected.
	 * @return the selected row index
	 */
	public int getSelectedRow()
	{
		return bSelectable?iSelectedRow:-1;
	}

	/** if set to false, no items will show as being selected, and
	 * getSelectedRow() will always return -1.
	 * @param bSelectableParam whether items are selectable (default=true)
	 */
	public void setSelectable(boolean bSelectableParam)
	{
		bSelectable = bSelectableParam;
		repaint();
	}

	/** Changes the color of the text in the specified cell.
	 * @param iColumnParam the index of the column of the cell
	 * @param iRowParam the index of the row of the cell
	 * @param colorParam the new color of the text
	 */
	public void setCellColor(int iColumnParam, int iRowParam, Color colorParam)
	{
		// Only the upper bounds are checked here.
		if (iColumnParam < iNrOfColumns && iRowParam < getNrOfRows()) { 
			vecColor[iColumnParam].setElementAt(colorParam, iRowParam);
			if (isShowing()) {
				repaint();
			}
		} 
	}
	
	/** Scrolls to the last page, if items can be selected, the last item is also selected */
	public void scrollToEnd()
	{
		if (isShowing()) {
			if (bSelectable) {
				iSelectedRow = getNrOfRows() - 1;
			}
			// The selection is set directly, so no item event is fired.
			scrollTo(iNrOfLines - getNrOfVisibleLines());
		}
	}
	
	public Dimension getPreferredSize() {
		return getCalculatedSize();
	}

	public Dimension getMaximumSize() {
		return getCalculatedSize();
	}

	public Dimension getMinimumSize() {
		return getCalculatedSize();
	}
	
	private Dimension getCalculatedSize() {
		return new Dimension(getPreferredWidth(), getPreferredHeight());
	}
	
	private int getPreferredWidth() {
		int iWidth = 0;
		for(int i = 0; i < iNrOfColumns; i++) {
			iWidth += iColumnWidth[i];
		}
		// SCROLLBAR_WIDTH reserves room for the scrollbar placed on the east side.
		return iWidth + SCROLLBAR_WIDTH;
	}
	
	public int getLineHeight()
	{
		return getFontMetrics(fFont).getAscent() + getFontMetrics(fFont).getDescent() + 2*VERTICAL_CELL_SPACING;
	} 

	public int getLineHeight(Font font)
	{
		return getFontMetrics(font).getAscent() + getFontMetrics(font).getDescent() + 2*VERTICAL_CELL_SPACING;
	} 
	
	/** Turns on or off the column list
	 * @param enabled whether this component should be in enabled state
	 */
	public void setEnabled(boolean
	       enabled)
	{
		super.setEnabled(enabled);
		bEnabled = enabled;
	}
	
	private int getPreferredHeight() {
		// This counts one line per row and ignores wrapping, plus one header line in the header
		// font.
		return getLineHeight(fFont) * getNrOfRows() + getLineHeight(fHeaderFont);
	}

	private Point getRightTextPosition(int iColumnIndex, int iLineIndex, String strText)
	{
		return getRightTextPosition(iColumnIndex, iLineIndex, strText, fFont);
	}
	
	private Point getCenterTextPosition(int iColumnIndex, int iLineIndex, String strText)
	{
		return getCenterTextPosition(iColumnIndex, iLineIndex, strText, fFont);
	}

	private Point getCenterTextPosition(int iColumnIndex, int iLineIndex, String strText, Font font)
	{
		Point pntPosition = getLeftTextPosition(iColumnIndex, iLineIndex);
		return new Point(pntPosition.x + (iColumnWidth[iColumnIndex] - 2*HORIZONTAL_CELL_SPACING - getFontMetrics(font).stringWidth(strText)) / 2,  pntPosition.y);
	}
	
	private Point getRightTextPosition(int iColumnIndex, int iLineIndex, String strText, Font font)
	{
		Point pntPosition = getLeftTextPosition(iColumnIndex, iLineIndex);
		return new Point(pntPosition.x + (iColumnWidth[iColumnIndex] - 2*HORIZONTAL_CELL_SPACING - getFontMetrics(font).stringWidth(strText)), pntPosition.y);
	}
	
	private Point getLeftTextPosition(int iColumnIndex, int iLineIndex)
	{
		return getLeftTextPosition(iColumnIndex, iLineIndex, fFont);
	}
	
	private Point getLeftTextPosition(int iColumnIndex, int iLineIndex, Font font)
	{
		int iX = 0;
		for(int i = 0; i < iColumnIndex; i++)
		{
			iX += iColumnWidth[i];
		}
		// The "+ 2" turns an absolute line index into a screen row below the header, and then
		// moves down to that row's bottom edge. Subtracting the descent and the spacing gives the
		// text baseline. For example, with 20 px lines and descent 4, the first visible line gets
		// y = 20*2 - 4 - 2 = 34, inside the band from 20 to 40 px.
		return new Point(iX + HORIZONTAL_CELL_SPACING, getLineHeight(font) * 
							(iLineIndex - iFirstVisibleLine + 2) -
							getFontMetrics(font).getDescent() - VERTICAL_CELL_SPACING);
	}
		
	private Rectangle getLineRectangle(int iLineIndex)
	{
		int iX = 0;

		for(int i = 0; i < iNrOfColumns; i++)
		{
			iX +=iColumnWidth[i];
		}

		// The "+ 1" skips the header row. The rectangle spans the summed width of all columns, so
		// its top matches the band that getLeftTextPosition draws text into.
		return new Rectangle(1, getLineHeight() * (iLineIndex - iFirstVisibleLine + 1), iX, getLineHeight());
	}

	public synchronized String[][] getRowSplitter(int iRowParam)
	{
		int iMaxNrOfLines = 0;
		String[][] strRowSplitter = new String[iNrOfColumns][];
		Vector[] vecColumnSplitter = new Vector[iNrOfColumns];

		for (int i = 0; i < iNrOfColumns; i++)
		{
			// Only FLOW columns are wrapped over several lines, the others are cut to one line
			if (iColumnOrientation[i] == FLOW)
			{
				vecColumnSplitter[i] = getCellTextSplitter(i, iRowParam);
			} else {
				vecColumnSplitter[i] = new Vector();
				vecColumnSplitter[i].addElement(getFormatedText((String) vecContent[i].elementAt(iRowParam), i, iColumnOrientation[i]));
			}
			iMaxNrOfLines = Math.max(iMaxNrOfLines, vecColumnSplitter[i].size());
		}

		for(int i = 0; i < iNrOfColumns; i++)
		{
			strRowSplitter[i] = new String[iMaxNrOfLines];
			for (int j = 0; j < iMaxNrOfLines; j++)
			{
				if (j < vecColumnSplitter[i].size())
				{
					strRowSplitter[i][j] = (String) vecColumnSplitter[i].elementAt(j);
				} else {
					strRowSplitter[i][j] = "";
				}
			}
		}
		return strRowSplitter;
	}

	public synchronized String getWrappedText(String strTextParam, int iAvailableWidth)
	{
		// The result is the text with spaces between word pieces. A word wider than the column is
		// broken into chunks that each fit, and these are separated by spaces. Newlines are kept,
		// and each part is wrapped on its own. Widths are measured with DEFAULT_FONT, which
		// setFont keeps equal to fFont.
		StringBuffer buf = new StringBuffer(strTextParam.length() * 2);

		// first check for \n
		int iIndex;
		if ((iIndex = strTextParam.indexOf("\n")) != -1)
		{
			// newline found. Wrap both parts separately
			buf.append(getWrappedText(strTextParam.substring(0, iIndex), iAvailableWidth));
			buf.append("\n");
			buf.append(getWrappedText(strTextParam.substring(iIndex + 1), iAvailableWidth));
		} else {
		StringTokenizer stkText = new StringTokenizer(strTextParam, " ");

		FontMetrics fnmMetrics = getFontMetrics(DEFAULT_FONT);

		while (stkText.hasMoreTokens())
		{
			String strWord = stkText.nextToken();
			// A word which is too long is written in multiple lines

			if (fnmMetrics.stringWidth(strWord) < iAvailableWidth)
			{
				buf.append(strWord).append(" ");
			} else {
				StringBuffer bufBrokenWord = new StringBuffer(strWord.length());
				int width = 0;
				// The loop stops before the character that would reach the available width, but
				// always takes the first character. Characters that don't fit are wrapped again
				// recursively.
				for (int i = 0; i < strWord.length() && (i == 0 || width + fnmMetrics.charWidth(strWord.charAt(i)) < iAvailableWidth); i++)
				{
					width += fnmMetrics.charWidth(strWord.charAt(i));
					bufBrokenWord.append(strWord.charAt(i));
				}
				buf.append(bufBrokenWord.toString()).append(" ").append(getWrappedText(strWord.substring(bufBrokenWord.length()), iAvailableWidth)).append(" ");
			}
		}
		}
		return buf.toString();
	}

	public synchronized String getFormatedText(String strTextParam, int iColumnParam, int iOrientationParam)
	{
		return getFormatedText(strTextParam, iColumnParam, iOrientationParam, fFont);
	}
	
	public synchronized String getFormatedText(String strTextParam, int iColumnParam, int iOrientationParam, Font font)
	{
		FontMetrics fnmMetrics = getFontMetrics(font);
		int iAvailableWidth = iColumnWidth[iColumnParam] - 2*HORIZONTAL_CELL_SPACING;
		StringBuffer buf = new StringBuffer(strTextParam.length() + 2);
		int pointWidth = fnmMetrics.stringWidth("...");

		// LEFT, RIGHT and CENTER show one line only. Text that fits is returned unchanged. Text
		// that doesn't fit is cut so that the kept characters plus "..." stay under the available
		// width. RIGHT keeps the end and puts "..." in front; LEFT keeps the start and puts "..."
		// after it. CENTER runs both passes with one shared width counter.
		if (iOrientationParam == LEFT || iOrientationParam == RIGHT || iOrientationParam == CENTER)
		{
			if (fnmMetrics.stringWidth(strTextParam) <= iAvailableWidth)
			{
				return strTextParam;
			}
			// Available width can't contain whole string. So we have to cut it.
			int width = 0;

			if (iOrientationParam == RIGHT || iOrientationParam == CENTER)
			{
				for (int i = strTextParam.length() - 1; width + pointWidth + fnmMetrics.charWidth(strTextParam.charAt(i)) < iAvailableWidth; i--)
				{
					width += fnmMetrics.charWidth(strTextParam.charAt(i));
					buf.insert(0, strTextParam.charAt(i));
				}
				buf.insert(0, "...");
			}

			if ( iOrientationParam == LEFT || iOrientationParam == CENTER)
			{
				for (int i = 0; width + pointWidth + fnmMetrics.charWidth(strTextParam.charAt(i)) < iAvailableWidth; i++)
				{
					width += fnmMetrics.charWidth(strTextParam.charAt(i));
					buf.append(strTextParam.charAt(i));
				}
				buf.append("...");
			}
		}
		// FLOW text is returned whole; it is wrapped by getCellTextSplitter instead.
		if (iOrientationParam == FLOW)
		{
			buf.append(strTextParam);
		}
		return buf.toString();
	}

	public synchronized Vector getCellTextSplitter(int iColumnParam, int iRowParam)
	{
		Vector vecCellTextSplitter = new Vector();
		FontMetrics fnmMetrics = getFontMetrics(DEFAULT_FONT);

		int iAvailableWidth = iColumnWidth[iColumnParam] - 2*HORIZONTAL_CELL_SPACING;
		// The cell is first pre-broken by getWrappedText, then words are packed greedily into
		// lines narrower than the available width. A word containing "\n" ends the current line at
		// the newline.
		StringTokenizer stkCellText = new StringTokenizer(getWrappedText((String) vecContent[iColumnParam].elementAt(iRowParam), iAvailableWidth), " ");

		String strLine = "";

		while (stkCellText.hasMoreTokens())
		{
			String strWord = stkCellText.nextToken();
			String strLineStarter = getLineStarter(strLine);

			// check for \n
			int iIndex;
			if ((iIndex = strWord.indexOf("\n")) == -1)
			{
				int iRequiredWidth = fnmMetrics.stringWidth(strLineStarter) + fnmMetrics.stringWidth(strWord);
				if (iRequiredWidth < iAvailableWidth)
				{
					strLine = new StringBuffer(strLineStarter.length() + strWord.length()).append(strLineStarter).append(strWord).toString();
				} else {
					if (iRequiredWidth >= iAvailableWidth)
					{
						vecCellTextSplitter.addElement(strLine);
						strLine = strWord;
					}
				}
			} else {
				String strWordPart = strWord.substring(0, iIndex);

				int iRequiredWidth = fnmMetrics.stringWidth(strLineStarter) + fnmMetrics.stringWidth(strWordPart);
				if (iRequiredWidth < iAvailableWidth)
				{
					vecCellTextSplitter.addElement(new StringBuffer(strLineStarter.length() + strWordPart.length()).append(strLineStarter).append(strWordPart).toString());
					strLine = strWord.substring(iIndex + 1);
				} else {
					vecCellTextSplitter.addElement(strLine);
					// A newline at the start of the word adds no extra line for the empty part
					// before it.
					if (iIndex != 0)
					{
						vecCellTextSplitter.addElement(strWordPart);
					}
					strLine = strWord.substring(iIndex + 1);
				}
			}
		}
		// The unfinished last line is always added, so every cell yields at least one line, even
		// when the text is empty.
		vecCellTextSplitter.addElement(strLine);
		return vecCellTextSplitter;
	}

	private String getLineStarter(String strLineParam)
	{
		// A space is added only after a non-empty line, so a new line never starts with a space.
		if (strLineParam.equals(""))
		{
			return "";
		}
		StringBuffer buf = new StringBuffer(strLineParam.length() + 1);
		buf.append(strLineParam).append(" ");
		return buf.toString();
	}

	public void updateScrollBar()
	{
		scbBar.setValues(iFirstVisibleLine, getNrOfVisibleLines(), 0, iNrOfLines);
	}

	public void update(Graphics g)
	{
		paint(g);
	}
	
	private synchronized void invalidateWrapping() {
		vecRowSplitter			= null;
		if (!fIgnoreRepaint) repaint();
	}

	private boolean fIgnoreRepaint = false;

	public void ignoreRepaint() {
		// Until acceptRepaint is called, paint draws nothing and the selection and scroll calls
		// don't repaint.
		fIgnoreRepaint = true;
	}
	
	public void acceptRepaint() {
		fIgnoreRepaint = false;
		repaint();
	}
	
	public synchronized void paint(Graphics g)
	{
		if (fIgnoreRepaint) return;
		
		int iWidth = getSize().width;
		int iHeight= getSize().height;
		// The off-screen buffer is reused while the size stays the same. It is recreated when the
		// component is resized.
		if (imgBuffer==null || imgBuffer.getWidth(this) != iWidth
			|| imgBuffer.getHeight(this) != iHeight)
			imgBuffer = createImage(iWidth, iHeight);
		Graphics graBuffer = imgBuffer.getGraphics();
		
		graBuffer.setColor(getBackground());
		graBuffer.fillRect(0, 0, iWidth, iHeight);
		graBuffer.setColor(getForeground());
		
		int iNrOfRows = getNrOfRows();
		int iLineHeight			= getLineHeight(fFont);
		
		graBuffer.setFont(fFont);
		iNrOfLinesPerRow 			= new int[iNrOfRows]; 		// Number of lines each row takes up. Assumes a row maps to one element.
		iNrOfLinesUntilRow 		= new int[iNrOfRows];
		int iNrOfLinesSoFar 		= 0;

		// vecRowSplitter caches the wrapped text of every row, in row order. It is rebuilt only
		// after invalidateWrapping has set it to null. Any change to content, widths or
		// orientation must invalidate it, or stale lines get drawn.
		boolean bNeedsWrapping = (vecRowSplitter == null);
		if (bNeedsWrapping) {
			vecRowSplitter		= new Vector();
		}
		
		for (int i = 0; i < iNrOfRows; i++)
		{
			String[][] strRowSplitter;
			if (bNeedsWrapping) {
				strRowSplitter = getRowSplitter(i);
				vecRowSplitter.addElement(strRowSplitter);
			} else {
				strRowSplitter = (String[][]) vecRowSplitter.elementAt(i);
			}
			
			// Every column of a row is padded to the same number of lines, so column 0 gives the
			// row height in lines.
			iNrOfLinesPerRow[i] = strRowSplitter[0].length;
			iNrOfLinesUntilRow[i] = iNrOfLinesSoFar;

			for (int j = 0; j < iNrOfLinesPerRow[i]; j++)
			{
				// Only display visible lines
				if (iNrOfLinesSoFar >= iFirstVisibleLine && iNrOfLinesSoFar <= iFirstVisibleLine + getNrOfVisibleLines()) {
					// The line must be marked
					if (i == iSelectedRow && bSelectable) {
						Rectangle recLine = getLineRectangle(iNrOfLinesSoFar);
						graBuffer.setColor(Color.gray);
						graBuffer.fillRect(recLine.x, recLine.y, recLine.width, recLine.height);
					}
					
					for (int k = 0; k < iNrOfColumns; k++)
					{
						Point pntPosition;

						if (iColumnOrientation[k] == RIGHT) {
							pntPosition = getRightTextPosition(k, iNrOfLinesSoFar, strRowSplitter[k][j]);
						} else {
							if (iColumnOrientation[k] == LEFT || iColumnOrientation[k] == FLOW)	{
								pntPosition = getLeftTextPosition(k, iNrOfLinesSoFar);
							} else { 
								pntPosition = getCenterTextPosition(k, iNrOfLinesSoFar, strRowSplitter[k][j]);
							}
						}
						
						if (i == iSelectedRow && bSelectable)  {
							graBuffer.setColor(Color.white);
						} else {
							graBuffer.setColor((Color)vecColor[k].elementAt(i));
						}
						
						graBuffer.drawString(strRowSplitter[k][j], pntPosition.x, pntPosition.y);
					}
				}
				iNrOfLinesSoFar++;
			}

		}

		
		// iNrOfLines is only brought up to date here and in scrollTo. Scrolling bounds depend on
		// the last paint.
		if (iNrOfRows > 0) {
			iNrOfLines = iNrOfLinesUntilRow[iNrOfRows-1] + iNrOfLinesPerRow[iNrOfRows-1];
		}
		
		// Paint the header
		graBuffer.setFont(fHeaderFont);
		graBuffer.setColor(fHeaderColor);
		graBuffer.fillRect(1, 1, iWidth - 1, iLineHeight-1);
		int iX = 1;
		for (int i = 0; i < iNrOfColumns; i++)
		{
			graBuffer.setColor(Color.black);
			graBuffer.drawLine(iX + iColumnWidth[i]-2, 1, iX + iColumnWidth[i]-2, iHeight - 1);
			iX += iColumnWidth[i];
			
			String strHeader = getFormatedText(strColumnHeader[i], i, iColumnOrientation[i], fHeaderFont);
			Point pntPosition;

			if (iColumnOrientation[i] == RIGHT) {
				// Passing iFirstVisibleLine-1 makes the shared formula land on screen row 0, the
				// header. For example, with 20 px lines and descent 4 the baseline is 20 - 4 - 2 =
				// 14.
				pntPosition = getRightTextPosition(i, iFirstVisibleLine-1, strHeader, fHeaderFont);
			} else {
				if (iColumnOrientation[i] == LEFT || iColumnOrientation[i] == FLOW) {
					pntPosition = getLeftTextPosition(i, iFirstVisibleLine-1, fHeaderFont);
				} else { 
					pntPosition = getCenterTextPosition(i, iFirstVisibleLine-1, strHeader, fHeaderFont);
				}
			}	
			graBuffer.setColor(Color.white);
			graBuffer.setFont(fHeaderFont);
			graBuffer.drawString(strHeader, pntPosition.x, pntPosition.y);		
		}

		// Draw line under heading
		graBuffer.setColor(Color.black);
		graBuffer.drawLine(0, iLineHeight-1, iWidth - 1, iLineHeight-1);
		graBuffer.drawRect(0,0,iWidth - 1, iHeight - 1);	

		g.drawImage(imgBuffer, 0, 0, null);	
		
		// The scrollbar range is refreshed only after a rewrap, because only then can the total
		// number of lines have changed.
		if (bNeedsWrapping) {	
			updateScrollBar();	
		}
	}
	
	
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// This is the scrollbar, so we have to scroll the text
		if (e.getAdjustable() == scbBar) {
			// The scrollbar already shows this value, so it is not written back to it.
			scrollTo(e.getValue(), false);
		}
	}
			
	public void mouseClicked(MouseEvent event) {}
	
	/** Selects the row under the cursor; a double-click fires an action event. */
	public void mousePressed(MouseEvent event) {
		if (bSelectable) {
			if (event.getClickCount() == 2) {
				Log.logDebug("ColumnList.mousePressed, double-click");
				processEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "XLIST"));
			} else if (iMouseStatus != MOUSE_DRAGGING) {
				int iRow = getRowAtPixel(event.getY());
				if ((iRow != -1) && (iRow != iSelectedRow)) {
					// The DESELECTED event carries the previous index, which is -1 when nothing
					// was selected. The SELECTED event carries the new index.
					processEvent(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, new Integer(getSelectedRow()), ItemEvent.DESELECTED));
					iSelectedRow = getRowAtPixel(event.getY());
					processEvent(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, new Integer(getSelectedRow()), ItemEvent.SELECTED));
					repaint();
				}
			}
		}
	}

	public void mouseReleased(MouseEvent event) {
	}
	
	/** Checks if the user is draging a column separator and handles it.
	 * @param event java.awt.event.MOUSE_DRAGGED
	 */
	public void mouseDragged(MouseEvent event)
	{
		if (bEnabled)
		{
			Dimension d = getSize();

			// Adjust the column width if dragging
			if (iMouseStatus == MOUSE_DRAGGING)
			{
				int iDeltaX = event.getX() - iColumnDraggedX;

				// A column never shrinks below MINIMUM_COLUMNWIDTH. For an inner separator the
				// right neighbour gives up the same width, so the total width stays the same. The
				// last column may only grow while the preferred width is below the component
				// width.
				if (iColumnWidth[iDraggedColumnSeparator] + iDeltaX >= MINIMUM_COLUMNWIDTH) {
					if (iDraggedColumnSeparator == iNrOfColumns - 1) {
						// It's the last column, and its preferred width is larger than the screen width
						if (getPreferredWidth() >= d.width && iDeltaX > 0) {
							return;
						}
					} else {
						if (iColumnWidth[iDraggedColumnSeparator + 1] - iDeltaX < MINIMUM_COLUMNWIDTH) {
							return;
						}
						iColumnWidth[iDraggedColumnSeparator + 1] -= iDeltaX;
					}
					iColumnWidth[iDraggedColumnSeparator] += iDeltaX;
					// The reference point moves only when the drag is applied, so a refused step
					// builds up until it fits.
					iColumnDraggedX = event.getX();
					invalidateWrapping();
				}
				// The view is pulled back if the rewrap leaves it below the last line.
				if (iFirstVisibleLine > iNrOfLines-1)
				{
					scrollTo(iNrOfLines-1);
				}
			}
		}
	}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}
	
	public void mouseMoved(MouseEvent event) {
		if (bEnabled) {
			// iMouseStatus marks whether the cursor is over a separator. The state is left when
			// the cursor moves off the separator or onto the scrollbar, and entered when it moves
			// onto a separator.
			if ((iMouseStatus == MOUSE_DRAGGING) && ((getColumnSeparator(event.getX()) == -1) || (event.getX() >= getSize().width - SCROLLBAR_WIDTH))) {
				iMouseStatus = MOUSE_DEFAULT;
				if (isJDK11()) {
					try {
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						} catch (Exception excpt) {}
				}
			} else {
				if ((iMouseStatus == MOUSE_DEFAULT) && (event.getX() < getSize().width - SCROLLBAR_WIDTH)) {
					iDraggedColumnSeparator = getColumnSeparator(event.getX());
					if (iDraggedColumnSeparator != -1) {					
						iColumnDraggedX = event.getX();
						iMouseStatus = MOUSE_DRAGGING;
						if (isJDK11()) {
							try {
								setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
								} catch (Exception excpt) {}
						}
					}
				}
			}
		}
	}

	public void scrollTo(int iLineParam) {
		scrollTo(iLineParam, true);
	}
	
	/** Moves to the line with the specified index.
	 * @param iLineParam Number of the line to show at the top of the screen, as far as the list allows */
	private void scrollTo(int iLineParam, boolean bUpdateScrollBar)
	{
		// A total of 0 may only mean paint hasn't run yet, so the count is recomputed.
		if (iNrOfLines == 0) {
			iNrOfLines = computeNrOfLines();
		}
		
		// The target is clamped so the last page stays full. For example, with 30 lines and 9
		// visible, the highest top line is 21. With fewer lines than fit on screen, the result
		// goes negative and is raised to 0 below.
		if (iLineParam >= iNrOfLines - getNrOfVisibleLines()) {
			iLineParam = iNrOfLines - getNrOfVisibleLines();
		}
		
		if (iLineParam < 0) {
			iLineParam = 0;
		}
		
		if (iLineParam >= 0 && iLineParam < iNrOfLines)
		{
			if (iLineParam != iFirstVisibleLine)
			{
				iFirstVisibleLine = iLineParam;
				
				// While repaint is suppressed, the new position is stored but neither the view nor
				// the scrollbar is touched.
				if (!fIgnoreRepaint) { 
					repaint();
					if (bUpdateScrollBar) {
						updateScrollBar();
					}
				}
			}
		}
	}

	/** Returns true if iRowParam is visible
	 * @param iRowParam The row to check the visibility of
	 */
	private boolean rowIsVisible(int iRowParam)
	{
		// When all lines fit on screen, every row from the first visible one counts as visible.
		return iRowParam >= getRowOfLine(iFirstVisibleLine) && (iNrOfLines < getNrOfVisibleLines() || iRowParam <= getRowOfLine(iFirstVisibleLine + getNrOfVisibleLines() - 1));		
	}

		/** Returns the index of the row that contains the line with index iLineParam
	 * @param iLineParam The line of the row to return
	 */
	private int getRowOfLine(int iLineParam)
	{
		int iLineCounter = 0;
		for (int i = 0; i < getNrOfRows(); i++)
		{
			iLineCounter += iNrOfLinesPerRow[i];
			// A row owns the lines from its start up to the running total exclusive. For example,
			// with rows of 2 and 3 lines, line 2 falls in row 1. A line past the end gives -1.
			if (iLineCounter > iLineParam)
			{
				return i;
			}
		}
		return -1;
	}

	/** Returns the index of the row at pixel height iYParam
	 * @param iYParam Y-coordinate of the pixel.
	 */
	private int getRowAtPixel(int iYParam)
	{
		// Any y at or above one line height is the header and yields -1. Below it, y/lineHeight -
		// 1 gives the visible line offset, which is mapped back to the row owning that line. That
		// mapping relies on iNrOfLinesPerRow as last filled by paint or computeNrOfLines.
		return (iYParam > getLineHeight())?getRowOfLine(iFirstVisibleLine + iYParam/getLineHeight() -1):-1;
	}
	
	private int getColumnSeparator(int iXParam) {
		int iX = 0;
		// Only separators between columns can be grabbed, never the right edge of the last column.
		// A separator is hit within 4 px on either side.
		for (int i = 0; i < iNrOfColumns - 1; i++) {
			iX += iColumnWidth[i];	
			if ((iX - 4 <= iXParam) && (iXParam <= iX + 4))
			{
				return i;
			}
		}
		return -1;
	}
	
	public void processFocusEvent(FocusEvent event)
	{
		bFocus = (event.getID() == FocusEvent.FOCUS_GAINED)?true:false;
		repaint();
		super.processFocusEvent(event);
	}
	
	/**
	 * Checks the running Java version before cursors are changed.
	 * 
	 * @return false for 1.0 VMs and for Netscape 1.1 VMs older than 1.1.4, true otherwise
	 */
	private boolean isJDK11()
	{
		// Netscape 1.1 VMs before 1.1.4 and all 1.0 VMs skip cursor changes. The comparison is
		// between strings, not between version numbers.
		if (isNetscape() && System.getProperty("java.version").startsWith("1.1")) {
			return System.getProperty("java.version").compareTo("1.1.4") >= 0;
		} else {
			return !System.getProperty("java.version").startsWith("1.0"); 
		}
	}
	
	/** Returns true if this component is provided with Netscape */
	private boolean isNetscape()
	{
		return System.getProperty("java.vendor").startsWith("Netscape");
	}
	
	public void setHeaderColor(Color c) {
		fHeaderColor = c;
	}
	
	public void setFont(Font f) {
		fFont			= f;
		// Both fonts are changed together because wrapping measures with DEFAULT_FONT while
		// drawing uses fFont.
		DEFAULT_FONT	= f;
	}
	
	public void setHeaderFont(Font f) {
		fHeaderFont		= f;
	}
	
	/** Registers an ItemListener on the ColumnList */
	public synchronized void addItemListener(ItemListener l) {
		if (l == null) return;
		itemListener = AWTEventMulticaster.add(itemListener, l);
	}
	
	/** Deregisters an ItemListener from the ColumnList */
	public synchronized void removeItemListener(ItemListener l) {
		if (l == null) return;
		itemListener = AWTEventMulticaster.remove(itemListener, l);

	}
	
	public synchronized ItemListener[] getItemListeners() {
		return (ItemListener[])(ItemListener[])getListeners(ItemListener.class);
	}
	
	/** Registers an ActionListener on the ColumnList */
	public synchronized void addActionListener(ActionListener l) {
		if (l == null) return;
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}
	
	/** Deregisters an ActionListener from the ColumnList */
	public synchronized void removeActionListener(ActionListener l) {
		if (l == null) return;
		actionListener = AWTEventMulticaster.remove(actionListener, l);

	}
	
	public synchronized ActionListener[] getActionListeners() {
		return (ActionListener[])(ActionListener[])getListeners(ActionListener.class);
	}
	
	
	// Action and item listeners are kept in this class's own multicasters, so they must be
	// reported from here rather than by Panel.
	public EventListener[] getListeners(Class listenerType) {
		EventListener l = null;
		if ( listenerType == ActionListener.class)
			l = actionListener;
		else if (listenerType == ItemListener.class)
			l = itemListener;
		else
			return super.getListeners(listenerType);
		return AWTEventMulticaster.getListeners(l, listenerType);
	}

	ActionListener	actionListener;
	ItemListener	itemListener;
	
	// Item and action events go only to this class's listeners and never reach Panel's handling.
	protected void processEvent(AWTEvent e) {
		if (e instanceof ItemEvent) {
			processItemEvent((ItemEvent)e);
			return;
		} else if (e instanceof ActionEvent) {
			processActionEvent((ActionEvent)e);
			return;
		}
		
		super.processEvent(e);
	}
	
	protected void processItemEvent(ItemEvent e) {
		if (itemListener != null) {
			itemListener.itemStateChanged(e);
		}
	}

	protected void processActionEvent(ActionEvent e) {
		if (actionListener != null) {
			Log.logDebug("ColumnList.processActionEvent");
			actionListener.actionPerformed(e);
		}
	}

	public Object[] getSelectedObjects() {
		// The array always has one element. It holds the column-0 text of the selection, or null
		// when nothing is selected.
		String[] sel = new String[1];
		if (iSelectedRow != -1) {
			sel[0] = (String)vecContent[0].elementAt(iSelectedRow);
		}
		return sel;
	}
	
	private synchronized int computeNrOfLines()
	{
		int iNrOfRows = getNrOfRows();
		
		iNrOfLinesPerRow			= new int[iNrOfRows]; 		// Number of lines each row takes up. Assumes a row maps to one element.
		iNrOfLinesUntilRow 		= new int[iNrOfRows];
		
		int iNrOfLinesSoFar 		= 0;

		// This follows the same counting as paint, without drawing, so scrollTo can bound its
		// target before any paint has run.
		boolean bNeedsWrapping = (vecRowSplitter == null);
		
		if (bNeedsWrapping) {
			vecRowSplitter		= new Vector();
		}
		
		for (int i = 0; i < iNrOfRows; i++)
		{
			String[][] strRowSplitter;

			if (bNeedsWrapping) {
				strRowSplitter = getRowSplitter(i);
				vecRowSplitter.addElement(strRowSplitter);
			} else {
				strRowSplitter = (String[][]) vecRowSplitter.elementAt(i);
			}
			
			iNrOfLinesPerRow[i] = strRowSplitter[0].length;
			iNrOfLinesUntilRow[i] = iNrOfLinesSoFar;

			for (int j = 0; j < iNrOfLinesPerRow[i]; j++)
			{
				iNrOfLinesSoFar++;
			}
		}
		// The cache built here is dropped again, and a repaint is requested. The next paint
		// therefore wraps all rows again.
		invalidateWrapping();
		
		if (iNrOfRows > 0) {
			return iNrOfLinesUntilRow[iNrOfRows-1] + iNrOfLinesPerRow[iNrOfRows-1];
		} else {
			return 0;
		}
	}
	
	private static final int SCROLLBAR_WIDTH = 16;
	private static final int MOUSE_DEFAULT = 0;
	private static final int MOUSE_DRAGGING = 1;
}
