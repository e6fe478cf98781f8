package com.ralretia.gamelib.jogl;

import javax.media.opengl.GL;

/**
 * A JOGL pixmap whose pixels wait in its buffer (in its format, at texture size) until realize
 * uploads them; the texture name is made then if the pixmap has none yet.
 */
public class JOGLBufferBasedPixmap extends JOGLAbstractPixmap
{
	JOGLBufferBasedPixmap(Flusher flusher, int target, int textureID, boolean alpha, boolean rectangle)
	{
		super(flusher, target, textureID, alpha, rectangle);
	}

	JOGLBufferBasedPixmap(Flusher flusher, int target, boolean alpha, boolean rectangle)
	{
		super(flusher, target, alpha, rectangle);
	}

	/**
	 * The buffer is dropped once uploaded, and the pixmap is then ready; a ready pixmap is left
	 * as it is.
	 */
	@Override
	synchronized void realize(GL gl, JOGLTextureCapabilities caps)
	{
		// A second call does nothing; the buffer is already gone.
		if (isRealized()) {
			return;
		}
		// 0 is never a GL texture name, so it means none has been made yet.
		if (fTextureID == 0) {
			fTextureID = JOGLUtilities.createTextureID(gl);
		}
		gl.glBindTexture(fTarget, fTextureID);
		gl.glTexParameteri(fTarget, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
		gl.glTexParameteri(fTarget, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
		// Stored as RGBA; getFormat tells GL how to read the buffer's bytes.
		gl.glTexImage2D(fTarget, 0, GL.GL_RGBA, getTexWidth(), getTexHeight(), 0, getFormat(), GL.GL_UNSIGNED_BYTE, getBuffer());
		// The texture now holds the pixels, so the buffer's memory can go.
		setBuffer(null);
		setRealized(true);
	}
}
