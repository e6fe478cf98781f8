package com.ralretia.gamelib.java2d;

import com.ralretia.gamelib.awt.AWTGraphicContext;

import java.awt.Graphics;

/**
 * The graphic context of a Java2D frame: an AWT context over the buffer strategy's graphics.
 */
public class Java2DGraphicContext extends AWTGraphicContext
{
	/**
	 * All drawing is the AWT context's, over the buffer strategy's graphics.
	 */
	public Java2DGraphicContext(Graphics graphics)
	{
		super(graphics);
	}
}
