/*
 * State button that reports its type as tab, so its settings are read under that type.
 */
package com.ralretia.applet;

import com.ralretia.util.UIProperties;

public class TabControl extends TextStateButtonControl
{
	public TabControl(View father, String name, UIProperties ui, UIProperties text)
	{
		super(father, name, ui, text);
	}

	public String getType()
	{
		return "tab";
	}
}
