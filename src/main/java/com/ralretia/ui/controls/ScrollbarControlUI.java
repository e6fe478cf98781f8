/*
 * Paints a ScrollbarControl from its state: a tiled track, a thumb made of optional start and end
 * caps around a tiled middle, and plus and minus buttons. Each button shows its on or off image
 * according to the control's activated flags. install loads the button and cap images that paint
 * uses, from the same property keys the control reads. paint shifts the graphics to the control's
 * origin for the drawing helpers and shifts back afterwards, which matches the zone-relative
 * rectangles the control keeps after setBounds.
 */
package com.ralretia.ui.controls;

import com.ralretia.applet.Control;
import com.ralretia.applet.ControlUI;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.UIProperties;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScrollbarControlUI implements ControlUI {
	private static final Logger log = LoggerFactory.getLogger(ScrollbarControlUI.class);
    
	private Pixmap fThumbStart;
	private Pixmap fThumbEnd;
	private Pixmap fPlusOn;
	private Pixmap fMinusOn;
	private Pixmap fPlusOff;
	private Pixmap fMinusOff;

	public void install(View v, UIProperties ui, Control c) {
		String type = c.getType();
		String name = c.getName();

		fPlusOff = v.loadImage(ui.getPropertyOrDefault("plusoff", name, type));
		fMinusOff = v.loadImage(ui.getPropertyOrDefault("minusoff", name, type));
		fPlusOn = v.loadImage(ui.getPropertyOrDefault("plus", name, type));
		fMinusOn = v.loadImage(ui.getPropertyOrDefault("minus", name, type));
		fThumbStart = v.loadImage(ui.getPropertyOrDefault("thumbstart", name, type));
		fThumbEnd = v.loadImage(ui.getPropertyOrDefault("thumbend", name, type));

	}

	public Dimension getPreferredSize() {
		return null;
	}

	public void uninstall(Control c) {
	}

	public void paint(GraphicContext g, Control c) {
		Rectangle fZone = c.getBounds();
		// The translation is undone at the end even when the control is hidden, so later drawing
		// is unaffected.
		g.translate(fZone.x, fZone.y);

		if (c.isVisible()) {
			ScrollbarControl scrollbar = (ScrollbarControl) c;
			drawTrack(g, scrollbar);
			drawThumb(g, scrollbar);
			drawPlusMinusButtons(g, scrollbar);
		}

		g.translate(-fZone.x, -fZone.y);
	}

	public boolean shouldBringUp() {
		return false;
	}

	/**
	 * Draws the caps at their own size and tiles the middle image over what is left: a 60 px
	 * vertical thumb with 8 px caps gets 44 px of tiles starting 8 px below its top.
	 */
	protected void drawThumb(GraphicContext g, ScrollbarControl scrollbar) {
		Rectangle thumbRect = scrollbar.getActualThumbSize();
		Pixmap fThumb = scrollbar.getThumb();
		
		if (scrollbar.getOrientation() == ScrollbarControl.VERTICAL) {
			int off=0;
			int len =0;
			if (fThumbStart != null) {
				g.drawImage(fThumbStart, thumbRect.x, thumbRect.y, null);				
				off += fThumbStart.getHeight();
				len += fThumbStart.getHeight();
			}
			if (fThumbEnd != null) {
				g.drawImage(fThumbEnd, thumbRect.x, thumbRect.y + thumbRect.height-len,null);				
				len += fThumbEnd.getHeight();
			}
			g.drawTiledImage(fThumb, thumbRect.x, thumbRect.y + off, fThumb.getWidth(), thumbRect.height-len);
			
			
		} else {
			int off=0;
			int len =0;
			if (fThumbStart != null) {
				g.drawImage(fThumbStart, thumbRect.x, thumbRect.y, null);				
				off += fThumbStart.getWidth();
				len += fThumbStart.getWidth();
			}
			if (fThumbEnd != null) {
				g.drawImage(fThumbEnd, thumbRect.x + thumbRect.width - len, thumbRect.y,null);
				len += fThumbEnd.getWidth();
			}
			g.drawTiledImage(fThumb, thumbRect.x + off, thumbRect.y, thumbRect.width-len, fThumb.getHeight());
			
		}
	}

	protected void drawTrack(GraphicContext g, ScrollbarControl scrollbar) {
		Rectangle trackRect = scrollbar.getTrackRect();
		Pixmap fTrack = scrollbar.getTrack();
		// A vertical track fills its whole rectangle; a horizontal one keeps the track image's own
		// height.
		if (scrollbar.getOrientation() == ScrollbarControl.VERTICAL) {
			g.drawTiledImage(fTrack, trackRect.x, trackRect.y, trackRect.width, trackRect.height);
		} else {
			g.drawTiledImage(fTrack, trackRect.x, trackRect.y, trackRect.width, fTrack.getHeight());
		}
	}

	private void drawPlusMinusButtons(GraphicContext g, ScrollbarControl scrollbar) {
		Rectangle fPlusRect = scrollbar.getPlusRect();
		Rectangle fMinusRect = scrollbar.getMinusRect();

		// A pressed image shows only while the control reports that button as activated, which is
		// from a press on it until release.
		g.drawImage(scrollbar.getPlusActivated() ? fPlusOn : fPlusOff, fPlusRect.x, fPlusRect.y, null);				
		g.drawImage(scrollbar.getMinusActivated() ? fMinusOn : fMinusOff, fMinusRect.x, fMinusRect.y, null);				
	}
}
