package com.ralretia.applet;

import java.awt.Point;
import java.awt.event.MouseEvent;

/* DraggedObjectTracker Interface */

public interface DADTrackAction {
    /**
     * The dragged object position has changed, redraw it accordingly.
     * @param g the view image
     * @param m the current mouse event
     * @param o the original coordinates
     * @param p the dragged object's current coordinates
     * @param d the mouse offset inside the dragged object
     * @param previous precedent coordinates
     * @param b true if the origin of the drag was a move
     */

    public abstract void display(GraphicDevice g, MouseEvent m, Point o,
                                 Point p, Point d, int previous, boolean b);

    /**
     * The dragged object position has changed.
     * @param m the current mouse event
     * @param o the original coordinates
     * @param p the dragged object's current coordinates
     * @param d the mouse offset inside the dragged object
     */

    public abstract void drag(MouseEvent m, Point o, Point p, Point d);

    /**
     * The dragged object has been released, free the tracker object
     * and its resources.
     */

    public abstract void release();
}
