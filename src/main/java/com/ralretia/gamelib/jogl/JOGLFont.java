package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;

/**
 * A font the JOGL graphic context draws: metrics, and per character a gray glyph bitmap.
 */
public interface JOGLFont
{
	Font getUnderlyingFont();

	FontMetrics getFontMetrics();

	int getWidth(char s);

	int getWidth(String s);

	int getHeight();

	/**
	 * The cached glyph of a character, or null for characters of zero width.
	 */
	GrayChar getCharTexture(char cha);

	public static class GrayChar
	{
		public int w;
		public int h;
		public int advance;
		public byte gray[];
		public GlyphCache.GlyphCell fCache;
		public long lastRender;
	};
}
