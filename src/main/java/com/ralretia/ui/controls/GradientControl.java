/*
 * Fills its zone with a four-corner colour gradient and declines mouse presses. The corner colours
 * are read once, at construction, from the ui properties under keys built from the control's name.
 */
package com.ralretia.ui.controls;

import com.ralretia.applet.Control;
import com.ralretia.applet.GraphicUtilities;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.event.MouseEvent;

public class GradientControl extends Control {
    private Color topLeft,bottomRight,bottomLeft,topRight;
    
    public GradientControl(View father, String name, UIProperties ui, UIProperties text) {
        super(father,name,ui,text);
        // For a control named "bg", the keys are "bg.top_left", "bg.bottom_right",
        // "bg.bottom_left" and "bg.top_right".
        topLeft = GraphicUtilities.getColor(ui,name + ".top_left");
        bottomRight = GraphicUtilities.getColor(ui,name + ".bottom_right");
        bottomLeft = GraphicUtilities.getColor(ui,name + ".bottom_left");
        topRight = GraphicUtilities.getColor(ui,name + ".top_right");
    }

    public boolean mousePressed(MouseEvent e) {
        return false;
    }
    
    @Override
    public void paint(GraphicContext g) {
        // The corners are passed in the order top-left, bottom-left, top-right, bottom-right,
        // which is not the order in which the fields are declared.
        g.drawRect(fZone.x,fZone.y,fZone.width,fZone.height,topLeft,bottomLeft,topRight,bottomRight);
    }

}
