/*
 * Paints a visible SolidBackgroundControl that has a colour as a rectangle filling its bounds,
 * then restores the previous colour; it keeps no state, so install and uninstall do nothing.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * <p>
 * Default UI for a solid rectangle control.
 * </p>
 * 
 */
public class SolidRectangleControlUI implements ControlUI
{
    public void install(View v, UIProperties ui, Control c)
    {
    }

    public void paint(GraphicContext g, Control c)
    {
        // Any control other than a SolidBackgroundControl makes this cast throw
        // ClassCastException.
        SolidBackgroundControl s = (SolidBackgroundControl) c;
        if (s.isVisible() && s.getColor() != null)
        {
            Rectangle r = s.getBounds();
            Color old = g.getColor();
            g.setColor(s.getColor());
            g.fillRect(r.x, r.y, r.width, r.height);
            g.setColor(old);
        }
    }

    public boolean shouldBringUp()
    {
        return false;
    }

    public void uninstall(Control c)
    {
    }

    public Dimension getPreferredSize()
    {
        return null;
    }
}
