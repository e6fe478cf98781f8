/*
 * Header renderer that treats a value beginning with "img:" as an image name. It loads that image
 * through the list control's View and draws it aligned in the cell instead of text. Any other
 * value is passed to DefaultCellRenderer.render unchanged.
 */
package com.ralretia.ui.renderers;

import com.ralretia.applet.Control;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.ui.controls.EventListModel.Orientation;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

public class DefaultHeaderCellRenderer extends DefaultCellRenderer implements CellRenderer
{
	public DefaultHeaderCellRenderer(Control parent)
	{
		super(parent);
	}
	
	public void render(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle cellBounds, Orientation orientation)
	{
		String   str = valueToString(value);
		
		if ((str != null) && (str.startsWith("img:")))
		{
			Color          old;
			Pixmap 		   img;
			Point          offset = null;
			old = g.getColor();
			
			fillBackground(g, cellBounds, row, selected);
			img = null;
			// Only a Control list can load images. Otherwise, or when loading yields null, the
			// cell keeps just its background.
			if (list instanceof Control)
			{
				img = ((Control)list).getView().loadImage(str.replace("img:",""));
			}
			if (img == null) return;
			
			if (orientation == Orientation.RIGHT)
			{
				// offset.y is half the image height, so subtracting it from the cell's middle
				// centres the image vertically. RIGHT leaves the 4-pixel inset at the right edge.
				offset = new Point(cellBounds.width - img.getWidth() - HORIZONTAL_CELL_SPACING, img.getHeight()/2);
			}
			else if (orientation == Orientation.LEFT)
			{
				offset = new Point(HORIZONTAL_CELL_SPACING, img.getHeight()/2);
			}
			else
			{
				offset = new Point((cellBounds.width  - img.getWidth())/ 2, img.getHeight()/2);
			}
			
			setForeground(g, selected);

			g.drawImage(img, cellBounds.x + offset.x,
							 cellBounds.y + cellBounds.height / 2 - offset.y, null);
			
			if (getIcon() != null)
			{
				// The icon follows the image's right edge and is centred on the cell's middle
				// line.
				g.drawImage(getIcon(), cellBounds.x + offset.x + img.getWidth(), cellBounds.y + + cellBounds.height / 2 - getIcon().getHeight()/2, null);
			}
		 
			
			g.setColor(old);
		}
		else
		{
			super.render(g, list, value, row, column, selected, cellBounds, orientation);
		}
	}
}
