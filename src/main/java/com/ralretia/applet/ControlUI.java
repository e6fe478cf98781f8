package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.Dimension;

/**
 * Interface allowing to separate Control interaction from Control representation
 * A ControlUI implemmentation will have to be responsible for handling Control
 * internal interaction such as mouse or keyborad events or Control animations
 * when a Control will be responsible for handling drag'n drop.
 */

public interface ControlUI {

    /**
     * Install the ControlUI inside View and initialize it given the provided string.
     * @param view the view hosting the control
     * @param ui the control properties
     * @param control the control to which the ControlUI must be bound
     */

    void install(View view, UIProperties ui, Control control);

    /**
     * The size the UI would like. Control uses it only when no preferred size is configured.
     */
    public Dimension getPreferredSize();

    /** Uninstall the ControlUI. */
    public void uninstall(Control control);

    /** Paint Control with respect to the context. */
    public void paint(GraphicContext g, Control control);

    /** If control not visible this returns true to bring board control up. */
    public boolean shouldBringUp();
}
