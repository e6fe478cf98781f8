/*
 * Paints a button as a filled rectangle with one line of text. Its colours, style, size, alignment
 * and font are read once by install from the control's properties, with "textbutton" as the
 * fallback type. install must run before paint, which reads the fields install sets. paint chooses
 * the text colour from the button's enabled, roll-over and state flags, draws the text through
 * GraphicUtilities.drawCellText, and restores the context's font and colour before returning.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

public class TextButtonControlUI implements ControlUI {
	private Color fBackcolor;
	private Color fTextcolor;
	/**
	 * Stays 0 unless "size" is set; a "font" without "size" then takes the view's standard font size.
	 */
	private int fSize;
	private Font fFont;
	
	/**
	 * Alignment passed to drawCellText: 0 left, 1 center, 2 right. install sets 1 when "align" is
	 * absent, and an unrecognised value keeps the value already held.
	 */
	protected int fCentered = -1;
	protected int fStyle = Font.PLAIN;

	/** Contains the AWT Style for the base style names. */
	private static final int fBaseStyleAWT[] =
	{
	    Font.PLAIN,
	    Font.BOLD,
	    Font.ITALIC
	};

	/** Base styles names . */
	private static final String[] fBaseStyle =
	{
	    "plain", "bold", "italic"
	};

	public void install(View v, UIProperties ui, Control c) {
		if(ui.getPropertyOrDefault("backcolor", c.getName(), "textbutton")	!= null) {
			fBackcolor = GraphicUtilities.getColor(ui.getPropertyOrDefault("backcolor", c.getName(), "textbutton"));
		} else {
			fBackcolor = Color.darkGray;
		}
		
		if(ui.getPropertyOrDefault("textcolor", c.getName(), "textbutton")	!= null) {
			fTextcolor = GraphicUtilities.getColor(ui.getPropertyOrDefault("textcolor", c.getName(), "textbutton"));
		} else {
			fTextcolor = Color.white;
		}
		
		
		// Only one exact style name is matched, ignoring case; a combined or unknown value leaves
		// fStyle as it was, PLAIN by default.
		if (ui.getPropertyOrDefault("style", c.getName(), "textbutton") != null) {
			String str = ui.getPropertyOrDefault("style", c.getName(), "textbutton");
			for (int i = 0; i < fBaseStyle.length; i++) {
				if (fBaseStyle[i].equalsIgnoreCase(str)) {
					fStyle = fBaseStyleAWT[i];
					break;
				}
			}
		}
		if(ui.getPropertyOrDefault("size", c.getName(), "textbutton")  != null) {
			// A non-numeric value makes Integer.parseInt throw NumberFormatException, which stops
			// install here.
			fSize = Integer.parseInt(ui.getPropertyOrDefault("size", c.getName(), "textbutton"));
		}
		
		if(ui.getPropertyOrDefault("align", c.getName(), "textbutton") != null) {
            String ori = ui.getPropertyOrDefault("align", c.getName(),"textbutton");
            if(ori.equalsIgnoreCase("LEFT"))
            	fCentered = 0;
            else if(ori.equalsIgnoreCase("RIGHT"))
            	fCentered = 2;
            else if(ori.equalsIgnoreCase("CENTER"))
            	fCentered = 1;
        } else {
        	fCentered = 1;
        }
		
		if(ui.getPropertyOrDefault("font", c.getName(), "textbutton") != null) {
			// fStyle and fSize must be resolved above before the font is built. Example: "font"
			// set, no "size" and a standard font of size 14 give a new font of size 14 in fStyle;
			// with no standard font the size stays 0.
			int size = fSize;
			if(size == 0 && v.getStandardFont() != null) {
				size = v.getStandardFont().getSize();
			}
			fFont = new Font(ui.getPropertyOrDefault("font", c.getName(),"textbutton"),fStyle,size);
		} else {
			// Without a "font" key the view's standard font is used as it is, so "style" and
			// "size" are not applied to it here.
			fFont = v.getStandardFont();
		}
	}

	public void paint(GraphicContext g, Control c) {
		if(!c.isVisible()) return;
		
		Rectangle zone = c.getBounds();
		TextButtonControl b = (TextButtonControl)c;
	    
		// Saved so they can be put back at the end, leaving the caller's context unchanged.
		Color oldColor = g.getColor();
		Font oldfont = g.getFont();

  
		if(fFont != null)
		{
			g.setFont(fFont);
		}
		else if(fSize != -1)
		{
			g.setFont(oldfont.deriveFont((float) fSize));
		}
		else if(fStyle != Font.PLAIN)
		{
			g.setFont(oldfont.deriveFont(fStyle));
		}
		else if((fStyle != Font.PLAIN) && (fSize != -1))
		{
			g.setFont(oldfont.deriveFont(fStyle, fSize));
			
		}
		
		g.setColor(fBackcolor);		

		// Inset by one pixel from the top-left corner of the bounds.
		g.fillRect(zone.x + 1, zone.y + 1, zone.width - 1 , zone.height - 1);
            
	    if(b.isEnabled())
	    {
	    	if(b.isRollOvered())
	        	g.setColor(Color.blue);
	    	else
	    		g.setColor(fTextcolor); 
	        // The true state overrides the roll-over and text colour with red and adds a red
	        // outline inset by two pixels.
	        if(b.getState())
	        {
	           g.setColor(Color.red);
	           g.drawRect(zone.x + 2, zone.y + 2 , zone.width - 2 , zone.height - 2);
	        }
	    }
	    else
	    {
	    	g.setColor(Color.gray);
	    }

	    String text = b.getText();
	        
	    if(text != null)
	    {
	       GraphicUtilities.drawCellText(g, zone, text,null,fCentered);
	    }

	    g.setFont(oldfont);
	    g.setColor(oldColor);
	}

	public boolean shouldBringUp() {
		return false;
	}

	public void uninstall(Control c) {
	}

	public Dimension getPreferredSize() {
		return null;
	}
}
