/*
 * Renders a PlayerBuddyStatus cell as an icon. Both images are loaded once, in the constructor.
 */
package com.ralretia.views;

import com.ralretia.applet.Control;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.ui.renderers.IconList;
import com.ralretia.ui.renderers.IconListCellRenderer;

import java.awt.Rectangle;
import java.util.EnumMap;

public class PlayerBuddyStatusCellRenderer extends IconListCellRenderer {
	private final EnumMap<PlayerBuddyStatus, IconList> icons;
	
	public PlayerBuddyStatusCellRenderer(Control parent){
		super(parent);
		icons = new EnumMap<PlayerBuddyStatus, IconList>(PlayerBuddyStatus.class);
		// NONE maps to null, so it gets the same null icon list as a cell that is not a
		// PlayerBuddyStatus.
		icons.put(PlayerBuddyStatus.NONE, null);
		icons.put(PlayerBuddyStatus.BUDDY, IconList.of(parent.getView().loadImage("img/buddy.png")));
		icons.put(PlayerBuddyStatus.IGNORED, IconList.of(parent.getView().loadImage("img/ignored.png")));
	}
	
	@Override
	public void render(GraphicContext g, Object list, Object cell, int row,
			int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation) {
		// EnumMap.get returns null for a key that is not a PlayerBuddyStatus, so such cells are
		// passed on with no icon.
		super.render(g, list, icons.get(cell), row, column, selected, bounds, orientation);
	}
	
}
