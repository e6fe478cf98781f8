package com.ralretia.gamelib.jogl;

import javax.media.opengl.GL;

/**
 * Holds one glTexEnvi parameter/value pair, applied to the active texture unit when called.
 */
public class JOGLTextureEnv {
    private int env;
    private int mode;
    
    
    public JOGLTextureEnv(int env, int mode) {
        super();
        this.env = env;
        this.mode = mode;
    }
    
    public void apply(GL gl) {
        gl.glTexEnvi(GL.GL_TEXTURE_ENV, env, mode);
    }
    
}
