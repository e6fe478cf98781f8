/*
 * Draws a karma cell. The cell's Integer value sets both the normal and the selected text color,
 * and the cell is then drawn as the name of that value's karma category.
 */
package com.ralretia.views;

import com.ralretia.applet.Control;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.ui.KarmaUtils;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.ui.renderers.DefaultCellRenderer;

import java.awt.Rectangle;

/**
 * Cell renderer for karma. Renders the category name and its color
 *
 */
public class KarmaCellRenderer extends DefaultCellRenderer {

	public KarmaCellRenderer(Control parent) {
		super(parent);
	}


	@Override
	public void render(GraphicContext g, Object list, Object cell,
			int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation) {
		
		String value = null;

        // The cell must be an Integer. The raw number is never drawn; only its category string is
        // passed to the superclass.
        setForeground(KarmaUtils.getKarmaColor((Integer) cell));
        setSelectionForeground(KarmaUtils.getKarmaColor((Integer) cell));

        value = KarmaUtils.getKarmaString(KarmaUtils.findKarmaCategory((Integer) cell));

	    super.render(g, list, value, row, column, selected, bounds, orientation);
	}
	
	
}
