/*
 * Wraps a toolkit font of type T behind one API, so the engine can size, style and derive fonts
 * without knowing the toolkit. One factory is shared by all fonts: setFactory must install it
 * before createInstance is used.
 */
package com.ralretia.gamelib;

import java.awt.FontFormatException;
import java.io.IOException;

/**
 * A font of the platform, wrapped; instances are made by the factory set with setFactory.
 */
public abstract class Font<T>
{
	/**
	 * Builds fonts for the toolkit, either by name, style and size or by loading a font resource.
	 */
	public interface Factory
	{
		Font<?> createInstance(String name, int style, float size);
		Font<?> load(String name) throws FontFormatException, IOException;
		Font<?> load(String name, int style, float size) throws Exception;
	}

	/**
	 * Shared by every font; it stays null until setFactory runs.
	 */
	private static Factory fFactory;

	protected T platformFont;

	protected Font(T platformFont)
	{
		this.platformFont = platformFont;
	}

	public static void setFactory(Factory factory)
	{
		fFactory = factory;
	}

	/**
	 * Hands the request to the installed factory, so it throws NullPointerException if setFactory
	 * was never called.
	 */
	public static Font<?> createInstance(String name, int style, float size)
	{
		return fFactory.createInstance(name, style, size);
	}

	/**
	 * Gives back the wrapped toolkit font untyped, for code that draws with the toolkit directly.
	 */
	public Object getPlatformObject()
	{
		return platformFont;
	}

	public abstract String getName();
	public abstract int getStyle();
	public abstract int getSize();
	public abstract String getFontName();
	public abstract Font<?> deriveFont(float size);
	public abstract Font<?> deriveFont(int style, float size);
	public abstract Font<?> deriveFont(int style);
}
