/*
 * Extends the pixmap button painter with a text label whose colour follows the button's current
 * state. install loads the pixmap part through the parent, then reads one text colour per button
 * state, the text zone and the text style. paint draws the pixmap first and the text over it.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.DOWList;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

public class TextPixmapButtonControlUI extends PixmapButtonUI {
	protected TextStyle fTextStyle = new TextStyle(12, -1, Font.PLAIN);
	private Color[] fTextcolor;
	private Rectangle fTextZone;
	
	public void install(View v, UIProperties ui, Control c) {
		super.install(v, ui, c);
		
		fTextcolor = new Color[ButtonControl.State.values().length];
		for (int i = 0; i < ButtonControl.State.values().length; i++) {
			// The key is "color." plus the lower-case state name; a state without one falls back
			// to white.
			fTextcolor[ButtonControl.State.values()[i].ordinal()] = 
					GraphicUtilities.getColor(ui.getPropertyOrDefault("color." + ButtonControl.State.values()[i].name().toLowerCase(), c.getName(), c.getType()));

			if (fTextcolor[ButtonControl.State.values()[i].ordinal()] == null) {
				fTextcolor[ButtonControl.State.values()[i].ordinal()] = Color.white;
			}
		}
		
		// Init text zone
		fTextZone = GraphicUtilities.getRectangle(ui.getPropertyOrDefault("rect", c.getName(), c.getType()));
		if(fTextZone == null) {
			fTextZone = new Rectangle();
		}

		// The colour that init reads from "color" is replaced at each paint by the per-state
		// colour.
		fTextStyle.init(v, ui, c.getName(), c.getType());
	}
	
	public void paint(GraphicContext g, Control c) {
		if(!c.isVisible()) return;
		
		super.paint(g, c);
		
		ButtonControl b = (ButtonControl)c;
		fTextStyle.setColor(fTextcolor[b.getRealState().ordinal()]);
		
		Rectangle zone = c.getBounds();
		Rectangle drawZone = new Rectangle(zone);
		drawZone.translate(fTextZone.x, fTextZone.y);
		
		if( (fTextZone.width > 0) && (fTextZone.height > 0)) {
			drawZone.width = fTextZone.width;
			drawZone.height = fTextZone.height;
		}
		  
		TextControl t = (TextControl)c;

		
		String text = t.getText();
		if( (c.isVisible()) && (text != null) ) {
			fTextStyle.preparePaint(g, drawZone);
			
			DOWList lines;
			if(fTextStyle.getCentered() == -1) {
				// Wrapping uses the width of the control's bounds, not the width of the text zone.
				lines = GraphicUtilities.wordwrap(text, zone.width, g.getFontMetrics(), false);
			} else {
				// Aligned text is passed as a single line; the style's aligned path draws the
				// whole string from the text argument.
				lines = new DOWList();
				lines.add(text);
			}
						
			fTextStyle.paint(g, lines, text, drawZone);
		}
	}
}
