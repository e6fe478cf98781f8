/*
 * Paints a ChatControl's messages inside its bounds, using colors, fonts and flow direction read
 * from UI properties in install. paint walks ChatContent from newest to oldest and word-wraps each
 * message to the zone width. It skips wrapped lines numbered below chat.getCurrentLine(), then
 * moves the baseline down from the top or up from the bottom, depending on top_down. The newest
 * message is drawn in the last color and every older one in the normal color.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.DOWIterator;
import com.ralretia.util.DOWList;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatControlUI implements com.ralretia.applet.ControlUI 
{
    private static final Logger log = LoggerFactory.getLogger(ChatControlUI.class);
    
    private GraphicContext fChatGraphics;
    private Color fLastColor;
    private Color fColor;
    private Font fBoldFont;
    private Font fFont;

    private boolean          fFlowTopDown;

    @Override
    public void install(View v, UIProperties ui, Control c)
    {
        String name = c.getName();
        
        // When GraphicUtilities.getColor yields null, normal text falls back to white and the
        // newest message to red.
        fColor = GraphicUtilities.getColor(ui.getPropertyOrDefault("color",name,"chat"));
        if (fColor==null) fColor = Color.white;
    	
        fLastColor = GraphicUtilities.getColor(ui.getPropertyOrDefault("lastcolor", name, "chat"));
        if (fLastColor==null) fLastColor = Color.red;
    	
        String fontInProperties = ui.getPropertyOrDefault("font", name, "chat");
        // With a font property, the bold face is derived from it. Without one, the view's medium
        // font and small bold font are used.
        fFont = fontInProperties != null ? GraphicUtilities.getFont(v,fontInProperties)
                                 : v.getMediumFont();

        fBoldFont = fontInProperties != null ? fFont.deriveFont(Font.BOLD)
                                             : v.getSmallBoldFont();
    	
        fFlowTopDown = ui.getBoolean("top_down", name, "chat", false);
    }
    
    public Dimension getPreferredSize()
    {
        return null;
    }
    
    @Override
    public void uninstall(Control c)
    {
        if (fChatGraphics != null) 
        {
            fChatGraphics.dispose();
            fChatGraphics = null;
        }
    }
    
    @Override
    public void paint(GraphicContext g,Control c)
    {
        // Nothing is drawn until the view is running.
        if (!c.getView().isRunning()) return;
        ChatControl chat = (ChatControl)c;
        Rectangle zone = c.getBounds();
        // A child context translated to the zone, so line coordinates are relative to the control.
        // It is disposed at the end of paint.
        GraphicContext fChatGraphics = g.create(zone.x,zone.y,zone.width,zone.height);
    	
        fChatGraphics.setFont(fFont);
        fChatGraphics.setColor(fLastColor);
	
        FontMetrics fm = fChatGraphics.getFontMetrics();
    	
        int line = getFirstLineY(zone, fm);
        int inc = getLineIncrementY(fm);
        int currentTextLine = 0;
        
        ChatContent content = chat.getContent();
        for (String str : content) {
    		
            DOWList lines = GraphicUtilities.wordwrap(str, zone.width, fm);
            DOWIterator e = lines.iterator();
            while (e.hasNext())
            {
                String s = (String)e.next();
                // The count runs across all messages. Example: a current line of 2 skips the first
                // two wrapped lines, counted from the newest message.
                if (currentTextLine>=chat.getCurrentLine())
                {
                    GraphicUtilities.displayString(fChatGraphics,s,1,line,fBoldFont,fFont);
                    line += inc;
                }
                currentTextLine++;
            }
            // After the newest message, every later one is drawn in the normal color instead of
            // the last color.
            fChatGraphics.setColor(fColor);
        }
        fChatGraphics.dispose();
    }

    /**
     * Line height is max ascent plus max descent plus 1, negated for bottom-up flow. Example:
     * ascent 10 and descent 3 give 14, or -14.
     */
    private int getLineIncrementY(FontMetrics fm)
    {
        int linefeed = fm.getMaxDescent() + fm.getMaxAscent() + 1;
        return fFlowTopDown ? linefeed :  -linefeed;
    }

    private int getFirstLineY(Rectangle zone, FontMetrics fm)
    {
        // Bottom-up flow puts the first baseline so descenders end one pixel above the bottom.
        // Example: height 100 and descent 3 give a baseline of 96.
        return fFlowTopDown ? fm.getMaxAscent() + 1 : zone.height - fm.getMaxDescent() - 1;
    }
    
    @Override
    public boolean shouldBringUp() {
        return false;
    }

}
