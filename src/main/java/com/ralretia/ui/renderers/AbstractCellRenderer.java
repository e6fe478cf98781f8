/*
 * Shared base for list and table cell renderers. It keeps the colours, font, optional icon,
 * minimum line height and owning control, and leaves painting and line height to subclasses. It
 * also supplies the text helpers they call while painting. getFormatedText shortens a value to the
 * cell width, and the offset methods then place that text horizontally. Every width measurement
 * here counts the icon plus a 2-pixel gap, so text always leaves room for the icon drawn after it.
 */
package com.ralretia.ui.renderers;

import com.ralretia.applet.Control;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.ui.controls.EventListModel.Orientation;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;

public abstract class AbstractCellRenderer implements CellRenderer
{
	/**
	 * Gap kept above and below text; DefaultCellRenderer adds it twice to the font height and once
	 * to the baseline.
	 */
	public static final int VERTICAL_CELL_SPACING = 2;
	/**
	 * Inset on each side of a cell, so usable text width is the cell width minus 8.
	 */
	public static final int HORIZONTAL_CELL_SPACING = 4;
	
	private Color	 selectionBackground;
	private Color	 selectionForeground;
	/**
	 * Two slots for alternating row colours: even rows use slot 0 and odd rows use slot 1, through
	 * getBackground(int).
	 */
	private Color[]		    background = new Color[2];
	private Color	 foreground;
	private Font             font;
	private Control			parent;
	/**
	 * When set, its width plus 2 pixels is added to every text measurement so that truncation and
	 * alignment leave room for it.
	 */
	private Pixmap           icon;
	/**
	 * Floor applied to the font-based height in DefaultCellRenderer.getLineHeight; the default of
	 * 0 leaves the font height in charge.
	 */
	private int				minLineHeight;
	
	public abstract void render(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle cellBounds, Orientation orientation);
	public abstract int  getLineHeight();
	
	public String getFormatedText(GraphicContext g,
						 		   Rectangle   bounds,
						 		   String   strTextParam,
						 		   Orientation   iOrientationParam)
	{
		FontMetrics fnmMetrics = g.getFontMetrics();
		// Example: a cell 108 pixels wide gives 100 usable pixels.
		int         iAvailableWidth = bounds.width - 2 * HORIZONTAL_CELL_SPACING;
		StringBuffer buf = new StringBuffer(strTextParam.length()+2);
		int         pointWidth;
		
		pointWidth = fnmMetrics.stringWidth("\u2026");
		
		if ((iOrientationParam == Orientation.LEFT) ||
		   (iOrientationParam == Orientation.RIGHT) ||
		   (iOrientationParam == Orientation.CENTER))
		{
			// getTextWidth already includes the icon allowance, so text that fits only without the
			// icon still gets truncated.
			if (getTextWidth(strTextParam, fnmMetrics) <= iAvailableWidth)
			{
				// No need to truncate
				return strTextParam;
			}
			else
			{
				int   width = 0;
			
				// Each loop adds one more character only while kept width, ellipsis width, that
				// character and the icon allowance stay strictly under the usable width. With 100
				// usable pixels, a 20-pixel icon (22 reserved) and an 8-pixel ellipsis, characters
				// keep being added until their total would reach 70.
				if ((iOrientationParam == Orientation.RIGHT) || (iOrientationParam == Orientation.CENTER))
				{
					for (int i = strTextParam.length() - 1 ;
						 width + pointWidth + fnmMetrics.charWidth(strTextParam.charAt(i)) + (icon != null ? icon.getWidth() + 2 : 0) < iAvailableWidth ;
						 i--)
					{
						width += fnmMetrics.charWidth(strTextParam.charAt(i));
						buf.insert(0, strTextParam.charAt(i));
					}
					buf.insert(0, "\u2026");
				}
				// For CENTER both passes run on the same buffer and share the running width, so
				// the leading pass starts with whatever budget the trailing pass left.
				if ((iOrientationParam == Orientation.LEFT) || (iOrientationParam == Orientation.CENTER))
				{
					for (int i = 0 ;
						 width + pointWidth + fnmMetrics.charWidth(strTextParam.charAt(i)) + (icon != null ? icon.getWidth() + 2 : 0) < iAvailableWidth ;
						 i++)
					{
						width += fnmMetrics.charWidth(strTextParam.charAt(i));
						buf.append(strTextParam.charAt(i));
					}
					buf.append("\u2026");
				}
				return buf.toString();
			}
		}
		else
		{
			// Any orientation other than LEFT, RIGHT or CENTER gets the empty buffer, so the cell
			// shows no text.
			return buf.toString();
		}
	}
	
	/**
	 * Example: a 108-pixel cell and a 60-pixel text width give x = 4 + (100 - 60) / 2 = 24.
	 */
	protected Point getCenterTextOffset(Rectangle bounds, String text, FontMetrics fm)
	{
		Point pntPosition = getLeftTextOffset(text, fm);
		return new Point(pntPosition.x + (bounds.width - 2 * HORIZONTAL_CELL_SPACING - getTextWidth(text, fm))/2, pntPosition.y);
	}
	
	/**
	 * Example: a 108-pixel cell and a 60-pixel text width give x = 4 + 40 = 44, so the text and
	 * icon end at the right inset.
	 */
	protected Point getRightTextOffset(Rectangle bounds, String text, FontMetrics fm)
	{
		Point pntPosition = getLeftTextOffset(text, fm);
		return new Point(pntPosition.x + (bounds.width - 2 * HORIZONTAL_CELL_SPACING - getTextWidth(text, fm)), pntPosition.y);
	}
	
	protected int getTextWidth(String text, FontMetrics fm)
	{
		return fm.stringWidth(text) + (icon != null ? icon.getWidth() + 2 : 0);
	}
	
	/**
	 * The y value is the negative descent; DefaultCellRenderer subtracts it, which pushes the
	 * baseline down by the descent.
	 */
	protected Point getLeftTextOffset(String text, FontMetrics fm)
	{
		return new Point(HORIZONTAL_CELL_SPACING, -fm.getDescent());
	}
	
	/**
	 * Null maps to an empty string so renderers can always measure and draw the result.
	 */
	public String valueToString(Object value)
	{
		if (value==null)
		{
			return "";
		}
		else
		{
			return value.toString();
		}
	}
	
	public Color getSelectionBackground()
	{
		return selectionBackground;
	}
	
	public void setSelectionBackground(Color selectionBackground)
	{
		this.selectionBackground = selectionBackground;
	}
	
	public Color getSelectionForeground()
	{
		return selectionForeground;
	}
	
	public void setSelectionForeground(Color selectionForeground)
	{
		this.selectionForeground = selectionForeground;
	}
	
	public Color getBackground()
	{
		return background[0];
	}
	
	/**
	 * Negative rows fall back to slot 0.
	 */
	public Color getBackground(int row)
	{
		if(row < 0)
			return background[0];
		
		return background[row%background.length];
	}
	
	/**
	 * Fills both slots, which turns row striping off until setBackground(int, Color) splits them
	 * again.
	 */
	public void setBackground(Color background)
	{
		this.background[0] = this.background[1] = background;
	}
	
	public Color getForeground()
	{
		return foreground;
	}
	
	public void setForeground(Color foreground)
	{
		this.foreground = foreground;
	}
	
	public void setFont(Font font)
	{
		this.font = font;
	}
	
	public Font getFont()
	{
		return font;
	}

	public void attach(Control control)
	{
		parent = control;
	}
	
	public Control getParent()
	{
		return parent;
	}
	
	/**
	 * Only indexes 0 and 1 exist; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public void setBackground(int i, Color color)
	{
		background[i] = color;
	}
	
	public void setMinLineHeight(int minLineHeight)
	{
		this.minLineHeight = minLineHeight;
	}

	public int getMinLineHeight()
	{
		return minLineHeight;
	}

	public Pixmap getIcon()
	{
		return icon;
	}

	public void setIcon(Pixmap icon)
	{
		this.icon = icon;
	}
}
