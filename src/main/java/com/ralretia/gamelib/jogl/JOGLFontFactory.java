package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.Font;

/**
 * Makes the JOGL font that draws a gamelib Font.
 */
public interface JOGLFontFactory
{
	/**
	 * Builds the GL-side font that draws the given gamelib font.
	 */
	JOGLFont create(Font underlyingFont);
}
