/*
 * Measures text in a gamelib Font for layout. A toolkit installs one factory through setFactory,
 * which makes metrics either from the toolkit's own metrics object or for a given font.
 */
package com.ralretia.gamelib;

/**
 * Metrics of a gamelib Font; instances are made by the factory set with setFactory.
 */
public abstract class FontMetrics
{
	/**
	 * Makes metrics either by wrapping a toolkit metrics object or by measuring a gamelib Font.
	 */
	public interface Factory
	{
		FontMetrics createInstance(Object platformFontMetrics);
		FontMetrics createInstanceForFont(Font font);
	}

	private static Factory fFactory;

	/**
	 * Replaces the factory shared by all metrics.
	 */
	public static void setFactory(Factory factory)
	{
		fFactory = factory;
	}

	public abstract Object getPlatformObject();
	public abstract int charWidth(char ch);
	public abstract int charWidth(int ch);
	public abstract int stringWidth(String text);
	public abstract int getLeading();
	public abstract int getAscent();
	public abstract int getDescent();
	public abstract int getMaxAscent();
	public abstract int getMaxDescent();
	public abstract int getHeight();
	public abstract Font getFont();
	public abstract int stringHeight(String text);
}
