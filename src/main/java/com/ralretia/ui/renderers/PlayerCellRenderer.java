/*
 * Draws a game player as its name, left-aligned at 2 pixels from the cell edge over the row or
 * selection background. The value passed in must be a PBGame.Player.
 */
package com.ralretia.ui.renderers;

import com.ralretia.applet.Control;
import com.ralretia.applet.View;
import com.ralretia.game.pb.PBGame;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.ui.controls.EventListModel.Orientation;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

public class PlayerCellRenderer extends DefaultCellRenderer implements CellRenderer
{
	private View fView;

	public PlayerCellRenderer(Control parent)
	{
		super(parent);
		fView = parent.getView();
	}
	
	/**
	 * Returns the player's name unchanged.
	 */
	public String playerString(PBGame.Player player)
	{
		String return_value = "";
		String name = player.getName();
		
		{
			return_value = name;
		}
		
		return return_value;
	}
	
	public void render(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle cellBounds, Orientation orientation)
	{
		Font f = g.getFont();
		g.setFont(getFont());
		
		Color old = g.getColor();
		fillBackground(g, cellBounds, row, selected);
		setForeground(g, selected);
		
		PBGame.Player player = (PBGame.Player)value;
		
		int x = cellBounds.x + SEPARATOR;
		int y = cellBounds.y;
		String name = playerString(player);

		// The baseline is placed one full font height below the cell top, so text is top-aligned
		// rather than centred as in DefaultCellRenderer.
		g.drawString(name, x, y + g.getFontMetrics().getHeight());
	
		g.setColor(old);
		g.setFont(f);
	}
}
