package com.ralretia.gamelib.jogl;

import javax.media.opengl.GL;

/**
 * Work the render loop runs once, when the GL is first initialised.
 */
public interface RenderLoopInitializer
{
	/**
	 * Receives the same capabilities that the tickers and realizers are later given.
	 */
	void run(GL gl, JOGLTextureCapabilities caps);
}
