/*
 * Paints a button from three images per button state: a left cap, a repeated center tile and a
 * right cap. install loads the images for each state and fills gaps from other states. paint picks
 * the image set for the button's real state and lays it out across the bounds.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.jogl.JOGLGraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.Dimension;
import java.awt.Rectangle;

public class TiledButtonControlUI implements ControlUI {
	private Pixmap[] left, right, center;
	public void install(View v, UIProperties ui, Control c) {
		left = new Pixmap[ButtonControl.State.values().length];
		right = new Pixmap[ButtonControl.State.values().length];
		center = new Pixmap[ButtonControl.State.values().length];
		// Load images (for the states)
		for (int i = 0; i < 4; i++) {
			left[ButtonControl.State.values()[i].ordinal()] = v.loadImage(getImageName(ui, "left", ButtonControl.State.values()[i].name().toLowerCase(), c));
			right[ButtonControl.State.values()[i].ordinal()] = v.loadImage(getImageName(ui, "right", ButtonControl.State.values()[i].name().toLowerCase(), c));
			center[ButtonControl.State.values()[i].ordinal()] = v.loadImage(getImageName(ui, "center", ButtonControl.State.values()[i].name().toLowerCase(), c));
		}
		
		Pixmap leftN = null;
		Pixmap rightN = null;
		Pixmap centerN = null;
		
		// Put a default image to avoid missing images
		for (int i = 0; i < 4; i++) {
			if (leftN == null && left[i] != null)
				leftN = left[i];
			if (rightN == null && right[i] != null)
				rightN = right[i];
			if (centerN == null && center[i] != null)
				centerN = center[i];
		}
		
		for (int i = 0; i < 4; i++) {
			left[i] = (left[i] == null) ? leftN : left[i];
			right[i] = (right[i] == null) ? rightN : right[i];
			center[i] = (center[i] == null) ? centerN : center[i];
		}
		
		
		
	}
	public void paint(GraphicContext g, Control c) {
		if(!c.isVisible()) return;

		Rectangle zone = c.getBounds();
		ButtonControl b = (ButtonControl)c;
		ButtonControl.State s = b.getRealState();
		
		Pixmap leftP = left[s.ordinal()];
		Pixmap centerP = center[s.ordinal()];
		Pixmap rightP = right[s.ordinal()];
		
		g.drawImage(leftP, zone.x, zone.y, null);
		((JOGLGraphicContext)g).drawTiledImage(centerP, zone.x + leftP.getWidth(), zone.y, zone.width - leftP.getWidth() - rightP.getWidth(), centerP.getHeight());
		g.drawImage(rightP, zone.x + zone.width - rightP.getWidth(), zone.y, null);
	}
	
	public boolean shouldBringUp() {
		return false;
	}
	
	public void uninstall(Control c) {
	}
	
	private String getImageName(UIProperties ui, String position, String state, Control c) {
		return ui.getPropertyOrDefault(position + "." + state, c.getName(), "tiledbutton");
	}
	
	public Dimension getPreferredSize() {
		return null;
	}
}
