/*
 * Button that shows a text label read from the text properties when it is built. The key comes
 * from name.text in the UI properties if that is set, or else from the control name, and
 * setText(String) replaces the label directly.
 */
package com.ralretia.applet;

import com.ralretia.util.UIProperties;

public class TextButtonControl extends ButtonControl implements TextControl
{
	private String fText;

	public TextButtonControl(View father, String name, UIProperties ui, UIProperties text)
	{
		super(father, name, ui, text);
		if (ui.getProperty(name+".text") != null)
		{
			fText = text.getProperty(ui.getProperty(name+".text"));
		}
		else
		{
			fText = text.getProperty(name);
		}
	}

	public String getText()
	{
		return fText;
	}

	public void setText(String s)
	{
		fText = s;	
	}

	public void setText(String text, UIProperties strings)
	{
	}

	public String getType()
	{
		return "textbutton";
	}
}
