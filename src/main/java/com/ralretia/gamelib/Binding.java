package com.ralretia.gamelib;

import com.ralretia.util.ProgressInputStream;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Platform-specific binding: creates the game frame and loads, converts
 * and creates pixmaps.
 */
public interface Binding {
	/**
	 * Creates the platform window, either fullscreen or windowed at the given size.
	 */
	GameFrame createGameFrame(boolean fullscreen, int width, int height);
	
	Pixmap loadImage(File f) throws IOException;
	Pixmap loadImage(InputStream r) throws IOException;
	Pixmap loadImage(URL url) throws IOException;
	/** Convert a 3rd party image type to a Pixmap. */
	Pixmap convert(String name, Object i);
	Pixmap convert(String name, Object i, boolean hasAlpha);
	
	void realize(Pixmap p);
	WriteablePixmap createPixmap(int width, int height, boolean hasAlpha);
	
	Pixmap shadow(BufferedImage texture, int size, float intensity);
	
	/**
	 * totalSize is the expected byte total used for progress reporting during loads.
	 */
	void setConvertCallback(ProgressInputStream.ProgressCallback c, int totalSize);
	
	int getScreenWidth();
	
	/** Wraps a platform image for double buffering. */
	Pixmap createPixmap(Object img);
	GraphicContext createGraphicContext(Graphics graphics);
	
}
