/*
 * Displays a multi-column list of text rows inside a view, with an optional header line, and
 * reports selections and double clicks to listeners. Cell text lives in per-column vectors. Paint
 * wraps or truncates each cell into screen lines, caches the result until a change invalidates it,
 * and records how many lines each row takes. Those line counts drive scrolling, hit testing and
 * the paired scrollbar control, which is looked up by name on the first paint and then reports
 * back through adjustmentValueChanged. Presses go through a view-registered mouse action that
 * selects rows, and dragging near an inner column separator resizes the two neighbouring columns.
 */
package com.ralretia.ui.controls;

import com.ralretia.applet.GraphicDevice;
import com.ralretia.applet.GraphicUtilities;
import com.ralretia.applet.View;
import com.ralretia.util.UIProperties;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.EventListener;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Control for a list.  Supports multiple columns as well as
 * formatting of individual cells.
 * <p>
 * The list control must reside in view along with a scrollbar.
 * <pre><code>
 * &lt;name&gt;.nbcolumns = &lt;n&gt;
 * &lt;name&gt;.scrollbar=&lt;scrollbar&gt;
 * &lt;name&gt;.header.(&lt;d&gt;)=&lt;string&gt;
 * &lt;name&gt;.orientation.(&lt;d&gt;)=(LEFT | RIGHT | CENTER | FLOW)
 * &lt;name&gt;.colwidth.(&lt;d&gt;)=&lt;w&gt;
 * &lt;name&gt;.foreground=&lt;color&gt;
 * &lt;name&gt;.background=&lt;color&gt;
 * &lt;name&gt;.headercolor=&lt;color&gt;
 * </code></pre>
 *
 * see the class <code>View</code>.
 */
public class ListControl extends com.ralretia.applet.Control
        implements ItemSelectable, AdjustmentListener {


    /**
     * One Vector per column, holding one String per row; insert and remove change every column
     * together, so all columns have the same length and column 0 gives the row count.
     */
    private Vector[] vecContent;
    /**
     * Parallel to vecContent: the text Color of each cell, set to the current foreground when the
     * row is inserted.
     */
    private Vector[] vecColor;
    private ScrollbarControl scbBar;

    private int iNrOfColumns;
    /**
     * Row index of the selection, or -1 when nothing is selected.
     */
    private int iSelectedRow;
    /**
     * Total number of wrapped screen lines across all rows, as counted by the last paint or
     * computeNrOfLines; scrolling clamps against it.
     */
    private int iNrOfLines;
    /**
     * Index of the wrapped line, not the row, shown at the top of the data area.
     */
    private int iFirstVisibleLine;

    private int[] iColumnWidth;
    private int[] iColumnOrientation;

    private String[] strColumnHeader;

    private boolean bSelectable;
    private boolean bFocus;
    private boolean bEnabled;
    private boolean bScrollToEndFlag;

    /**
     * iMouseStatus is MOUSE_DRAGGING while the pointer hovers over a column separator; in that
     * state a press does not change the selection.
     */
    private int iColumnDraggedX, iDraggedColumnSeparator, iMouseStatus;

    /**
     * Filled on each paint or computeNrOfLines: the number of screen lines each row takes, and the
     * index of its first line. getRowOfLine reads the first array.
     */
    private int[] iNrOfLinesPerRow, iNrOfLinesUntilRow;
    private Color fHeaderColor;
    private Color foreground, background;
    private String fScrollbarName;

    private static final int VERTICAL_CELL_SPACING = 2;
    private static final int HORIZONTAL_CELL_SPACING = 4;
    private Font DEFAULT_FONT = new Font("Courier", Font.PLAIN, 12);
    private static final int MINIMUM_COLUMNWIDTH = 50;
    private static final Color DEFAULT_COLOR = Color.black;

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int FLOW = 2;
    public static final int CENTER = 3;

    private static final int MOUSE_DEFAULT = 0;
    private static final int MOUSE_DRAGGING = 1;

    /**
     * Zero, so width checks against the right edge use the full control width; the scrollbar is a
     * separate control.
     */
    private static final int SCROLLBAR_WIDTH = 0;
    /**
     * Cache of getRowSplitter results, one String[][] per row. Null means the wrapping must be
     * rebuilt on the next paint or computeNrOfLines.
     */
    private Vector vecRowSplitter = null;

    private Font fFont = new Font("Courier", Font.PLAIN, 12);
    private Font fHeaderFont = new Font("Courier", Font.PLAIN, 12);
    private Color fSelectionBackground = Color.gray;
    private Color fSelectionForeground = Color.white;
    private Color fLineColor = Color.black;
    private boolean fBorder = false;
    /**
     * Set when a .naked property exists; it suppresses the background fill, the header band and
     * the header frame lines.
     */
    private boolean fNaked;
    private boolean fNoHeader;

    public ListControl(com.ralretia.applet.View father,
                       String name, UIProperties ui, UIProperties text) {

        super(father, name, ui, text);

        // The .nbcolumns property must be present and numeric, otherwise parseInt throws; values
        // below 1 still create one column.
        int iNrOfColumnsParam = Integer.parseInt(ui.getProperty(name + ".nbcolumns"));
        fScrollbarName = ui.getProperty(fName + ".scrollbar");
        // bKeepOldSettings is false here, so the null old arrays are never read and every column
        // starts empty with FLOW orientation and MINIMUM_COLUMNWIDTH.
        setNrOfColumns(Math.max(iNrOfColumnsParam, 1), false);

        boolean hasHeader = false;
        boolean hasSize = false;
        boolean hasPercent = false;
        boolean hasOrientation = false;
        String[] headers = new String[iNrOfColumnsParam];
        int[] sizes = new int[iNrOfColumnsParam];
        double[] percent = new double[iNrOfColumnsParam];
        int[] orientations = new int[iNrOfColumnsParam];
        // Per-column properties are collected first and applied as whole arrays below. A column
        // without its own entry falls back to "" for the header, MINIMUM_COLUMNWIDTH for the
        // width, 0.0 for the percent and 0 (LEFT) for the orientation, but only when some other
        // column set that property.
        for (int i = 0; i < iNrOfColumnsParam; i++) {
            headers[i] = "";
            sizes[i] = MINIMUM_COLUMNWIDTH;
            if (ui.getProperty(name + ".header." + Integer.toString(i)) != null) {
                headers[i] = fStrings.getString(ui.getProperty(name + ".header." + Integer.toString(i)));
                hasHeader = true;
            }
            if (ui.getProperty(name + ".colwidth." + Integer.toString(i)) != null) {
                sizes[i] = Integer.parseInt(ui.getProperty(name + ".colwidth." + Integer.toString(i)));
                hasSize = true;
            }
            if (ui.getProperty(name + ".colwidthp." + Integer.toString(i)) != null) {
                percent[i] = Double.parseDouble(ui.getProperty(name + ".colwidthp." + Integer.toString(i)));
                hasPercent = true;
            }
            if (ui.getProperty(name + ".orientation." + Integer.toString(i)) != null) {
                String ori = ui.getProperty(name + ".orientation." + Integer.toString(i));
                // An unrecognised orientation string leaves the entry at 0, which is LEFT, and
                // still marks orientations as present.
                if (ori.equalsIgnoreCase("LEFT"))
                    orientations[i] = LEFT;
                else if (ori.equalsIgnoreCase("RIGHT"))
                    orientations[i] = RIGHT;
                else if (ori.equalsIgnoreCase("FLOW"))
                    orientations[i] = FLOW;
                else if (ori.equalsIgnoreCase("CENTER"))
                    orientations[i] = CENTER;
                hasOrientation = true;
            }
        }

        if (ui.getProperty(name + ".background") != null) {
            background = GraphicUtilities.getColor(ui, name + ".background");
        }

        if (ui.getProperty(name + ".foreground") != null) {
            foreground = GraphicUtilities.getColor(ui, name + ".foreground");
        }
        if (ui.getProperty(name + ".headercolor") != null) {
            fHeaderColor = GraphicUtilities.getColor(ui, name + ".headercolor");
        }
        if (ui.getProperty(name + ".naked") != null) {
            fNaked = true;
        }
        // Reads the border flag through UIProperties with the control name and the "list" kind.
        fBorder = ui.getBoolean("border", name, "list");
        if (ui.getProperty(name + ".selection_background") != null) {
            fSelectionBackground = GraphicUtilities.getColor(ui, name + ".selection_background");
        }
        if (ui.getProperty(name + ".selection_foreground") != null) {
            fSelectionForeground = GraphicUtilities.getColor(ui, name + ".selection_foreground");
        }
        if (ui.getProperty(name + ".line_color") != null) {
            fLineColor = GraphicUtilities.getColor(ui, name + ".line_color");
        }

        iFirstVisibleLine = 0;
        bSelectable = true;
        bEnabled = true;
        bScrollToEndFlag = false;
        iSelectedRow = -1;

        if (hasHeader)
            setColumnHeaders(headers);
        else
            fNoHeader = true;
        if (hasSize)
            setColumnWidths(sizes);
        // Percents are stored now, but iColumnWidth already exists, so they take effect only after
        // setBounds clears it.
        if (hasPercent)
            setColumnPercents(percent);
        if (hasOrientation)
            setColumnOrientations(orientations);
        invalidateWrapping();
    }

    public String getType() {
        return "ButtonControl";
    }

    /**
     * Whole lines that fit in the zone height, minus one for the header line. For example, height
     * 200 and line height 18 give 11, minus 1 is 10. A partly visible last line is not counted.
     */
    public int getNrOfVisibleLines() {
        Dimension dim = getSize();
        int iNrOfVisibleLines =
                (fZone.height / getLineHeight(fFont)) + (fNoHeader ? 0 : -1);

        int iPixelsLeft = fZone.height % getLineHeight(fFont);
        return iNrOfVisibleLines;
    }

    public void setNrOfColumns(int iNrOfColumnsParam) {
        setNrOfColumns(iNrOfColumnsParam, true);
    }

    /**
     * Rebuilds every per-column array at the new size. With bKeepOldSettings, existing columns
     * keep their vectors and settings, extra old columns are dropped, and each added column is
     * padded to the current row count so every column stays the same length.
     */
    private void setNrOfColumns(int iNrOfColumnsParam, boolean bKeepOldSettings) {
        Vector[] vecContentOld = vecContent;
        Vector[] vecColorOld = vecColor;
        String[] strColumnHeaderOld = strColumnHeader;
        int[] iColumnOrientationOld = iColumnOrientation;
        int[] iColumnWidthOld = iColumnWidth;


        vecContent = new Vector[iNrOfColumnsParam];
        vecColor = new Vector[iNrOfColumnsParam];
        strColumnHeader = new String[iNrOfColumnsParam];
        iColumnOrientation = new int[iNrOfColumnsParam];
        iColumnWidth = new int[iNrOfColumnsParam];

        for (int i = 0; i < iNrOfColumnsParam; i++) {
            if (!bKeepOldSettings || i >= iNrOfColumns) {
                vecContent[i] = new Vector();
                vecColor[i] = new Vector();
                // An added column gets an empty cell for every existing row.
                for (int j = 0; bKeepOldSettings && iNrOfColumns > 0 && j < vecContentOld[0].size(); j++) {
                    vecContent[i].addElement("");
                    vecColor[i].addElement(foreground);
                }
                strColumnHeader[i] = "";
                iColumnOrientation[i] = FLOW;
                iColumnWidth[i] = MINIMUM_COLUMNWIDTH;
            } else {
                vecContent[i] = vecContentOld[i];
                vecColor[i] = vecColorOld[i];
                strColumnHeader[i] = strColumnHeaderOld[i];
                iColumnOrientation[i] = iColumnOrientationOld[i];
                iColumnWidth[i] = iColumnWidthOld[i];
            }
        }
        iNrOfColumns = iNrOfColumnsParam;
        invalidateWrapping();
    }

    /**
     * Arrays of the wrong length are ignored. The passed array is kept as is, so later changes
     * made by the caller through it show up here.
     */
    public void setColumnHeaders(String[] strColumnHeaderParam) {
        if (strColumnHeaderParam.length == iNrOfColumns)
            strColumnHeader = strColumnHeaderParam;
    }

    /**
     * Ignored unless the length equals the column count; the array is kept by reference.
     */
    public void setColumnWidths(int[] iColumnWidthParam) {
        if (iColumnWidthParam.length == iNrOfColumns)
            iColumnWidth = iColumnWidthParam;
        invalidateWrapping();
    }

    private double[] iColumnPercents;

    /**
     * Each entry is a fraction of the zone width: 0.25 with a 400-pixel zone becomes 100 pixels in
     * invalidateWrapping.
     */
    public void setColumnPercents(double[] iColumnWidthParam) {
        if (iColumnWidthParam.length == iNrOfColumns)
            iColumnPercents = iColumnWidthParam;
        invalidateWrapping();
    }

    public void setColumnHeader(int iColumnIndex,
                                String strColumnHeaderParam) {
        if (iColumnIndex >= 0 && iColumnIndex < iNrOfColumns)
            strColumnHeader[iColumnIndex] = strColumnHeaderParam;
    }

    public void setColumnWidth(int iColumnIndex, int iColumnWidthParam) {
        if (iColumnIndex >= 0 && iColumnIndex < iNrOfColumns)
            iColumnWidth[iColumnIndex] = iColumnWidthParam;
        invalidateWrapping();
    }

    public void setColumnOrientations(int[] iColumnOrientationParam) {
        if (iColumnOrientationParam.length == iNrOfColumns)
            iColumnOrientation = iColumnOrientationParam;
        invalidateWrapping();
    }

    /**
     * Clears the text of every column and resets scrolling and selection; the cached wrapping is
     * dropped so the next paint recounts lines.
     */
    public synchronized void removeAllRows() {
        for (int i = 0; i < iNrOfColumns; i++)
            vecContent[i] = new Vector();
        iNrOfLines = 0;
        iFirstVisibleLine = 0;
        iSelectedRow = -1;
        invalidateWrapping();
    }

    /**
     * Returns the top wrapped line index; it equals a row index only when every row above takes
     * one line.
     */
    public synchronized int getFirstVisibleRow() {
        return iFirstVisibleLine;
    }


    public synchronized void addRow(String[] strRowParam) {
        // Appends by inserting at the current row count.
        insertRowAt(strRowParam, vecContent[0].size());
    }

    /**
     * Rows whose length differs from the column count, and indexes outside 0..rowCount, are
     * ignored without an error. Each new cell gets the current foreground color.
     */
    public synchronized void insertRowAt(String[] strRowParam,
                                         int iRowIndex) {
        if (strRowParam.length == iNrOfColumns)
            if (iRowIndex >= 0 && iRowIndex <= vecContent[0].size()) {
                for (int i = 0; i < iNrOfColumns; i++) {
                    vecContent[i].insertElementAt(strRowParam[i], iRowIndex);
                    vecColor[i].insertElementAt(foreground, iRowIndex);
                }
                // Keeps the same row selected: with row 3 selected, inserting at 2 moves the
                // selection to 4.
                if (iSelectedRow != -1 && iRowIndex <= iSelectedRow)
                    iSelectedRow++;
                invalidateWrapping();
            }
    }

    public synchronized void removeRowAt(int iRowIndex) {
        if (iRowIndex >= 0 && iRowIndex < vecContent[0].size()) {
            for (int i = 0; i < iNrOfColumns; i++) {
                vecContent[i].removeElementAt(iRowIndex);
                vecColor[i].removeElementAt(iRowIndex);
            }
            // When the selected row is removed, the selection moves to the row above it, or stays
            // at 0 if it was the first row. It becomes -1 only when the list is now empty.
            // Removing a row above the selected one moves iSelectedRow up with its row.
            if (iRowIndex == iSelectedRow)
                if (getNrOfRows() > 0)
                    if (iRowIndex > 0)
                        iSelectedRow--;
                    else
                        iSelectedRow = 0;
                else
                    iSelectedRow = -1;
            else if (iRowIndex < iSelectedRow)
                iSelectedRow--;

            invalidateWrapping();
        }
    }

    /**
     * Out-of-range rows are ignored. No item event is fired, and nothing here asks for a repaint.
     */
    public void select(int row) {
        if (row < 0)
            return;
        if (row >= getNrOfRows())
            return;
        if (iSelectedRow != row) {
            iSelectedRow = row;
        }
    }

    public void deselect(int row) {
        if (row < 0)
            return;
        if (row >= getNrOfRows())
            return;
        if (iSelectedRow == row) iSelectedRow = -1;
    }

    public int getNrOfRows() {
        return vecContent[0].size();
    }

    /**
     * Returns -1 whenever selection is disabled, even if iSelectedRow still holds a row.
     */
    public int getSelectedRow() {
        return bSelectable ? iSelectedRow : -1;
    }

    public void setSelectable(boolean bSelectableParam) {
        bSelectable = bSelectableParam;
    }

    public void setCellColor(int iColumnParam, int iRowParam,
                             Color colorParam) {
        // A column or row at or past the end is ignored.
        if (iColumnParam < iNrOfColumns)
            if (iRowParam < getNrOfRows())
                vecColor[iColumnParam].setElementAt(colorParam, iRowParam);
    }

    /**
     * Does nothing while the control is hidden. scrollTo clamps the target so that the last
     * iNrOfVisibleLines lines fill the view.
     */
    public void scrollToEnd() {
        if (fVisible) {
            if (bSelectable) {
                iSelectedRow = getNrOfRows() - 1;
            }
            scrollTo(iNrOfLines - getNrOfVisibleLines());
        }
    }

    private Dimension getCalculatedSize() {
        return new Dimension(getPreferredWidth(), getPreferredHeight());
    }

    /**
     * The sum of the column widths; SCROLLBAR_WIDTH adds nothing.
     */
    private int getPreferredWidth() {
        int iWidth = 0;

        for (int i = 0; i < iNrOfColumns; i++)
            iWidth += iColumnWidth[i];

        return iWidth + SCROLLBAR_WIDTH;
    }

    public int getLineHeight() {
        // Ascent plus descent plus VERTICAL_CELL_SPACING above and below. For example, ascent 11
        // and descent 3 give 18.
        return fView.getContainer().getFontMetrics(fFont).getAscent() +
                fView.getContainer().getFontMetrics(fFont).getDescent() +
                2 * VERTICAL_CELL_SPACING;
    }

    public int getLineHeight(Font font) {
        return fView.getContainer().getFontMetrics(font).getAscent() +
                fView.getContainer().getFontMetrics(font).getDescent() +
                2 * VERTICAL_CELL_SPACING;
    }

    private int getPreferredHeight() {
        // One line per row plus a header line, which is counted even when no header is shown; rows
        // that wrap over several lines are not taken into account.
        return getLineHeight(fFont) * getNrOfRows() +
                getLineHeight(fHeaderFont);
    }

    private Point getRightTextPosition(int iColumnIndex, int iLineIndex,
                                       String strText) {
        return getRightTextPosition(iColumnIndex, iLineIndex, strText, fFont);
    }

    private Point getCenterTextPosition(int iColumnIndex, int iLineIndex,
                                        String strText) {
        return getCenterTextPosition(iColumnIndex, iLineIndex, strText, fFont);
    }

    private Point getCenterTextPosition(int iColumnIndex, int iLineIndex,
                                        String strText, Font font) {
        // Shifts the left position by half the free space. With width 100, spacing 4 and text 40
        // wide, (100 - 8 - 40) / 2 = 26.
        Point pntPosition = getLeftTextPosition(iColumnIndex, iLineIndex);

        return new Point(pntPosition.x +
                ((iColumnWidth[iColumnIndex] - HORIZONTAL_CELL_SPACING * 2 -
                        fView.getContainer().getFontMetrics(font).stringWidth(strText)) / 2),
                pntPosition.y);
    }

    private Point getRightTextPosition(int iColumnIndex, int iLineIndex,
                                       String strText, Font font) {
        // Shifts the left position by all the free space, so the text ends HORIZONTAL_CELL_SPACING
        // before the column's right edge: in a column 100 wide with text 40 wide, x moves by 52.
        Point pntPosition = getLeftTextPosition(iColumnIndex, iLineIndex);

        return new Point(pntPosition.x +
                (iColumnWidth[iColumnIndex] - HORIZONTAL_CELL_SPACING * 2 -
                        fView.getContainer().getFontMetrics(font).stringWidth(strText)),
                pntPosition.y);
    }

    private Point getLeftTextPosition(int iColumnIndex, int iLineIndex) {
        return getLeftTextPosition(iColumnIndex, iLineIndex, fFont);
    }

    private Point getLeftTextPosition(int iColumnIndex, int iLineIndex, Font font) {
        int iX = 0;

        for (int i = 0; i < iColumnIndex; i++)
            iX += iColumnWidth[i];

        return new Point(iX + HORIZONTAL_CELL_SPACING,
                getLineHeight(font) * (iLineIndex - iFirstVisibleLine + 1 + (fNoHeader ? 0 : 1)) -
                        fView.getContainer().getFontMetrics(font).getDescent() -
                        VERTICAL_CELL_SPACING);
    }

    /**
     * Spans every column, one line high, at the screen row of this line, shifted down one line
     * when there is a header; x starts at 1 to stay inside the frame.
     */
    private Rectangle getLineRectangle(int iLineIndex) {
        int iX = 0;

        for (int i = 0; i < iNrOfColumns; i++)
            iX += iColumnWidth[i];

        return new Rectangle(1,
                getLineHeight() * (iLineIndex - iFirstVisibleLine + (fNoHeader ? 0 : 1)),
                iX, getLineHeight());
    }

    /**
     * Splits one row into screen lines, column by column. FLOW cells are wrapped, and other cells
     * become one truncated line. Shorter columns are padded with "" so every column has the same
     * line count, which paint takes from column 0.
     */
    public synchronized String[][] getRowSplitter(int iRowParam)
    {
        String[][] strRowSplitter = new String[iNrOfColumns][];
        Vector[] vecColumnSplitter = new Vector[iNrOfColumns];

        int iMaxNrOfLines = 0;

        for (int i = 0; i < iNrOfColumns; i++) {
            if (iColumnOrientation[i] == FLOW)    //no cropping for flow orientation
                vecColumnSplitter[i] = getCellTextSplitter(i, iRowParam);
            else {
                vecColumnSplitter[i] = new Vector();
                vecColumnSplitter[i].addElement(getFormatedText((String) vecContent[i].elementAt(iRowParam),
                        i, iColumnOrientation[i]));
            }

            iMaxNrOfLines = Math.max(iMaxNrOfLines, vecColumnSplitter[i].size());
        }

        for (int i = 0; i < iNrOfColumns; i++) {
            strRowSplitter[i] = new String[iMaxNrOfLines];

            for (int j = 0; j < iMaxNrOfLines; j++) {
                if (j < vecColumnSplitter[i].size())
                    strRowSplitter[i][j] = (String) vecColumnSplitter[i].elementAt(j);
                else
                    strRowSplitter[i][j] = "";
            }
        }

        return strRowSplitter;
    }

    /**
     * Lines at "\n" are split recursively, then words are separated by single spaces. A word as
     * wide as the available width or wider is cut at the last character that still fits; its
     * remainder is wrapped again, so it may span several pieces. Words are measured with
     * DEFAULT_FONT, which setFont keeps equal to fFont. If not even one character fits, the first
     * character is taken anyway, so the recursion always gets a shorter remainder.
     */
    public synchronized String getWrappedText(String strTextParam,
                                              int iAvailableWidth) {
        // Each kept word or piece is followed by a space, which getCellTextSplitter later uses as
        // a token separator.
        StringBuffer buf = new StringBuffer(strTextParam.length() * 2);

        int iIndex;

        if ((iIndex = strTextParam.indexOf("\n")) != -1) {
            buf.append(getWrappedText(strTextParam.substring(0,
                    iIndex), iAvailableWidth));
            buf.append("\n");
            buf.append(getWrappedText(strTextParam.substring(iIndex + 1),
                    iAvailableWidth));
        } else {
            StringTokenizer stkText = new StringTokenizer(strTextParam, " ");
            FontMetrics fnmMetrics = fView.getContainer().getFontMetrics(DEFAULT_FONT);

            while (stkText.hasMoreTokens()) {
                String strWord = stkText.nextToken();

                // The comparison is strict, so a word exactly as wide as the available width goes
                // to the breaking branch.
                if (fnmMetrics.stringWidth(strWord) < iAvailableWidth) {
                    buf.append(strWord);
                    buf.append(" ");
                } else {
                    StringBuffer bufBrokenWord = new StringBuffer(strWord.length());
                    int width = 0;
                    for (int i = 0;
                         i < strWord.length() &&
                                 (i == 0 || width + fnmMetrics.charWidth(strWord.charAt(i)) < iAvailableWidth); i++) {
                        width += fnmMetrics.charWidth(strWord.charAt(i));
                        bufBrokenWord.append(strWord.charAt(i));
                    }
                    buf.append(bufBrokenWord.toString());
                    buf.append(" ");
                    buf.append(getWrappedText(strWord.substring(bufBrokenWord.length()),
                            iAvailableWidth));
                    buf.append(" ");
                }
            }
        }

        return buf.toString();
    }

    /**
     * Uses the row font; the header calls the four-argument form with fHeaderFont.
     */
    public synchronized String getFormatedText(String strTextParam, int iColumnParam,
                                               int iOrientationParam) {
        return getFormatedText(strTextParam, iColumnParam, iOrientationParam, fFont);
    }

    public synchronized String getFormatedText(String strTextParam, int iColumnParam,
                                               int iOrientationParam, Font font) {
        FontMetrics fnmMetrics = fView.getContainer().getFontMetrics(font);
        // Cells keep HORIZONTAL_CELL_SPACING free on each side.
        int iAvailableWidth = iColumnWidth[iColumnParam] - 2 * HORIZONTAL_CELL_SPACING;
        StringBuffer buf = new StringBuffer(strTextParam.length() + 2);
        int pointWidth = fnmMetrics.stringWidth("...");

        if (iOrientationParam == LEFT || iOrientationParam == RIGHT ||
                iOrientationParam == CENTER) {
            // Text that fits is returned unchanged. Otherwise LEFT keeps leading characters and
            // appends "...", and RIGHT keeps trailing characters and prefixes "...", while the
            // kept width plus the "..." width stays under the available width.
            if (fnmMetrics.stringWidth(strTextParam) <= iAvailableWidth)
                return strTextParam;
            else {
                int width = 0;
                if (iOrientationParam == RIGHT || iOrientationParam == CENTER) {
                    for (int i = strTextParam.length() - 1;
                         width + pointWidth + fnmMetrics.charWidth(strTextParam.charAt(i)) <
                                 iAvailableWidth; i--) {
                        width += fnmMetrics.charWidth(strTextParam.charAt(i));
                        buf.insert(0, strTextParam.charAt(i));
                    }
                    buf.insert(0, "...");
                }
                if (iOrientationParam == LEFT || iOrientationParam == CENTER) {
                    // With 8-pixel characters, a 12-pixel "..." and 92 pixels available,
                    // characters are added while width + 20 < 92, so 9 characters (72 pixels) are
                    // kept before the "...".
                    for (int i = 0;
                         width + pointWidth + fnmMetrics.charWidth(strTextParam.charAt(i)) < iAvailableWidth; i++) {
                        width += fnmMetrics.charWidth(strTextParam.charAt(i));
                        buf.append(strTextParam.charAt(i));
                    }
                    buf.append("...");
                }
            }
        }
        // FLOW text is copied whole; wrapping is done by getCellTextSplitter instead. An
        // orientation value outside the four constants gives "".
        if (iOrientationParam == FLOW) {
            buf.append(strTextParam);
        }
        return buf.toString();

    }

    /**
     * Packs the words of the wrapped cell text into lines greedily: each word joins the current
     * line while the line, a space and the word stay narrower than the available width, and
     * otherwise starts a new line.
     */
    public synchronized Vector getCellTextSplitter(int iColumnParam,
                                                   int iRowParam) {
        Vector vecCellTextSplitter = new Vector();
        FontMetrics fnmMetrics = fView.getContainer().getFontMetrics(DEFAULT_FONT);
        int iAvailableWidth = iColumnWidth[iColumnParam] - 2 * HORIZONTAL_CELL_SPACING;
        StringTokenizer stkCellText = new StringTokenizer(getWrappedText((String) vecContent[iColumnParam].
                elementAt(iRowParam), iAvailableWidth), " ");
        String strLine = "";

        while (stkCellText.hasMoreTokens()) {
            String strWord = stkCellText.nextToken();
            String strLineStarter = getLineStarter(strLine);
            int iIndex;

            // A token with a newline closes the current line at the newline, and its text after
            // the newline starts the next line.
            if ((iIndex = strWord.indexOf("\n")) == -1) {
                int iRequiredWidth = fnmMetrics.stringWidth(strLineStarter) + fnmMetrics.stringWidth(strWord);
                if (iRequiredWidth < iAvailableWidth)
                    strLine = new StringBuffer(strLineStarter.length() + strWord.length()).append(strLineStarter).append(strWord).toString();
                else if (iRequiredWidth >= iAvailableWidth) {
                    vecCellTextSplitter.addElement(strLine);
                    strLine = strWord;
                }
            } else {
                String strWordPart = strWord.substring(0, iIndex);
                int iRequiredWidth = fnmMetrics.stringWidth(strLineStarter) + fnmMetrics.stringWidth(strWordPart);
                if (iRequiredWidth < iAvailableWidth) {
                    vecCellTextSplitter.addElement(new StringBuffer(strLineStarter.length() + strWordPart.length()).
                            append(strLineStarter).append(strWordPart).toString());
                } else {
                    vecCellTextSplitter.addElement(strLine);
                    if (iIndex != 0)
                        vecCellTextSplitter.addElement(strWordPart);
                }

                strLine = strWord.substring(iIndex + 1);
            }
        }

        // The last line is always added, even if empty, so every cell, and so every row, takes at
        // least one screen line.
        vecCellTextSplitter.addElement(strLine);

        return vecCellTextSplitter;
    }

    /**
     * Gives "" for an empty line so the first word gets no leading space; otherwise adds one
     * separating space.
     */
    private String getLineStarter(String strLineParam) {
        if (strLineParam.equals(""))
            return "";
        StringBuffer buf = new StringBuffer(strLineParam.length() + 1);
        buf.append(strLineParam);
        buf.append(" ");
        return buf.toString();
    }

    /**
     * Passes the top line, the visible line count, 0 and the total line count to the scrollbar, in
     * that order. Does nothing until paint has found the scrollbar.
     */
    public void updateScrollBar() {
        if (scbBar != null)
            scbBar.setValues(iFirstVisibleLine, getNrOfVisibleLines(),
                    0, iNrOfLines);
    }

    /**
     * Drops the row-split cache so the next paint or computeNrOfLines rewraps every row. Percent
     * widths are turned into pixels only when iColumnWidth has been cleared, as setBounds does.
     */
    private synchronized void invalidateWrapping() {
        if (iColumnPercents != null && iColumnWidth == null) {
            iColumnWidth = new int[iColumnPercents.length];
            for (int i = 0; i < iColumnPercents.length; i++) {
                iColumnWidth[i] = (int) (iColumnPercents[i] * fZone.width);
            }
        }

        vecRowSplitter = null;
    }

    private boolean fIgnoreRepaint = false;

    /**
     * While set, paint draws nothing and scrollTo leaves the scrollbar alone; acceptRepaint clears
     * it and resyncs the scrollbar.
     */
    public void ignoreRepaint() {
        fIgnoreRepaint = true;
    }

    public void acceptRepaint() {
        fIgnoreRepaint = false;
        updateScrollBar();
    }

    public synchronized void paint(com.ralretia.gamelib.GraphicContext g) {

        // The scrollbar is looked up lazily on the first paint.
        if (scbBar == null) {
            // Until a control named by the .scrollbar property is found, paint draws nothing. Once
            // found, this list listens to it for scrolling.
            scbBar = (ScrollbarControl) fView.getControlByName(fScrollbarName);
            if (scbBar == null) {
                return;
            }
            scbBar.addAdjustmentListener(this);
        }

        if (fIgnoreRepaint) return;

        int iWidth = fZone.width;
        int iHeight = fZone.height;

        com.ralretia.gamelib.GraphicContext graBuffer =
                g.create(fZone.x, fZone.y, fZone.width, fZone.height);
        // The border is drawn here only when the background is not filled. Otherwise the frame
        // comes from the header drawing below.
        if (!fNaked && getBackground() != null) {
            graBuffer.setColor(getBackground());
            graBuffer.fillRect(0, 0, iWidth, iHeight);
        } else if (fBorder) {
            graBuffer.setColor(fLineColor);
            graBuffer.drawRect(0, 0, iWidth - 1, iHeight - 1);
        }
        graBuffer.setColor(getForeground());

        int iNrOfRows = getNrOfRows();
        int iLineHeight = getLineHeight(fFont);

        graBuffer.setFont(fFont);
        iNrOfLinesPerRow = new int[iNrOfRows];
        iNrOfLinesUntilRow = new int[iNrOfRows];
        int iNrOfLinesSoFar = 0;

        // Rows are wrapped again only after invalidateWrapping; otherwise the cached splits are
        // reused and only drawing and line counting repeat.
        boolean bNeedsWrapping = vecRowSplitter == null;

        if (bNeedsWrapping)
            vecRowSplitter = new Vector();

        for (int i = 0; i < iNrOfRows; i++)
        {
            String[][] strRowSplitter;

            if (bNeedsWrapping) {
                strRowSplitter = getRowSplitter(i);
                vecRowSplitter.addElement(strRowSplitter);
            } else
                strRowSplitter = (String[][]) vecRowSplitter.elementAt(i);

            iNrOfLinesPerRow[i] = strRowSplitter[0].length;
            iNrOfLinesUntilRow[i] = iNrOfLinesSoFar;

            for (int j = 0; j < iNrOfLinesPerRow[i]; j++)
            {
                // Lines from the top line through top + visible count are drawn. That is one line
                // beyond the visible count, so a partly shown last line appears and is clipped by
                // the buffer.
                if (iNrOfLinesSoFar >= iFirstVisibleLine &&
                        iNrOfLinesSoFar <= iFirstVisibleLine + getNrOfVisibleLines()) {
                    // Each screen line of the selected row gets its own highlight band, so a
                    // wrapped row is highlighted over all its lines.
                    if (i == iSelectedRow && bSelectable) {
                        Rectangle recLine = getLineRectangle(iNrOfLinesSoFar);

                        graBuffer.setColor(fSelectionBackground);
                        graBuffer.fillRect(recLine.x, recLine.y, recLine.width,
                                recLine.height);
                    }
                    for (int k = 0; k < iNrOfColumns; k++) {
                        Point pntPosition;

                        if (iColumnOrientation[k] == RIGHT)
                            pntPosition = getRightTextPosition(k, iNrOfLinesSoFar,
                                    strRowSplitter[k][j]);
                        else if (iColumnOrientation[k] == LEFT || iColumnOrientation[k] == FLOW)
                            pntPosition = getLeftTextPosition(k, iNrOfLinesSoFar);
                        else  //CENTER
                            pntPosition = getCenterTextPosition(k, iNrOfLinesSoFar,
                                    strRowSplitter[k][j]);

                        if (i == iSelectedRow && bSelectable)
                            graBuffer.setColor(fSelectionForeground);
                        else
                            graBuffer.setColor((Color) vecColor[k].elementAt(i));

                        graBuffer.drawString(strRowSplitter[k][j],
                                pntPosition.x, pntPosition.y);
                    }
                }
                iNrOfLinesSoFar++;
            }
        }

        // Stores the total line count that scrollTo, drag clamping and the scrollbar depend on;
        // with no rows it keeps its old value.
        if (iNrOfRows > 0)
            iNrOfLines = iNrOfLinesUntilRow[iNrOfRows - 1] + iNrOfLinesPerRow[iNrOfRows - 1];

        graBuffer.setFont(fHeaderFont);
        if (!fNaked && !fNoHeader) {
            graBuffer.setColor(fHeaderColor);
            // The header band uses the row line height, not the header font's.
            graBuffer.fillRect(1, 1, iWidth - 1, iLineHeight - 1);
        }

        int iX = 1;
        if (!fNoHeader)
            for (int i = 0; i < iNrOfColumns; i++) {
                graBuffer.setColor(fLineColor);
                // A separator line is drawn just inside each column's right edge, over the full
                // height, including after the last column.
                graBuffer.drawLine(iX + iColumnWidth[i] - 2, 1, iX +
                        iColumnWidth[i] - 2, iHeight - 1);
                iX += iColumnWidth[i];

                String strHeader = getFormatedText(strColumnHeader[i], i,
                        iColumnOrientation[i], fHeaderFont);
                Point pntPosition;

                if (iColumnOrientation[i] == RIGHT)
                    pntPosition = getRightTextPosition(i, iFirstVisibleLine - 1,
                            strHeader, fHeaderFont);
                else if (iColumnOrientation[i] == LEFT || iColumnOrientation[i] == FLOW)
                    pntPosition = getLeftTextPosition(i, iFirstVisibleLine - 1, fHeaderFont);
                else  //CENTER
                    pntPosition = getCenterTextPosition(i, iFirstVisibleLine - 1,
                            strHeader, fHeaderFont);

                graBuffer.setColor(Color.white);
                graBuffer.setFont(fHeaderFont);
                graBuffer.drawString(strHeader, pntPosition.x, pntPosition.y);
            }

        if (!fNaked && !fNoHeader) {
            graBuffer.setColor(fLineColor);
            graBuffer.drawLine(0, iLineHeight - 1, iWidth - 1, iLineHeight - 1);
            graBuffer.drawRect(0, 0, iWidth - 1, iHeight - 1);
        }

        graBuffer.dispose();

        // Wrapping can change the total line count, so the scrollbar is resynced only after a
        // rewrap.
        if (bNeedsWrapping) updateScrollBar();   //Update ScrollBar after redistribution of lines
    }

    /**
     * Events from other adjustables are ignored. The scrollbar is not updated back, since it
     * already holds the value.
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        if (e.getAdjustable() == scbBar) {
            scrollTo(e.getValue(), false);
        }
    }


    public boolean mousePressed(MouseEvent e) {
        // A double press fires an ActionEvent with command "XLIST" and does not start a mouse
        // action.
        if (e.getClickCount() == 2) {
            processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "XLIST"));
            return true;
        }

        //Start drag action
        return fView.registerMouseAction(new MouseListAction(), e);
    }

    /**
     * Mouse action registered with the view for one press-drag-release sequence. The event is
     * shifted into control coordinates on entry and shifted back before returning.
     */
    public class MouseListAction implements View.MouseAction {
        private int oldRow;
        private int prevRow;

        public boolean begin(MouseEvent event, Point p) {
            event.translatePoint(-fZone.x, -fZone.y);
            if (bSelectable) {
                // The previous selection is kept for the DESELECTED event that done fires.
                prevRow = getSelectedRow();
                // The row under the pointer is selected at press time, except while the pointer is
                // over a column separator.
                if (iMouseStatus != MOUSE_DRAGGING) {
                    oldRow = getRowAtPixel(event.getY());
                    if (oldRow != -1 && oldRow != iSelectedRow) iSelectedRow = oldRow;
                }
                event.translatePoint(fZone.x, fZone.y);
                return true;
            } else {
                event.translatePoint(fZone.x, fZone.y);
                // Returns false when selection is disabled.
                return false;
            }
        }

        public boolean drag(MouseEvent event, Point first, Point old, Point cur) {
            event.translatePoint(-fZone.x, -fZone.y);
            if (bEnabled && event.getX() < getSize().width - SCROLLBAR_WIDTH) {
                // old is in view coordinates, so fZone.x is removed before looking for a separator
                // within 4 pixels of it.
                iDraggedColumnSeparator = getColumnSeparator((int) old.getX() - fZone.x);
                if (iDraggedColumnSeparator != -1) {
                    int iDeltaX = (int) cur.getX() - (int) old.getX();
                    // Moving a separator grows the left column and shrinks its right neighbour by
                    // the same delta, so the total width stays fixed. Either column falling below
                    // MINIMUM_COLUMNWIDTH cancels the step: with widths 100 and 80, +10 gives 110
                    // and 70, and +40 is refused because 40 < 50.
                    if (iColumnWidth[iDraggedColumnSeparator] + iDeltaX >= MINIMUM_COLUMNWIDTH) {
                        if (iDraggedColumnSeparator == iNrOfColumns - 1) {
                            if (getPreferredWidth() >= getSize().width && iDeltaX > 0) {
                                return true;
                            }
                        } else {
                            if (iColumnWidth[iDraggedColumnSeparator + 1] - iDeltaX < MINIMUM_COLUMNWIDTH) {
                                return true;
                            }
                            iColumnWidth[iDraggedColumnSeparator + 1] -= iDeltaX;
                        }
                        iColumnWidth[iDraggedColumnSeparator] += iDeltaX;
                        invalidateWrapping();
                    }
                    // Narrower columns can change the line count, so the top line is pulled back
                    // if it lies past the last counted line.
                    if (iFirstVisibleLine > iNrOfLines - 1) {
                        scrollTo(iNrOfLines - 1);
                    }
                }
            }
            event.translatePoint(fZone.x, fZone.y);
            return true;
        }

        public boolean end(MouseEvent e, Point p) {
            return true;
        }

        public void done(MouseEvent event) {
            event.translatePoint(-fZone.x, -fZone.y);
            if (bSelectable) {
                if (event.getClickCount() == 2) {
                    processActionEvent(new ActionEvent(ListControl.this, ActionEvent.ACTION_PERFORMED, "XLIST"));
                } else if (iMouseStatus != MOUSE_DRAGGING && oldRow != -1) {
                    processItemEvent(new ItemEvent(ListControl.this, ItemEvent.ITEM_STATE_CHANGED, new Integer(prevRow), ItemEvent.DESELECTED));
                    iSelectedRow = getRowAtPixel(event.getY());
                    processItemEvent(new ItemEvent(ListControl.this, ItemEvent.ITEM_STATE_CHANGED, new Integer(getSelectedRow()), ItemEvent.SELECTED));
                }
            }
            event.translatePoint(fZone.x, fZone.y);

        }

        /**
         * No drag feedback is drawn.
         */
        public void display(GraphicDevice g, MouseEvent e, Point first, Point old, Point cur, int display) {
        }
    }


    public Dimension getSize() {
        return new Dimension(fZone.width, fZone.height);
    }

    public void mouseMoved(MouseEvent event) {
        event.translatePoint(-fZone.x, -fZone.y);
        if (bEnabled) {
            // Leaving a separator returns to MOUSE_DEFAULT with the default cursor. Arriving
            // within 4 pixels of one enters MOUSE_DRAGGING with a resize cursor, and that state
            // stops presses from changing the selection.
            if (iMouseStatus == MOUSE_DRAGGING && (getColumnSeparator(event.getX()) == -1 ||
                    event.getX() >= getSize().width - SCROLLBAR_WIDTH)) {
                iMouseStatus = MOUSE_DEFAULT;
                // Cursor changes are only tried on runtimes that isJDK11 accepts, and any
                // exception from them is swallowed.
                if (isJDK11()) {
                    try {
                        fView.getContainer().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    } catch (Exception excpt) {
                    }
                }
            } else if (iMouseStatus == MOUSE_DEFAULT && event.getX() < getSize().width - SCROLLBAR_WIDTH) {
                iDraggedColumnSeparator = getColumnSeparator(event.getX());
                if (iDraggedColumnSeparator != -1) {
                    iColumnDraggedX = event.getX();
                    iMouseStatus = MOUSE_DRAGGING;
                    if (isJDK11()) {
                        try {
                            fView.getContainer().setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                        } catch (Exception excpt) {
                        }
                    }
                }
            }
        }
        event.translatePoint(fZone.x, fZone.y);
    }

    public void scrollTo(int iLineParam) {
        scrollTo(iLineParam, true);
    }

    /**
     * Clamps the target to 0..lines - visible: with 30 lines and 10 visible, 25 becomes 20 and -3
     * becomes 0. When everything fits, the target is 0.
     */
    private void scrollTo(int iLineParam, boolean bUpdateScrollBar) {
        // Before the first paint, or after removeAllRows, the line count is 0, so it is counted
        // here first.
        if (iNrOfLines == 0) {
            iNrOfLines = computeNrOfLines();
        }

        if (iLineParam >= iNrOfLines - getNrOfVisibleLines()) {
            iLineParam = iNrOfLines - getNrOfVisibleLines();
        }
        if (iLineParam < 0) {
            iLineParam = 0;
        }

        // With no lines at all, the top line stays unchanged.
        if (iLineParam >= 0 && iLineParam < iNrOfLines)
        {
            if (iLineParam != iFirstVisibleLine) {
                iFirstVisibleLine = iLineParam;
                if (!fIgnoreRepaint && bUpdateScrollBar)
                    updateScrollBar();
            }
        }
    }

    /**
     * True when the row is at or after the row holding the top line, and either everything fits or
     * the row is at or before the row holding the last visible line.
     */
    private boolean rowIsVisible(int iRowParam) {
        return iRowParam >= getRowOfLine(iFirstVisibleLine) &&
                (iNrOfLines < getNrOfVisibleLines() ||
                        iRowParam <= getRowOfLine(iFirstVisibleLine + getNrOfVisibleLines() - 1));
    }

    private int getRowOfLine(int iLineParam) {
        int iLineCounter = 0;

        for (int i = 0; i < getNrOfRows(); i++) {
            iLineCounter += iNrOfLinesPerRow[i];

            if (iLineCounter > iLineParam)
                return i;
        }

        return -1;
    }

    private int getRowAtPixel(int iYParam) {
        return iYParam > 0 ? getRowOfLine(iFirstVisibleLine + iYParam / getLineHeight() - (fNoHeader ? 0 : 1)) : -1;
    }

    /**
     * Checks only the inner separators, with 4 pixels of tolerance on each side. With widths 100,
     * 80 and 60, x 96..104 gives 0, x 176..184 gives 1, and the last column's right edge never
     * matches.
     */
    private int getColumnSeparator(int iXParam) {
        int iX = 0;
        for (int i = 0; i < iNrOfColumns - 1; i++) {
            iX += iColumnWidth[i];
            if (iX - 4 <= iXParam && iXParam <= iX + 4)
                return i;
        }
        return -1;
    }

    private boolean isJDK11() {
        // For the vendor matched by isNetscape, a 1.1.x version must be at least 1.1.4 by string
        // order. For any other vendor, any version not starting with "1.0" passes.
        if (isNetscape() && System.getProperty("java.version").startsWith("1.1"))
            return System.getProperty("java.version").compareTo("1.1.4") >= 0;
        else
            return !System.getProperty("java.version").startsWith("1.0");
    }

    private boolean isNetscape() {
        return System.getProperty("java.vendor").startsWith("Netscape");
    }

    public void setHeaderColor(Color c) {
        fHeaderColor = c;
    }

    public void setFont(Font f) {
        // DEFAULT_FONT is kept equal to fFont so that wrapping measures text with the font used to
        // draw it.
        fFont = f;
        DEFAULT_FONT = f;
    }

    public void setHeaderFont(Font f) {
        fHeaderFont = f;
    }


    public synchronized void addItemListener(ItemListener l) {
        if (l == null) {
            return;
        }
        // AWTEventMulticaster chains listeners, and processItemEvent notifies the whole chain in
        // order; null listeners are ignored.
        itemListener = AWTEventMulticaster.add(itemListener, l);
    }

    public synchronized void removeItemListener(ItemListener l) {
        if (l == null) {
            return;
        }
        itemListener = AWTEventMulticaster.remove(itemListener, l);
    }

    public synchronized ItemListener[] getItemListeners() {
        return (ItemListener[]) (getListeners(ItemListener.class));
    }

    public synchronized void addActionListener(ActionListener l) {
        if (l == null) {
            return;
        }
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    public synchronized void removeActionListener(ActionListener l) {
        if (l == null) {
            return;
        }
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }

    public synchronized ActionListener[] getActionListeners() {
        return (ActionListener[]) (getListeners(ActionListener.class));
    }

    /**
     * Returns null for listener types other than action and item listeners. Otherwise
     * AWTEventMulticaster builds an array of the requested type, which makes the casts in the two
     * getters valid.
     */
    public java.util.EventListener[] getListeners(java.lang.Class listenerType) {
        EventListener l = null;
        if (listenerType == ActionListener.class) {
            l = actionListener;
        } else if (listenerType == ItemListener.class) {
            l = itemListener;
        } else {
            return null;
        }
        return AWTEventMulticaster.getListeners(l, listenerType);
    }

    /**
     * Listeners are called synchronously on the calling thread.
     */
    protected void processItemEvent(ItemEvent e) {
        if (itemListener != null) {
            itemListener.itemStateChanged(e);
        }
    }

    protected void processActionEvent(ActionEvent e) {
        if (actionListener != null) {
            actionListener.actionPerformed(e);
        }
    }


    ActionListener actionListener;
    ItemListener itemListener;

    /**
     * Always returns a one-element array: the first-column text of the selected row, or a null
     * element when nothing is selected. Unlike getSelectedRow, it does not check bSelectable.
     */
    public Object[] getSelectedObjects() {
        String[] sel = new String[1];
        if (iSelectedRow != -1)
            sel[0] = (String) vecContent[0].elementAt(iSelectedRow);
        return sel;
    }

    /**
     * Counts lines the way paint does, without drawing. It fills the per-row counts used by
     * getRowOfLine and returns the total, or 0 for an empty list.
     */
    private synchronized int computeNrOfLines() {
        int iNrOfRows = getNrOfRows();
        iNrOfLinesPerRow = new int[iNrOfRows];
        iNrOfLinesUntilRow = new int[iNrOfRows];
        int iNrOfLinesSoFar = 0;

        boolean bNeedsWrapping = vecRowSplitter == null;

        if (bNeedsWrapping)
            vecRowSplitter = new Vector();

        for (int i = 0; i < iNrOfRows; i++)
        {
            String[][] strRowSplitter;

            if (bNeedsWrapping) {
                strRowSplitter = getRowSplitter(i);
                vecRowSplitter.addElement(strRowSplitter);
            }
            else
                strRowSplitter = (String[][]) vecRowSplitter.elementAt(i);

            iNrOfLinesPerRow[i] = strRowSplitter[0].length;
            iNrOfLinesUntilRow[i] = iNrOfLinesSoFar;

            for (int j = 0; j < iNrOfLinesPerRow[i]; j++)
                iNrOfLinesSoFar++;
        }

        invalidateWrapping();
        if (iNrOfRows > 0)
            return iNrOfLinesUntilRow[iNrOfRows - 1] + iNrOfLinesPerRow[iNrOfRows - 1];
        else
            return 0;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color c) {
        foreground = c;
    }

    /**
     * Unset means null; the constructor leaves foreground null without a .foreground property.
     */
    public boolean isForegroundSet() {
        return foreground != null ? true : false;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color c) {
        background = c;
    }

    public boolean isBackgroundSet() {
        return background != null ? true : false;
    }

    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        // Percent-based widths are discarded so invalidateWrapping recomputes them from the new
        // zone width.
        if (iColumnPercents != null) iColumnWidth = null;
        invalidateWrapping();
    }

    public boolean mouseWheelMoved(MouseWheelEvent e) {
        // Positive units scroll down; scrollTo clamps the result to the valid range and updates
        // the scrollbar.
        scrollTo(iFirstVisibleLine + e.getUnitsToScroll(), true);
        return true;
    }

}
