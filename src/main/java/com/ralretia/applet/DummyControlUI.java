/*
 * A ControlUI that does nothing: every hook is empty, it never asks to be brought up and it
 * reports no preferred size.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.Dimension;

public class DummyControlUI implements ControlUI
{
	/**
	 * Holds no state, so one shared instance serves every caller of createControlUI.
	 */
	private static final DummyControlUI dummy = new DummyControlUI();
	
	public static ControlUI createControlUI()
	{
		return dummy;
	}
	
	public void install(View v, UIProperties ui, Control c)
	{
	}

	public void paint(GraphicContext g, Control c)
	{
	}

	public void uninstall(Control c)
	{
	}
	
	public boolean shouldBringUp()
	{
		return false;
	}
	
	/**
	 * Returns the preferred size or null
	 * 
	 * @return the preferred size or null
	 */
	public Dimension getPreferredSize()
	{
		return null;
	}

}
