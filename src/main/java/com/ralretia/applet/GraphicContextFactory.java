package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;

/**
 * GraphicContextFactory is a factory of GraphicContexts.
 *
 */
public interface GraphicContextFactory
{
	/**
	 * Creates a new GraphicContext
	 * @return a new GraphicContext
	 */
	public GraphicContext createGraphicContext();
}
