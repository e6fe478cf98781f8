/*
 * Draws a ring of white dots whose opacity ripples around the ring as a phase counter advances on
 * each paint, and it declines mouse presses.
 */
package com.ralretia.ui.controls;

import com.ralretia.applet.Control;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.event.MouseEvent;

public class BufferingAnimationControl extends Control {
    private int fFrame;
    
    public BufferingAnimationControl(View father,String name,UIProperties ui, UIProperties text) {
        super(father,name,ui,text);
    }

    @Override
    public synchronized void paint(GraphicContext g) {
        if (fVisible) {
            // Each paint moves the phase by 2 degrees, so the ripple pattern comes back to where
            // it started after 180 paints.
            fFrame += 2;
            for (int i=0; i<360; i+=20) {
                // Each dot's alpha is half the sine of its angle plus the phase. For i=0 and
                // fFrame=90 this gives 0.5.
                float alpha = (float)Math.sin(Math.toRadians(i+fFrame)) / 2;
                g.setAlphaComposite(AlphaComposite.SRC_OVER,alpha);
                Color old = g.getColor();
                g.setColor(Color.white);
                // Both offsets are scaled by fZone.width, so the ring's radius equals the zone
                // width around the zone centre. Each of the 18 dots is a 16x16 oval with its
                // top-left corner on the ring.
                g.fillOval(fZone.x + fZone.width/2 + (int)(Math.sin(Math.toRadians(i)) * fZone.width) ,fZone.y + fZone.height/2 + (int)(Math.cos(Math.toRadians(i)) * fZone.width),16,16);
                g.setColor(old);
            }
            // The composite is reset so that later painting is not faded by the last dot's alpha.
            g.resetComposite();
        }
    }

    public String getType() {
        return "AnimationControl";
    }

    @Override
    public boolean mousePressed(MouseEvent e) {
        return false;
    }

}
