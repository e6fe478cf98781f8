/*
 * Draws a resizable frame inside a rectangle: tiled edges, four corner images, and a tiled image
 * or solid color behind them. All images, the background and the insets are read once from UI
 * properties, keyed by the lowercase corner and border names, "back" and "insets", with the
 * control's type as fallback. Each paint re-reads the view's scale ratio, and every corner and
 * border size is scaled by it.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.jogl.JOGLGraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.Rectangle;

public class PanelHelper {

	public enum Corner {
		TOPLEFT,
		BOTTOMLEFT,
		TOPRIGHT,
		BOTTOMRIGHT
	};
	
	public enum Border {
		TOP, LEFT, BOTTOM, RIGHT
	};
	
	/**
	 * corners and borders are indexed by enum ordinal. A missing image stays null and counts as
	 * size 0.
	 */
	private Pixmap[] corners;
	private Pixmap[] borders;
	private Pixmap background; 
	/**
	 * Offsets added to the background rectangle: x and y move it, and width and height are added
	 * to its size. All zero unless "insets" is given.
	 */
	private Rectangle insets = new Rectangle();
	private Color color;
	private Control parent;
	private double viewRatio = 1.0;
	
	public PanelHelper(View view, UIProperties ui, Control ctl) {
	  this(view, ui, null, ctl);
	}
	
	public PanelHelper(View view, UIProperties ui, String name, Control ctl) {
		parent = ctl;
		viewRatio = view.getScaleRatio();
		if (name == null) {
	    name = ctl.getName();
		}

		corners = new Pixmap[Corner.values().length];
		for (Corner c : Corner.values()) {
			corners[c.ordinal()] = view.loadImage(ui.getPropertyOrDefault(c.name().toLowerCase(), name, ctl.getType()));
		}
		
		borders = new Pixmap[Border.values().length];
		for (Border c : Border.values()) {
			borders[c.ordinal()] = view.loadImage(ui.getPropertyOrDefault(c.name().toLowerCase(), name, ctl.getType()));
		}
		
		String backimg = ui.getPropertyOrDefault("back", name, ctl.getType());
		// "none" or an absent property leaves both background and color null, so only the frame is
		// drawn.
		if (backimg != null && !backimg.equals("none")) {
			background = view.loadImage(backimg);
			if (background == null) {
				// Not an image: try to read it as a color
				try {
					// A value that is neither a loadable image nor a readable color is ignored,
					// and no background is drawn.
					color = GraphicUtilities.getColor(backimg);
				} catch (Exception e) {
				}
			}
		}
		if (ui.getPropertyOrDefault("insets", name, ctl.getType()) != null) {
			insets = GraphicUtilities.getRectangle(ui.getPropertyOrDefault("insets", name, ctl.getType()));
		}
	}

	/**
	 * g must be a JOGLGraphicContext, because the tiled drawing casts to it.
	 */
	public void paint(GraphicContext g, Rectangle zone) {
		viewRatio = parent.getView().getScaleRatio();
		
		// The background starts half a top-left corner inside the zone, so it sits under the
		// corners' inner halves. For a 100x80 zone at 0,0 with 16x16 corners, ratio 1 and zero
		// insets, it fills (8,8) with size 84x64.
		if (background != null) {
			((JOGLGraphicContext)g).drawTiledImage(background, zone.x + getWidth(Corner.TOPLEFT)/2 + insets.x, zone.y + getHeight(Corner.TOPLEFT)/2 + insets.y,
					zone.width - (getWidth(Corner.TOPRIGHT)/2 + getWidth(Corner.TOPLEFT)/2) + insets.width, zone.height - (getHeight(Corner.BOTTOMRIGHT)/2 + getHeight(Corner.BOTTOMLEFT)/2) + insets.height);
		} else if (color != null) {
			Color old = g.getColor();
			g.setColor(color);
			g.fillRect(zone.x + getWidth(Corner.TOPLEFT)/2 + insets.x, zone.y + getHeight(Corner.TOPLEFT)/2 + insets.y,
					zone.width - (getWidth(Corner.TOPRIGHT)/2 + getWidth(Corner.TOPLEFT)/2) + insets.width, zone.height - (getHeight(Corner.BOTTOMRIGHT)/2 + getHeight(Corner.BOTTOMLEFT)/2) + insets.height);
			g.setColor(old);
		}

		((JOGLGraphicContext)g).drawTiledImage(borders[Border.TOP.ordinal()], zone.x + getWidth(Corner.TOPLEFT), zone.y, zone.width - (getWidth(Corner.TOPRIGHT) + getWidth(Corner.TOPLEFT)), getHeight(Border.TOP));
		((JOGLGraphicContext)g).drawTiledImage(borders[Border.BOTTOM.ordinal()], zone.x + getWidth(Corner.BOTTOMLEFT), zone.y + zone.height - getHeight(Border.BOTTOM),
				zone.width - (getWidth(Corner.BOTTOMRIGHT) + getWidth(Corner.BOTTOMLEFT)), getHeight(Border.BOTTOM));
		((JOGLGraphicContext)g).drawTiledImage(borders[Border.LEFT.ordinal()], zone.x, zone.y + getHeight(Corner.TOPLEFT), getWidth(Border.LEFT), zone.height - (getHeight(Corner.BOTTOMLEFT) + getHeight(Corner.TOPLEFT)));
		((JOGLGraphicContext)g).drawTiledImage(borders[Border.RIGHT.ordinal()], zone.x + zone.width - getWidth(Border.RIGHT), zone.y + getHeight(Corner.TOPRIGHT),
				getWidth(Border.RIGHT), zone.height - (getHeight(Corner.BOTTOMRIGHT) + getHeight(Corner.TOPRIGHT)));
		
		// Corners are drawn last, so they cover the ends of the edges.
		g.drawImage(corners[Corner.TOPLEFT.ordinal()], zone.x, zone.y, null);
		g.drawImage(corners[Corner.BOTTOMLEFT.ordinal()], zone.x, zone.y + zone.height - getHeight(Corner.BOTTOMLEFT), null);
		g.drawImage(corners[Corner.TOPRIGHT.ordinal()], zone.x + zone.width - getWidth(Corner.TOPRIGHT), zone.y, null);
		g.drawImage(corners[Corner.BOTTOMRIGHT.ordinal()], zone.x + zone.width - getWidth(Corner.BOTTOMRIGHT), zone.y + zone.height - getHeight(Corner.BOTTOMLEFT), null);
	}
	
	/**
	 * The scaled size is truncated to int. A 15-pixel image at ratio 1.5 gives 22.
	 */
	private int getHeight(Corner c) {
		return (int)(corners[c.ordinal()] != null ? corners[c.ordinal()].getHeight() * viewRatio : 0);
	}
	
	private int getWidth(Corner c) {
		return (int)(corners[c.ordinal()] != null ? corners[c.ordinal()].getWidth() * viewRatio : 0);
	}
	
	private int getHeight(Border c) {
		return (int)(borders[c.ordinal()] != null ? borders[c.ordinal()].getHeight() * viewRatio : 0);
	}
	
	private int getWidth(Border c) {
		return (int)(borders[c.ordinal()] != null ? borders[c.ordinal()].getWidth() * viewRatio : 0);
	}		
}
