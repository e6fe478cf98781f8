package com.ralretia.gamelib.jogl;

import javax.media.opengl.GL;

/**
 * Work the render loop runs every frame, on the render thread with the GL current.
 */
public interface RenderLoopTicker
{
	/**
	 * Runs every frame, so work here adds directly to frame time.
	 */
	void tick(GL gl, JOGLTextureCapabilities caps);
}
