/*
 * Indexed sub-objects that can be hit-tested, selected and fired; SelectionMouseAction treats -1
 * from hit as no sub-object.
 */
package com.ralretia.applet;

import java.awt.Point;

/**
 * Generic interface for selecting/hitting objects.
 */
public interface Selectable
{

    public int hit(Point p);

    public void select(int subObject);
    
    public void deselect(int subObject);

    public boolean canSelect(int subObject);

    public void fire(int subObject);

    public boolean isSelected(int subObject);
}
