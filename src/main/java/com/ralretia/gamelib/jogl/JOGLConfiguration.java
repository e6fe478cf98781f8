package com.ralretia.gamelib.jogl;

import com.ralretia.util.Config;

/**
 * The OpenGL settings read from the application config: opengl.shared_context (a shared
 * context lets the frame switch between window and fullscreen) and opengl.glsl (the GL2ES2
 * profile). Both default to false, also when no config is set.
 */
public class JOGLConfiguration
{
	private final boolean fUseSharedContext;
	private final boolean fUseGLSL;

	public JOGLConfiguration(Config config)
	{
		// Read once here; later config changes do not reach this object.
		fUseSharedContext = config != null && config.getBooleanProperty("opengl.shared_context", false);
		fUseGLSL = config != null && config.getBooleanProperty("opengl.glsl", false);
	}

	public boolean isUseSharedContext()
	{
		return fUseSharedContext;
	}

	public boolean isUseGLSL()
	{
		return fUseGLSL;
	}
}
