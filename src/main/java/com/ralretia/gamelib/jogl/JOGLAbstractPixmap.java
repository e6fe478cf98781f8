package com.ralretia.gamelib.jogl;

/**
 * A JOGL pixmap whose texture is released through a Flusher (the pixmap loader), which deletes
 * the queued textures in one batch on the render thread.
 */
public abstract class JOGLAbstractPixmap extends JOGLPixmap
{
	public interface Flusher
	{
		/**
		 * Queues the pixmap's texture for release; the deletion happens later on the render
		 * thread.
		 */
		void flush(JOGLPixmap pixmap);
	}

	JOGLAbstractPixmap(Flusher flusher, int target, int textureID, boolean alpha, boolean rectangle)
	{
		super(flusher, target, textureID, alpha, rectangle);
	}

	JOGLAbstractPixmap(Flusher flusher, int target, boolean alpha, boolean rectangle)
	{
		super(flusher, target, alpha, rectangle);
	}
}
