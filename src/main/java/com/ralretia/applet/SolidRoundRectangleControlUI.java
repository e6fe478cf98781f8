/*
 * Paints a visible SolidBackgroundControl that has a colour as a rounded rectangle filling its
 * bounds, then restores the previous colour; the corner arc sizes are read when the UI is
 * installed.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * <p>
 * Default UI for a solid round rectangle control.
 * </p>
 * 
 */
public class SolidRoundRectangleControlUI implements ControlUI
{
    private int roundW;
    private int roundH;

    public void install(View v, UIProperties ui, Control c)
    {
        // Arc sizes are looked up for the control's name with type 'solidroundbackground',
        // defaulting to 16; both stay 0 until install runs.
        roundW = ui.getInt("roundW", c.getName(), "solidroundbackground", 16);
        roundH = ui.getInt("roundH", c.getName(), "solidroundbackground", 16);
    }

    public void paint(GraphicContext g, Control c)
    {
        // This cast throws ClassCastException for any other control type.
        SolidBackgroundControl s = (SolidBackgroundControl) c;
        if (s.isVisible() && s.getColor() != null)
        {
            Rectangle r = s.getBounds();
            Color old = g.getColor();
            g.setColor(s.getColor());
            g.fillRoundRect(r.x, r.y, r.width, r.height, roundW, roundH);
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
