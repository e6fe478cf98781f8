/*
 * Shows rows of text in fixed-width columns under a header band, without any selection. The
 * constructor reads the column count, header texts, widths, orientations and colors from the UI
 * properties. It builds per-column storage through setNrOfColumns and then applies the setters,
 * which accept only arrays sized to the column count. addRow and insertRowAt fill parallel text
 * and color vectors that paint walks row by row, placing each cell through the get*TextPosition
 * helpers, and header texts are first shortened by getFormatedText. Row edits and painting are
 * synchronized on the control.
 */
package com.ralretia.ui.controls;

import com.ralretia.applet.Control;
import com.ralretia.applet.GraphicUtilities;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements a simple list that displays its content but doesn't allow for selection
 */
public class StaticListControl extends Control {

	private static final Logger log = LoggerFactory.getLogger(StaticListControl.class);

	/** For each column contains the list of cells */
	private Vector[] vecContent;
	/**
	 * Parallel to vecContent: one Vector of Color per column with the same row indices, and
	 * insertRowAt adds DEFAULT_COLOR for each new cell.
	 */
	private Vector[] vecColor;
	private int iNrOfColumns;
	private int iNrOfLines;
	/**
	 * Pixel width of each column; a column's x offset is the sum of the widths before it.
	 */
	private int[] iColumnWidth;
	/**
	 * Holds LEFT, RIGHT, FLOW or CENTER per column; paint places FLOW like CENTER, and
	 * getFormatedText never shortens FLOW text.
	 */
	private int[] iColumnOrientation;
	private String[] strColumnHeader;
	/**
	 * Fill color of the header band; it stays null unless headercolor is configured or
	 * setHeaderColor is called.
	 */
	private Color fHeaderColor;

	private Color foreground;
	private Color background;

	public static final int LEFT=0;
	public static final int RIGHT=1;
	public static final int FLOW=2;
	public static final int CENTER=3;

	private final static int VERTICAL_CELL_SPACING=2;
	private final static int HORIZONTAL_CELL_SPACING=4;

        // FONTS
	private Font DEFAULT_FONT = new Font("Courier",Font.PLAIN,12);
	private final static int MINIMUM_COLUMNWIDTH = 50;
	private final static Color DEFAULT_COLOR = Color.black;

	private Font fFont = new Font("Courier",Font.PLAIN,12);
	private Font fHeaderFont = new Font ("Courier",Font.PLAIN,12);

	private Color fLineColor = Color.black;

	/**
	 * Set when a naked property exists, whatever its value; paint then skips the background, the
	 * header fill and the outer border.
	 */
	private boolean fNaked;

	private double[] iColumnPercents;

	public StaticListControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father,name,ui,text);

		// Both counts go through Integer.parseInt, so a missing or non-numeric property throws
		// NumberFormatException.
		int iNrOfColumnsParam =
			Integer.parseInt(ui.getProperty(name + ".nbcolumns"));
		iNrOfLines =
				Integer.parseInt(ui.getProperty(name + ".nblines"));

		// At least one column is created. With a configured count of 0 the arrays below have
		// length 0, so every setter rejects them and the single column keeps its defaults.
		setNrOfColumns(Math.max(iNrOfColumnsParam,1), false);
		boolean hasHeader = false;
		boolean hasSize = false;
		boolean hasOrientation = false;
		boolean hasPercent = false;
		String[] headers = new String[iNrOfColumnsParam];
		int[] sizes = new int[iNrOfColumnsParam];
		int[] orientations = new int[iNrOfColumnsParam];
		double[] percent = new double[iNrOfColumnsParam];
		// Columns without a property keep the defaults: an empty header, MINIMUM_COLUMNWIDTH, and
		// orientation 0, which is LEFT.
		for(int i=0;i<iNrOfColumnsParam;i++){
			headers[i]="";
			sizes[i]=MINIMUM_COLUMNWIDTH;

			if (ui.getProperty(name + ".header." + i) != null){
				// The property holds a key into the text properties, not the header text itself.
				headers[i]=fStrings.getString(ui.getProperty(name + ".header." + i));
				hasHeader = true;
			}
			if (ui.getProperty(name + ".colwidth." + i) != null){
				sizes[i]=Integer.parseInt(ui.getProperty(name + ".colwidth." + i));
				hasSize = true;
			}
			if (ui.getProperty(name + ".colwidthp." + i) != null){
				percent[i]=Double.parseDouble(ui.getProperty(name + ".colwidthp." + i));
				hasPercent = true;
			}
			if (ui.getProperty(name + ".orientation." + i) != null){
				String ori = ui.getProperty(name + ".orientation." + i);
				if( ori.equalsIgnoreCase("LEFT"))
					orientations[i]=StaticListControl.LEFT;
				else if( ori.equalsIgnoreCase("RIGHT"))
					orientations[i]=StaticListControl.RIGHT;
				else if( ori.equalsIgnoreCase("FLOW"))
					orientations[i]=StaticListControl.FLOW;
				else if( ori.equalsIgnoreCase("CENTER"))
					orientations[i]=StaticListControl.CENTER;
			// An unrecognized orientation string leaves the entry at LEFT but still marks
			// orientations as configured.
			hasOrientation = true;
			}
		}

		// Get the colors associated with this list
		if (ui.getProperty(name + ".background") != null)
			background = GraphicUtilities.getColor(ui, name + ".background");
		if (ui.getProperty(name + ".foreground") != null)
			foreground = GraphicUtilities.getColor(ui, name + ".foreground");
		if (ui.getProperty(name + ".headercolor") != null)
			fHeaderColor = GraphicUtilities.getColor(ui, name + ".headercolor");
		if (ui.getProperty(name + ".naked") != null)
			fNaked = true;

		if (ui.getProperty(name + ".line_color") != null)
			fLineColor = GraphicUtilities.getColor(ui, name + ".line_color");

		// The setters must run after setNrOfColumns, since they compare the array length against
		// iNrOfColumns.
		if(hasHeader)
			setColumnHeaders(headers);
		if(hasSize)
			setColumnWidths(sizes);
		if(hasPercent)
			setColumnPercents(percent);
		if(hasOrientation)
			setColumnOrientations(orientations);

	}

	/**
	 * Keeps the caller's array rather than a copy, and silently ignores arrays whose length
	 * differs from the column count.
	 */
	public void setColumnHeaders(String[] strColumnHeaderParam){
		if (strColumnHeaderParam.length==iNrOfColumns){
			strColumnHeader = strColumnHeaderParam;
		}
	}

        /**
         * Same length rule as setColumnHeaders.
         */
        public void setColumnWidths(int[] iColumnWidthParam){
		if (iColumnWidthParam.length==iNrOfColumns){
			iColumnWidth = iColumnWidthParam;
		}
	}

	public void setColumnPercents(double[] iColumnWidthParam){
		if (iColumnWidthParam.length==iNrOfColumns){
			iColumnPercents = iColumnWidthParam;
		}
	}

        /**
         * Same length rule as setColumnHeaders.
         */
        public void setColumnOrientations(int[] iColumnOrientationParam){
		if (iColumnOrientationParam.length==iNrOfColumns){
			iColumnOrientation = iColumnOrientationParam;
		}
	}

        /**
         * Replaces every per-column array with one of the new size. With bKeepOldSettings, columns
         * below both the old and the new count keep their contents and settings; all other columns
         * start empty, with an empty header, LEFT and MINIMUM_COLUMNWIDTH.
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
		iColumnOrientation= new int[iNrOfColumnsParam];
                iColumnWidth= new int[iNrOfColumnsParam];

		for (int i=0;i<iNrOfColumnsParam;i++){
			if (bKeepOldSettings && i<iNrOfColumns){
				vecContent[i] = vecContentOld[i];
				vecColor[i] = vecColorOld[i];
				strColumnHeader[i] = strColumnHeaderOld[i];
				iColumnOrientation[i] = iColumnOrientationOld[i];
				iColumnWidth[i] = iColumnWidthOld[i];
			}
			else {
				vecContent[i] = new Vector();
                                vecColor[i] = new Vector();
				strColumnHeader[i]= "";
				iColumnOrientation[i] = LEFT;
				iColumnWidth[i] = MINIMUM_COLUMNWIDTH;
			}
		}
		// Updated last, because the loop compares against the old count.
		iNrOfColumns = iNrOfColumnsParam;
	}

	/**
	 * Only the text vectors are replaced; the color vectors keep their entries.
	 */
	public synchronized void removeAllRows(){

		for(int i=0;i<iNrOfColumns;i++){
			vecContent[i] = new Vector();
		}

	}


	public int getNrOfVisibleLines(){
		// One line goes to the header, so a height of 100 with 20-pixel lines gives 5 - 1 = 4.
		int iNrOfVisibleLines = fZone.height / getLineHeight(fFont) - 1;
		int iPixelsLeft = fZone.height % getLineHeight(fFont);
		return iNrOfVisibleLines;
	}

	/**
	 * Implementation of the drawing method
	 */
	@Override
	public synchronized void paint(GraphicContext g) {

		int iWidth = fZone.width;
		int iHeight = fZone.height;

		// Drawing goes through a sub-context at fZone's origin, so all coordinates below are
		// relative to the control; the sub-context is disposed at the end.
		GraphicContext graBuffer = g.create(fZone.x, fZone.y, fZone.width, fZone.height);

		// Draw background
		if (!fNaked) {
			if (getBackground()!=null){
				graBuffer.setColor(getBackground());
				graBuffer.fillRect(0,0,iWidth,iHeight);
			}
		}

		graBuffer.setColor(getForeground());

		int iLineHeight = getLineHeight(fFont);

		// Draw rows
		graBuffer.setFont(fFont);
		// Loop on all rows
		for (int i=0;(i<getNrOfRows());i++) {
			for (int k=0; k<iNrOfColumns; k++){

				Point pntPosition;

				// Any orientation other than RIGHT or LEFT, FLOW included, uses the centered
				// position.
				if(iColumnOrientation[k] == RIGHT){
					pntPosition = getRightTextPosition(k,i,(String)vecContent[k].elementAt(i));
				}
				else if (iColumnOrientation[k] == LEFT){
					pntPosition = getLeftTextPosition(k,i);

				} else {
					pntPosition = getCenterTextPosition(k,i,(String)vecContent[k].elementAt(i));
				}

				graBuffer.setColor((Color)vecColor[k].elementAt(i));
				graBuffer.drawString((String)vecContent[k].elementAt(i),pntPosition.x,pntPosition.y);
			}
		}

		graBuffer.setFont(fHeaderFont);

		// The header band is filled after the rows, but rows start on the second line, so the band
		// covers none of them.
		if (!fNaked) {
			// Draw column header
			graBuffer.setColor(fHeaderColor);
			graBuffer.fillRect(1,1,iWidth-1,iLineHeight-1);
		}

		int iX=1;
		for (int i=0;i<iNrOfColumns;i++){
			graBuffer.setColor(fLineColor);
			// The column divider is drawn 2 pixels left of the column's right edge and runs over
			// the whole height.
			graBuffer.drawLine(iX+iColumnWidth[i]-2,1,iX+iColumnWidth[i]-2,iHeight-1);
			iX+=iColumnWidth[i];

			// The header text is shortened to fit its column in the header font, and line index -1
			// places it on the first line.
			String strHeader=getFormatedText(strColumnHeader[i],i,iColumnOrientation[i],fHeaderFont);
			Point pntPosition;
			if(iColumnOrientation[i] == RIGHT){
				pntPosition = getRightTextPosition(i,-1,strHeader,fHeaderFont);
			}
			else if (iColumnOrientation[i] == LEFT){
				pntPosition = getLeftTextPosition(i,-1,fHeaderFont);

			} else {
				pntPosition = getCenterTextPosition(i,-1,strHeader,fHeaderFont);
			}
			graBuffer.setColor(Color.white);
			graBuffer.setFont(fHeaderFont);
			graBuffer.drawString(strHeader,pntPosition.x,pntPosition.y);

		}

		if (!fNaked) {
			graBuffer.setColor(Color.black);
			// A separator under the header band plus the outer border, both skipped when naked.
			graBuffer.drawLine(0,iLineHeight-1,iWidth-1,iLineHeight-1);
			graBuffer.drawRect(0,0,iWidth-1,iHeight-1);
		}


		graBuffer.dispose();

	}

	@Override
	public String getType() {
		return "StatusTextControl";
	}

	@Override
	public boolean mousePressed(MouseEvent e){

		return false;
	}

	public synchronized void addRow(String[] strRowParam){
		// Appends by inserting at the current row count.
		insertRowAt(strRowParam,vecContent[0].size());
	}


	public synchronized void insertRowAt(String[] strRowParam, int iRowIndex){
		// The row is silently dropped unless it has one value per column and the index lies in
		// 0..row count. Inserting into every column at the same index keeps the text and color
		// vectors aligned.
		if ((strRowParam.length==iNrOfColumns) && (iRowIndex>=0) && (iRowIndex<=vecContent[0].size())){
	            for(int i=0;i<iNrOfColumns;i++){
					vecContent[i].insertElementAt(strRowParam[i],iRowIndex);
                                        vecColor[i].insertElementAt(DEFAULT_COLOR,iRowIndex);
				}
		}
	}


	public void setCellColor(int iColumnParam,int iRowParam,Color colorParam){
		// Column or row indices at or past the current sizes are ignored.
		if ((iColumnParam<iNrOfColumns) && (iRowParam<vecColor[iColumnParam].size())){
			vecColor[iColumnParam].setElementAt(colorParam,iRowParam);
		}
	}


	/**
	 * Text height plus VERTICAL_CELL_SPACING above and below, so an ascent of 10 and a descent of
	 * 3 give 17.
	 */
	public int getLineHeight(){
		return fView.getContainer().getFontMetrics(fFont).getAscent() +
				fView.getContainer().getFontMetrics(fFont).getDescent() +
				2*VERTICAL_CELL_SPACING;
	}

	public int getLineHeight(Font font){
		return fView.getContainer().getFontMetrics(font).getAscent() +
				fView.getContainer().getFontMetrics(font).getDescent() +
				2*VERTICAL_CELL_SPACING;
	}

	private Point getRightTextPosition(int iColumnIndex, int iLineIndex, String strText){
		return getRightTextPosition(iColumnIndex, iLineIndex, strText, fFont);
	}

	private Point getCenterTextPosition(int iColumnIndex, int iLineIndex, String strText){
		return getCenterTextPosition(iColumnIndex, iLineIndex, strText, fFont);
	}

	private Point getCenterTextPosition(int iColumnIndex, int iLineIndex, String strText, Font font){
		Point pntPosition = getLeftTextPosition(iColumnIndex,iLineIndex);
		// Centers the text in the column minus both paddings: a width of 100 and a 40-pixel text
		// give left + (100 - 8 - 40) / 2 = left + 26. The vertical position comes from fFont even
		// when another font is passed.
		return new Point(pntPosition.x+(iColumnWidth[iColumnIndex]-2*HORIZONTAL_CELL_SPACING-this.fView.getContainer().getFontMetrics(font).stringWidth(strText))/2,
			pntPosition.y);
	}

	private Point getRightTextPosition(int iColumnIndex, int iLineIndex, String strText, Font font){
		Point pntPosition = getLeftTextPosition(iColumnIndex,iLineIndex);
		// Right-aligns the text so it ends HORIZONTAL_CELL_SPACING before the column edge: a width
		// of 100 and a 40-pixel text give left + 52, so the text ends at column start + 96.
		return new Point(pntPosition.x+(iColumnWidth[iColumnIndex]-2*HORIZONTAL_CELL_SPACING-this.fView.getContainer().getFontMetrics(font).stringWidth(strText)),pntPosition.y);
	}

	private Point getLeftTextPosition(int iColumnIndex, int iLineIndex){
			return getLeftTextPosition(iColumnIndex, iLineIndex, fFont);
	}

	/**
	 * x is the sum of the earlier column widths plus the padding. y is a baseline: line index i
	 * sits in band i + 1 below the header, so a 17-pixel line with a descent of 3 puts row 0 at 34
	 * - 3 - 2 = 29 and the header (index -1) at 17 - 3 - 2 = 12.
	 */
	private Point getLeftTextPosition(int iColumnIndex, int iLineIndex, Font font){
		int iX = 0;
		int i;
		for( i=0;i<iColumnIndex;i++){
			iX+=iColumnWidth[i];
		}
		return new Point(iX + HORIZONTAL_CELL_SPACING ,
					 getLineHeight(font)*(iLineIndex+2-0) - this.fView.getContainer().getFontMetrics(font).getDescent() - VERTICAL_CELL_SPACING);

	}


	private Rectangle getLineRectangle(int iLineIndex){
		int iX=0;
		int i;
		for( i=0;i<iNrOfColumns;i++){
			iX+=iColumnWidth[i];
		}
		return new Rectangle(1,getLineHeight()*(iLineIndex+1-0),iX,getLineHeight());
	}


	public synchronized String getFormatedText(String strTextParam, int iColumnParam, int iOrientationParam) {
		return getFormatedText(strTextParam, iColumnParam, iOrientationParam, fFont);
	}

	public synchronized String getFormatedText(String strTextParam, int iColumnParam, int iOrientationParam, Font font){


		FontMetrics fnmMetrics = this.fView.getContainer().getFontMetrics(font);
		// Both paddings are taken off the column width before fitting.
		int iAvailableWidth = iColumnWidth[iColumnParam]-2*HORIZONTAL_CELL_SPACING;
		int iWidth = 0;
		StringBuffer buf = new StringBuffer (strTextParam.length()+2);


		int pointWidth = fnmMetrics.stringWidth("...");


		// Only LEFT, RIGHT and CENTER are shortened; FLOW and any other value come back unchanged.
		if ((iOrientationParam==LEFT)||(iOrientationParam==RIGHT)||(iOrientationParam==CENTER)){

			// Text that already fits is returned as it is, which also ensures the loops below stop
			// before running past either end of the string.
			if (fnmMetrics.stringWidth(strTextParam) <= iAvailableWidth)
			{
				return strTextParam;
			}

			// RIGHT keeps the end of the text and prefixes the ellipsis; LEFT keeps the start and
			// appends it. A character is kept only while the kept width plus the ellipsis plus
			// that character stays under the limit: with a limit of 92, an ellipsis of 12 and
			// 8-pixel characters, 9 characters are kept (72 + 12 = 84).
			if ((iOrientationParam==RIGHT)||(iOrientationParam==CENTER)){

				int i;
				for (i=strTextParam.length()-1;iWidth+pointWidth+fnmMetrics.charWidth(strTextParam.charAt(i)) < iAvailableWidth;i--){
					iWidth+= fnmMetrics.charWidth(strTextParam.charAt(i));
					buf.insert(0,strTextParam.charAt(i));
				}
				buf.insert(0,"...");

			}

			if ((iOrientationParam==LEFT)||(iOrientationParam==CENTER)){
				int i;
				for (i=0;iWidth+pointWidth+fnmMetrics.charWidth(strTextParam.charAt(i)) < iAvailableWidth;i++){
					iWidth+= fnmMetrics.charWidth(strTextParam.charAt(i));
					buf.append(strTextParam.charAt(i));
				}
				buf.append("...");
			}
		} else {
			return strTextParam;
		}
		return buf.toString();
	}

    public void setHeaderColor(Color c) {
        fHeaderColor = c;
    }

    /**
     * Also replaces DEFAULT_FONT; the header font is set separately.
     */
    public void setFont(Font f) {
    	fFont = f;
        DEFAULT_FONT =f;
    }

    public void setHeaderFont(Font f) {
    	fHeaderFont = f;
    }

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color c) {
		foreground = c;
	}

	public boolean isForegroundSet() {
		return foreground!=null;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color c) {
		background = c;
	}

	public boolean isBackgroundSet() {
		return background!=null;
	}

	/**
	 * Column 0's size stands for every column, which insertRowAt keeps equal.
	 */
	public int getNrOfRows(){
		return vecContent[0].size();
	}

}
