/*
 * Draws a text control's string inside a zone offset from the control's bounds, with an optional
 * background fill. Font, colour, alignment and shadow are delegated to a TextStyle configured by
 * install. The text colour can be replaced between paints through setTextcolor, which forwards it
 * to the style; the tiled text button uses this to set a colour per state.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextControlUI implements ControlUI {
	private static final Logger log = LoggerFactory.getLogger(TextControlUI.class);
	
	/**
	 * Defaults before install: size 12, unaligned (word wrapped), plain.
	 */
	protected TextStyle fTextStyle = new TextStyle(12,-1,Font.PLAIN);
	private Color fTextcolor;
	private Color fBackColor;
	private Rectangle fTextZone;

	public void install(View v, UIProperties ui, Control c) {
		fTextStyle.init(v, ui, c.getName(), c.getType());
		fTextcolor = GraphicUtilities.getColor(ui.getPropertyOrDefault("color",c.getName(), c.getType()));

		if(fTextcolor == null) {
			fTextcolor = Color.white;
		}
		
		// Null when "backcolor" is absent, in which case paint fills nothing.
		fBackColor = GraphicUtilities.getColor(ui.getPropertyOrDefault("backcolor",c.getName(), c.getType()));
		
		// Init text zone
		fTextZone = GraphicUtilities.getRectangle(ui.getPropertyOrDefault("rect", c.getName(), c.getType()));
		if(fTextZone == null) {
			fTextZone = new Rectangle();
		}
	}
	
	public void uninstall(Control c) {
	}

	public void paint(GraphicContext g, Control c) {
		if(!c.isVisible()) return;
		
		TextControl t = (TextControl)c;
		
		String text = t.getText();
		if (text == null) {
			return;
		}
		
		Rectangle zone = c.getBounds();
		Rectangle drawZone = new Rectangle(zone);
		// "rect" gives an offset and an optional size. For example, bounds (10,20,100,30) with
		// rect 5,5,0,0 draw in (15,25,100,30), while rect 5,5,60,12 draws in (15,25,60,12).
		drawZone.translate(fTextZone.x, fTextZone.y);
		
		if( (fTextZone.width > 0) && (fTextZone.height > 0)) {
			drawZone.width = fTextZone.width;
			drawZone.height = fTextZone.height;
		}
		 
	    Color oldColor = g.getColor();
	    
	    if(fBackColor != null) {
	    	g.setColor(fBackColor);
	    	g.fillRect(drawZone.x, drawZone.y, drawZone.width, drawZone.height);
	    }
	    
	    // preparePaint must come first so that getFontMetrics below measures the style's font when
	    // wrapping.
	    fTextStyle.preparePaint(g, drawZone);
	    // Unaligned text (-1) is word wrapped to the zone; aligned text is drawn as one line.
	    fTextStyle.paint(g, fTextStyle.getCentered() == -1
	    		? GraphicUtilities.wordwrap(text, drawZone.width, g.getFontMetrics(), false) : null, text, drawZone);
	    
	    g.setColor(oldColor);
	}
		
	public boolean shouldBringUp() {
		return false;
	}
	
	public void setTextZone(Rectangle textZone) {
		fTextZone = textZone;
	}
	 
	public Rectangle getTextZone() {
		return fTextZone;
	}
	
	public void setTextcolor(Color textcolor) {
		if (textcolor == null) {
			// A null colour is logged but still stored; the style then leaves the context's colour
			// as it is while painting.
			log.error("Text color should never be null");
		}
		fTextcolor = textcolor;
		fTextStyle.setColor(fTextcolor);
	}

	public Color getTextcolor() {
		return fTextcolor;
	}
	public Dimension getPreferredSize() {
		return null;
	}

}
