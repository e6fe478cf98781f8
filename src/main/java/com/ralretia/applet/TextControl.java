package com.ralretia.applet;

import com.ralretia.util.UIProperties;

/**
 * Implemented by controls that contain a String 
 *
 */
public interface TextControl {
	/** Update control from a text prop key
	 * @param textprop text prop key
	 * @param text UIProperties that contains the text prop key for all languages
	 */
	public void setText(String textprop, UIProperties text);
	/**
	 * Set directly the text 
	 * @param dyntext text to display
	 */
	public void setText(String dyntext);
	/**
	 * Returns null when there is no text; the painting classes then skip drawing the text.
	 */
	public String getText();
}
