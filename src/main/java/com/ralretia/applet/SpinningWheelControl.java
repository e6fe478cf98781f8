/*
 * Draws a busy indicator of eighteen 6-pixel white dots spaced 20 degrees apart around its zone's
 * centre. Each paint advances a frame counter by 2, which shifts every dot's alpha along a sine
 * wave so the brightness appears to rotate.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.event.MouseEvent;

public class SpinningWheelControl extends Control
{

    private int fFrame;

    public SpinningWheelControl(View father, String name, UIProperties ui, UIProperties text)
    {
        super(father, name, ui, text);
    }

    @Override
    public synchronized void paint(GraphicContext g)
    {
        if(fVisible)
        {
            fFrame+=2;
            for (int i = 0; i < 360; i+=20)
            {
                float alpha = (float) Math.sin(Math.toRadians(i+fFrame)) / 2f;
                // 3 is the source-over composite rule
                g.setAlphaComposite(3, alpha);
                Color old = g.getColor();
                g.setColor(Color.white);
                // The radius is the zone width on both axes, with sin for x and cos for y; the
                // oval's top-left corner sits at that point.
                g.fillOval(fZone.x + fZone.width / 2 + (int)(Math.sin(Math.toRadians(i)) * fZone.width), fZone.y + fZone.height / 2 + (int)(Math.cos(Math.toRadians(i)) * fZone.width), 6, 6);
                g.setColor(old);
            }
            g.resetComposite();
        }
    }

    @Override
    public String getType()
    {
        return "spinningwheel";
    }

    @Override
    public boolean mousePressed(MouseEvent e)
    {
        return false;
    }

}
