/*
 * Draws every pixmap of an IconList value in one row, separated by 2 pixels and centred
 * vertically. Widths and heights are scaled by the view's ratio. The group's total width positions
 * it left, right or centred in the cell.
 */
package com.ralretia.ui.renderers;

import com.ralretia.applet.Control;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.ui.controls.EventListModel.Orientation;

import java.awt.Color;
import java.awt.Rectangle;

public class IconListCellRenderer extends DefaultCellRenderer implements CellRenderer
{
	private static final int SEPARATOR = 2;
	
	public IconListCellRenderer(Control parent)
	{
		super(parent);
	}
	
	public void render(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle cellBounds, Orientation orientation)
	{
		Color          old;
		
		old = g.getColor();
		
		if (selected)
		{
			g.setColor(getSelectionBackground());
			g.fillRect(cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height);
		}
		else if(getBackground(row) !=null)
		{
			g.setColor(getBackground(row));
			g.fillRect(cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height);
		}
		
		if (selected)
		{
			g.setColor(getSelectionForeground());
		}
		else if(getForeground() != null)
		{
			g.setColor(getForeground());
		}
		
		int lineHeight = 0;
		int totalWidth = 0;
		
		if (value!=null)
		{
			// The value must be an IconList; anything else causes a ClassCastException here.
			for(Pixmap p : (IconList)value)
			{
				int pw = (int)(p.getWidth() * getScaleRatio());
				int ph = (int)(p.getHeight() * getScaleRatio());
				
				totalWidth += pw + SEPARATOR;
				
				if(ph > lineHeight)
				{
					lineHeight = ph;
				}
			}
			
			// Removes the gap counted after the last icon. Example: scaled widths 16 and 24 give
			// 16 + 2 + 24 + 2 - 2 = 42.
			totalWidth -= SEPARATOR;
			
			int x = cellBounds.x;
			
			switch(orientation)
			{
			case LEFT:
				x += SEPARATOR;
				break;
			case RIGHT:
				// Continuing the example, a 100-pixel cell gives x = left + 100 - 42 - 2 = left +
				// 56.
				x += cellBounds.width - totalWidth - SEPARATOR;
				break;
			case CENTER:
				x += (cellBounds.width - totalWidth)/2;
				break;
			default:
				break;
			}
			
			// Centres the tallest scaled icon; shorter icons share the same top edge.
			int y = cellBounds.y + (cellBounds.height - lineHeight)/2;
			
			for(Pixmap p : (IconList)value)
			{
				g.drawImage(p, x, y, null);
				
				// The compound assignment narrows the float sum back to int, so fractional scaled
				// widths are dropped at each step.
				x += p.getWidth() * getScaleRatio() + SEPARATOR;
			}
		}
		 
		
		g.setColor(old);
	}
}
