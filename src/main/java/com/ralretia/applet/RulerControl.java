/*
 * Control that paints one straight line in a configured colour along an edge of its zone and
 * ignores mouse presses; colour and orientation are looked up for its name and the type 'ruler',
 * defaulting to white and horizontal.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.event.MouseEvent;

public class RulerControl extends Control
{
    private Type type;
    private Color color;
    
    enum Type
    {
        vertical, horizontal
    };

    public RulerControl(View father, String name, UIProperties ui, UIProperties text)
    {
        super(father, name, ui, text);
        if(ui.getPropertyOrDefault("color" , name, getType()) != null)
        {
            color = GraphicUtilities.getColor(ui.getPropertyOrDefault("color" , name, getType()));
        }
        else
        {
            color = Color.white;
        }
        if(ui.getPropertyOrDefault("type" , name, getType()) != null)
        {
            // The value must match a constant exactly, 'vertical' or 'horizontal', or valueOf
            // throws IllegalArgumentException.
            type = Type.valueOf(ui.getPropertyOrDefault("type" , name, getType()));
        }
        else
        {
            type = Type.horizontal;
        }
    }

    public String getType()
    {
        return "ruler";
    }

    public boolean mousePressed(MouseEvent e)
    {
        return false;
    }

    public void paint(GraphicContext g)
    {
        Color old = g.getColor();
        g.setColor(color);
        switch(type)
        {
            case vertical:
                // Vertical runs down the left edge and horizontal along the top edge; the previous
                // colour is restored afterwards.
                g.drawLine(fZone.x, fZone.y, fZone.x, fZone.y + fZone.height);
                break;
            case horizontal:
                g.drawLine(fZone.x, fZone.y, fZone.x + fZone.width, fZone.y);
                break;
        }
        g.setColor(old);
    }
}
