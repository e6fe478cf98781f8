package com.ralretia.gamelib.jogl;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

/**
 * What the GL offers for textures: the largest side, whether rectangle (non power of two)
 * textures are used, the texture target that follows from it, and ABGR upload support.
 */
public class JOGLTextureCapabilities
{
	private final int fMaxSize;
	private final boolean fRectangle;
	private final boolean fABGR;

	/**
	 * Reads the capabilities of the GL current on this thread.
	 */
	public JOGLTextureCapabilities(GL gl)
	{
		int[] max = new int[1];
		// glGetIntegerv reads from whichever GL is current on this thread. The result caps each
		// texture side.
		gl.glGetIntegerv(GL.GL_MAX_TEXTURE_SIZE, max, 0);
		fMaxSize = max[0];
		// Any one of the three rectangle extensions is enough. With rectangle textures, sides are
		// not rounded up to a power of two.
		fRectangle = gl.isExtensionAvailable("GL_ARB_texture_rectangle") || gl.isExtensionAvailable("GL_EXT_texture_rectangle")
				|| gl.isExtensionAvailable("GL_NV_texture_rectangle");
		fABGR = gl.isExtensionAvailable("GL_EXT_abgr");
	}

	/**
	 * Builds capabilities from given values without touching a GL.
	 */
	JOGLTextureCapabilities(int maxSize, boolean rectangle, boolean abgr)
	{
		fMaxSize = maxSize;
		fRectangle = rectangle;
		fABGR = abgr;
	}

	public int getMaxSize()
	{
		return fMaxSize;
	}

	public boolean isRectangle()
	{
		return fRectangle;
	}

	/** GL_TEXTURE_RECTANGLE_ARB when rectangle textures are used, else GL_TEXTURE_2D. */
	public int getTarget()
	{
		return fRectangle ? GL2.GL_TEXTURE_RECTANGLE_ARB : GL.GL_TEXTURE_2D;
	}

	public boolean canSupportABGR()
	{
		return fABGR;
	}
}
