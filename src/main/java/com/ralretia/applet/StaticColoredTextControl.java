/*
 * Static text control whose text colour can be changed at run time through its text style.
 */
package com.ralretia.applet;

import com.ralretia.util.UIProperties;

import java.awt.Color;

public class StaticColoredTextControl extends StaticTextControl
{

	public StaticColoredTextControl(View father, String name, UIProperties ui, UIProperties text)
	{
		super(father, name, ui, text);
	}

	/**
	 * The colour is set first, then setText flags the text as changed so the next paint wraps it
	 * again.
	 */
	public void setText(Color color, String text)
	{
		fTextStyle.setColor(color);
		setText(text);
	}

	public void setColor(Color color)
	{
		fTextStyle.setColor(color);
	}
}
