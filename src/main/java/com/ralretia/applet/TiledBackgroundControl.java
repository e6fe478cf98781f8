/*
 * A control that fills its zone by repeating a single tile image loaded from "<name>.tile", and
 * returns false from mousePressed.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.jogl.JOGLGraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.event.MouseEvent;

public class TiledBackgroundControl extends Control {
	private Pixmap fTile;
	
	public TiledBackgroundControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		
		fTile	= father.loadImage(ui.getProperty(name+".tile"));
	}
	
	public String getType() {
		return "tiled";
	}

	public boolean mousePressed(MouseEvent e) {
		return false;
	}

	/**
	 * Needs a JOGLGraphicContext; any other context fails the cast with a ClassCastException.
	 */
	public void paint(GraphicContext g) {
		((JOGLGraphicContext)g).drawTiledImage(fTile, fZone.x, fZone.y, fZone.width, fZone.height);
	}
}
