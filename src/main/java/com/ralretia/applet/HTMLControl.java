package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.DOWList;
import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.io.IOException;

/**
 * HTMLControl is a control drawing HTML text
 *
 */
public class HTMLControl extends StaticTextControl 
{
    protected DOWList 	fHTMLText;
    protected DOWList 	fPreparedHTMLText;
    protected Dimension fDim;

    /**
     * Create an HTMLControl with given name and properties
     * @param father the owning view
     * @param name the control name
     * @param ui the set of UI properties used for that control
     * @param text complete property set (for accessing text)
     */
    public HTMLControl(View father, String name, UIProperties ui, UIProperties text) 
    {
	super(father, name, ui, text);

	try 
	{
	    if (fText != null)
		fHTMLText = HTMLText.parse(fText);
	}
	catch (IOException ioe) 
	{
	    Log.logDebug("Malformed HTML: "+ioe);
	}    

	fPreparedHTMLText = null;
	// Layout size starts as the control zone; setBounds replaces it later.
	fDim = new Dimension(fZone.width, fZone.height);
    }


    /**
     * Modifies the text in the control
     * @param textprop the property defining the text to draw
     * @param text complete property set (for accessing text)
     */
    public void setText(String textprop, UIProperties text) 
    {
    	fText = text.getProperty(textprop);
	
	try 
	{
	    if (fText != null)
		fHTMLText = HTMLText.parse(fText);
	}
	catch (IOException ioe) 
	{
	    Log.logDebug("Malformed HTML: "+ioe);
	}    

    	// Forces the next paint to prepare the text again.
    	fTextChanged = true;
    }


    /**
     * Modifies the text in the control
     * @param dyntext the HTML text to draw
     */
    public void setText(String dyntext) 
    {
    	fText = dyntext;
	
	try 
	{
	    if (fText != null)
		fHTMLText = HTMLText.parse(fText);
	}
	catch (IOException ioe) 
	{
	    Log.logDebug("Malformed HTML: "+ioe);
	}    

    	fTextChanged = true;
    }

    
    /**
     * Return the type of that control, or htmltext if not present
     * @return the type of that control, or htmltext if not present
     */
    public String getType()
    {
    	return isTypeSet() ? super.getType() : "htmltext";
    }
    
    /**
     * Paints htmltext on screen
     * @param g the graphic context on which to draw
     */
    public void paint(GraphicContext g) 
    {
        if(fVisible && (fText != null)) 
        {
        	installAlpha(g);
        	setClip(g);
		try 
		{
	            Color oldColor = g.getColor();
	
    	        if (fTextStyle.getColor() != null)
    	            g.setColor(fTextStyle.getColor());
    	
    	        
    	        Font oldfont = g.getFont();
    	        if (fTextStyle.getFont() != null)
    	        {
    	            g.setFont(fTextStyle.getFont());
    	        }
    	        else if (fTextStyle.getStyle() != 0 && fTextStyle.getSize() != -1)
    	        {
           	        g.setFont(oldfont.deriveFont((int)fTextStyle.getStyle(), fTextStyle.getSize()));
    	        }
    	        else if (fTextStyle.getSize() != -1)
    	        {
    	            g.setFont(oldfont.deriveFont((float)fTextStyle.getSize()));
    	        }
    	        else if (fTextStyle.getStyle() != 0)
    	        {
           	        g.setFont(oldfont.deriveFont((int)fTextStyle.getStyle()));
    	        }
    	            
    	        // Preparation needs the graphic context's font metrics, so it happens lazily at
    	        // paint time rather than in setText.
    	        if (fPreparedHTMLText == null || fTextChanged)
    	        {
    	        	fPreparedHTMLText = HTMLText.prepare(fHTMLText,
    	        			g,
    	        			fDim);
    	        	
    	        	// Re-preparing may change the needed size, so the whole view is laid out
    	        	// again; a size that layout changes leaves the text to prepare again.
    	        	Dimension prepared = fDim;
    	        	updateSize(g);
    	        	fTextChanged = !fDim.equals(prepared);
    	        }
    	
    	        drawBackground(g, fDim);
    	
    	        if (fPreparedHTMLText != null) 
    	        {
    		    // HTMLText draws in control-local coordinates
    			g.translate(fZone.x, fZone.y);
    			HTMLText.display(fPreparedHTMLText, g, fDim);
    			g.translate(-fZone.x, -fZone.y);
    	        }
    	        
    	        // Restore only what was changed, using the same conditions as when it was set.
    	        if (fTextStyle.getFont() != null || fTextStyle.getStyle() != 0 || fTextStyle.getSize() != -1)
    	            g.setFont(oldfont);
    	
    	        if (fTextStyle.getColor() != null)
    	            g.setColor(oldColor);
		}
		finally
		{
			resetClip(g);
			uninstallAlpha(g);
		}
        }

	    // Debug drawing runs even when the control is hidden or has no text.
	    drawDebug(g);
    }


	public void updateSize(GraphicContext g)
	{
		fView.layout();
	}

	/**
     * Method called to overload the control's background as necessary
     * @param g graphic context
     * @param dim dimension
     */
    protected void drawBackground(GraphicContext g, Dimension dim)
    {
    }

    /**
     * Mouse clicked to deal with intercontrols links
     * @param e the event
     * @return <code>true</code> if the event has been handled
     */
    public boolean mousePressed(MouseEvent e)
    {
	try 
	{
            // Events arrive in view coordinates; HTMLText expects control-local ones, and the
            // finally block restores the event for other listeners.
            e.translatePoint(-fZone.x, -fZone.y);
        
	    return HTMLText.mouseClicked(fPreparedHTMLText, e);
	} 
	finally 
	{
            e.translatePoint(fZone.x, fZone.y);
	}
    }

    public void mouseMoved(MouseEvent e)
    {
	try
	{
	    e.translatePoint(-fZone.x, -fZone.y);
	    // Falls back to the base behaviour only when no HTML element handled the move.
	    if (!HTMLText.mouseMoved(fPreparedHTMLText, e, null))
	    {
	    	super.mouseMoved(e);
	    }
	    
	}
	finally 
	{
        e.translatePoint(fZone.x, fZone.y);
	}
    }

    public void mouseExit(MouseEvent e)
    {
	try
	{
	    e.translatePoint(-fZone.x, -fZone.y);
	    // Sends the exit position so hover state inside the HTML is cleared.
	    HTMLText.mouseMoved(fPreparedHTMLText, e, null);
	    super.mouseExit(e);
	}
	finally 
	{
        e.translatePoint(fZone.x, fZone.y);
	}
    }

    public void setBounds(int x, int y, int w, int h)
    {
		super.setBounds(x, y, w, h);
	    // A new size invalidates the prepared layout, which is rebuilt on the next paint.
	    fDim = new Dimension(w, h);
        fTextChanged = true;
    }
}
