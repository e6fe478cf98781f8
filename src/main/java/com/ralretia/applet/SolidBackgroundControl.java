/*
 * Control holding a fill colour and an optional alpha, read from UI properties, for a ControlUI to
 * paint; it ignores mouse presses.
 */
package com.ralretia.applet;

import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.event.MouseEvent;

public class SolidBackgroundControl extends Control
{

    protected Color fColor;

    public SolidBackgroundControl(View father, String name, UIProperties ui, UIProperties text)
    {
        super(father, name, ui, text);
        String color = ui.getPropertyOrDefault("color" , name, getType());
        fColor = GraphicUtilities.getColor(color);
        if(ui.getPropertyOrDefault("alpha" , name, getType()) != null)
        {
            // A non-numeric alpha value makes parseFloat throw NumberFormatException.
            fAlpha = Float.parseFloat(ui.getPropertyOrDefault("alpha" , name, getType()));
        }
    }

    @Override
    public String getType()
    {
        // The constructor's property lookups use this type, which is 'solid' unless isTypeSet
        // reports a type.
        return isTypeSet() ? super.getType() : "solid";
    }

    public Color getColor()
    {
        return fColor;
    }

    @Override
    public boolean mousePressed(MouseEvent e)
    {
        return false;
    }

}
