package com.ralretia.gamelib.jogl;

import javax.media.opengl.GL;

/**
 * Uploads one queued pixmap; called on the render thread with the GL current.
 */
public interface JOGLRealizer
{
	/**
	 * caps describes this same GL, so the texture target and size limits come from it.
	 */
	void realize(GL gl, JOGLTextureCapabilities caps, JOGLPixmap pixmap);
}
