/*
 * Paints a value as a single line of text. It fills the row or selection background, shortens the
 * text with getFormatedText and aligns it with the base offset helpers. It then draws the text
 * and, if set, the icon after it. Line height comes from the font metrics of the attached control
 * and is scaled by the view's ratio.
 */
package com.ralretia.ui.renderers;

import com.ralretia.applet.Control;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.ui.controls.EventListModel.Orientation;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;

public class DefaultCellRenderer extends AbstractCellRenderer implements CellRenderer
{
	protected final static int  SEPARATOR = 2;
	private View				fView = null;

	/**
	 * The parent must already have a View, which provides the font and the scale ratio. attach
	 * runs first so getParent works in getLineHeight.
	 */
	public DefaultCellRenderer(Control parent)
	{
		attach(parent);
		setFont(parent.getView().getStandardFont());
		setForeground(Color.white);
		setSelectionBackground(Color.gray);
		setSelectionForeground(Color.black);
		
		fView = parent.getView();
	}
	
	public void render(GraphicContext g,
					   Object list,
					   Object value,
					   int row,
					   int column,
					   boolean selected,
					   Rectangle cellBounds,
					   Orientation orientation)
	{
		Color          old;
		Font		   f;
		
		old = g.getColor();
		f = g.getFont();
		g.setFont(getFont());
		
		// The background is filled before the null check, so a null value still clears the cell to
		// its row or selection colour.
		fillBackground(g, cellBounds, row, selected);
		
		if(value == null) return;
		
		String   text   = getFormatedText(g, cellBounds, this.valueToString(value), orientation);
		Point offset = null;
		
		if (orientation == Orientation.RIGHT)
		{
			offset = getRightTextOffset(cellBounds, text, g.getFontMetrics());
		}
		else if (orientation == Orientation.LEFT)
		{
			offset = getLeftTextOffset(text, g.getFontMetrics());
		}
		else
		{
			offset = getCenterTextOffset(cellBounds, text, g.getFontMetrics());
		}
		
		setForeground(g, selected);
		
		// the y coordinate is the text baseline
		g.drawString(text, cellBounds.x + offset.x, cellBounds.y + cellBounds.height / 2 - offset.y + VERTICAL_CELL_SPACING);
		if (getIcon() != null)
		{
			// The icon starts right after the drawn text and is centred vertically on the cell's
			// middle line.
			g.drawImage(getIcon(), cellBounds.x + offset.x + g.getFontMetrics().stringWidth(text), cellBounds.y + + cellBounds.height / 2 - getIcon().getHeight()/2, null);
		}
		 
		
		g.setColor(old);
		g.setFont(f);
	}
	
	/**
	 * Example: ascent 11 and descent 3 give 18; a minimum of 20 wins; a scale ratio of 1.5 returns
	 * 30.
	 */
	public int getLineHeight()
	{
		FontMetrics fontMetrics = getParent().getFontMetrics(getFont());
		int height = Math.max(fontMetrics.getAscent()+fontMetrics.getDescent()+2*VERTICAL_CELL_SPACING, getMinLineHeight());
		return (int)(height * getScaleRatio());
	}
	
	/**
	 * An unselected row whose slot colour is null is left unpainted, so whatever lies behind it
	 * shows through.
	 */
	protected void fillBackground(GraphicContext g, Rectangle bounds, int row, boolean selected)
	{
		if(selected)
		{
			g.setColor(getSelectionBackground());
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		else if(getBackground(row) != null)
		{
			g.setColor(getBackground(row));
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}
	
	/**
	 * With no foreground set, unselected text keeps the colour already in the graphics context.
	 */
	protected void setForeground(GraphicContext g, boolean selected)
	{
		if (selected)
		{
			g.setColor(getSelectionForeground());
		}
		else if(getForeground() != null)
		{
			g.setColor(getForeground());
		}
		
	}
	
	public float getScaleRatio()
	{
		return fView.getScaleRatio();
	}
}
