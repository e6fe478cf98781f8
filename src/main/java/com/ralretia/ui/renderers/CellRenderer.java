/*
 * Contract a control uses to paint one cell, ask for a uniform row height, and bind the renderer
 * to itself.
 */
package com.ralretia.ui.renderers;

import com.ralretia.applet.Control;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.ui.controls.EventListModel.Orientation;

import java.awt.Rectangle;

public interface CellRenderer
{
	public void render(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle cellBounds, Orientation orientation);
	public int  getLineHeight();
	public void attach(Control control);
}
