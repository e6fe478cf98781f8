/*
 * A state button that also carries a text. The text is resolved once in the constructor from the
 * text properties and can be replaced later through setText(String).
 */
package com.ralretia.applet;

import com.ralretia.util.UIProperties;

public class TextStateButtonControl extends StateButtonControl implements
		TextControl {
	private String fText;
	
	/*
	** Basic initialization is made by the StateButtonControl constructor,
	** then the text is initialized.
	*/
	public TextStateButtonControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);

		// "<name>.text" names the text key to look up; without it the control name itself is the
		// key. A missing entry leaves fText null, and the text painters then draw no text.
		if (ui.getProperty(name + ".text") != null) { 
			fText = text.getProperty(ui.getProperty(name + ".text"));
		} else {
			fText = text.getProperty(name);
		}
	}

	public String getType() {
		return "textstatebutton";
	}
 
	public String getText() {
		return fText;
	}

	public void setText(String textprop, UIProperties text) {
	}
	
	public void setText(String dyntext) {
		fText = dyntext;
	}
}
