/*
 * Wraps one glTexEnvi parameter and value pair and applies it to the fixed-function GL_TEXTURE_ENV
 * target on the current unit.
 */
package com.ralretia.gamelib.jogl;

import javax.media.opengl.GL;
import javax.media.opengl.GL2ES1;

public class JOGLTextureEnv {
    private int env;
    private int mode;
    
    
    public JOGLTextureEnv(int env, int mode) {
        super();
        this.env = env;
        this.mode = mode;
    }
    
    public void apply(GL gl) {
        gl.getGL2ES1().glTexEnvi(GL2ES1.GL_TEXTURE_ENV, env, mode);
    }
    
}
