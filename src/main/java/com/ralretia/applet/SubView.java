/*
 * Abstract base for a section of a view that keeps its strings, UI properties and a list of
 * controls; subclasses build the controls in init and handle their actions.
 */
package com.ralretia.applet;

import com.ralretia.util.UIProperties;

import java.awt.event.InputEvent;
import java.util.Vector;

public abstract class SubView
{
	protected UIProperties fStrings;
	protected UIProperties fUI;
	protected Vector fControls = new Vector();

	public abstract void init();

	public abstract void actionPerformed(Object originator, String action, InputEvent e);
	
	public Vector getUI()
	{
		// Returns the live list, not a copy, so callers' changes show up here.
		return fControls;
	}
}
