package com.ralretia.gamelib.jogl;

import javax.media.opengl.GL;

/**
 * Small GL helpers shared by the pixmap loader and the pixmaps.
 */
public class JOGLUtilities
{
	private JOGLUtilities()
	{
	}

	/**
	 * Needs a GL current on the calling thread. The caller owns the returned texture name and must
	 * delete it.
	 */
	public static int createTextureID(GL gl)
	{
		int[] id = new int[1];
		gl.glGenTextures(1, id, 0);
		return id[0];
	}

	/**
	 * The texture side for an image side: the side itself with rectangle textures, else the
	 * smallest power of two that holds it (never less than 2), e.g. 640 gives 1024.
	 */
	public static int get2Fold(int fold, JOGLTextureCapabilities caps)
	{
		if (caps.isRectangle()) {
			return fold;
		}
		// Starting at 2 means sides of 0, 1 and 2 all give 2, and 3 gives 4.
		int ret = 2;
		while (ret < fold) {
			ret *= 2;
		}
		return ret;
	}
}
