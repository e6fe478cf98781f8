package com.ralretia.gamelib.jogl;

import com.jogamp.opengl.util.packrect.Rect;
import com.jogamp.opengl.util.texture.TextureData;

/**
 * A font whose glyphs can be packed into a shared glyph texture (PackRectGlyphCache).
 */
public interface JOGLPackRectFont
{
	/**
	 * The room a character needs, with a GrayChar as user data; null for zero-width characters.
	 */
	Rect getPackRectBounds(char c);

	/**
	 * Renders the character into its rect of the (gray, heap-backed) texture data.
	 */
	JOGLFont.GrayChar renderTo(TextureData data, char c, Rect r);
}
