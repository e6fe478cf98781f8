package com.ralretia.gamelib.jogl;

import java.util.Hashtable;

/**
 * Holds the glyphs a JOGL font has rendered, by character.
 */
public abstract class AbstractJOGLFont
{
	/**
	 * Glyphs by character; Hashtable synchronizes each single call.
	 */
	protected Hashtable<Character, JOGLFont.GrayChar> fCharHashMap = new Hashtable<Character, JOGLFont.GrayChar>();
}
