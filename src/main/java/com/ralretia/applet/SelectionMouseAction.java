/*
 * Drives a Selectable through one press, drag and release: begin selects the pressed sub-object,
 * drag makes the selection follow the pointer, end clears it on a release off every sub-object,
 * and done fires the last hit index, which is -1 after such a release.
 */
package com.ralretia.applet;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Generic mouse action to interact with selections through
 * the Selectable interface.
 */
public class SelectionMouseAction implements View.MouseAction
{
    private int hit = -1;
    private Selectable object;

    public SelectionMouseAction(Selectable s)
    {
        object = s;
    }

    public boolean begin(MouseEvent e, Point p)
    {
        hit = object.hit(p);
        if (hit != -1)
        {
            // canSelect gates only this first selection; drag selects without asking it.
            if(object.canSelect(hit)) object.select(hit);
            return true;
        }
        return false;
    }

    public boolean drag(MouseEvent e, Point first, Point old, Point cur)
    {
        // Tracking needs the first point to hit a sub-object; otherwise drag returns false and
        // changes nothing.
        if (object.hit(first) != -1)
        {
            if ((hit = object.hit(cur)) == -1)
            {
                object.select(-1);
            }
            else
            {
                object.select(hit);
            }
            return true;
        }
        return false;
    }

    public boolean end(MouseEvent e, Point p)
    {
        if (object.hit(p) == -1)
        {
            hit = -1;
            object.select(-1);
            return true;
        }
        return true;
    }

    public void done(MouseEvent e)
    {
        object.fire(hit);
    }

    public void display(GraphicDevice g, MouseEvent e, Point first, Point old, Point cur, int display)
    {
    }
}
