/*
 * Describes one texture unit's input for multitexturing: a pixmap, its texture coordinates and a
 * list of texture-environment settings. The static helpers build these parts and their lists, and
 * a renderer calls activate before drawing and deactivate after it. Both methods select unit
 * GL_TEXTURE0 plus the order, so a caller must pass the same order to both. This ensures the
 * disable hits the unit that was enabled.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.Pixmap;
import com.jogamp.opengl.util.texture.TextureCoords;

import java.util.Arrays;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

public class JOGLMultiTexturePart {
    private JOGLPixmap texture;
    private TextureCoords coords;
    private List<JOGLTextureEnv> env;
    
    public JOGLMultiTexturePart(Pixmap texture, TextureCoords coords, List<JOGLTextureEnv> env) {
        super();
        this.texture = (JOGLPixmap)texture;
        this.coords = coords;
        this.env = env;
    }

    public static List<JOGLMultiTexturePart> multitexture(JOGLMultiTexturePart... textures) {
        return Arrays.asList(textures);
    }
    
    public static JOGLMultiTexturePart texture(Pixmap texture, TextureCoords coords, List<JOGLTextureEnv> env) {
        return new JOGLMultiTexturePart(texture, coords, env);
    }
    
    /**
     * The arguments arrive as left, top, right, bottom and are reordered into TextureCoords' left,
     * bottom, right, top constructor order.
     */
    public static TextureCoords coords(float left, float top, float right, float bottom) {
        return new TextureCoords(left, bottom, right, top);
    }
    
    public static JOGLTextureEnv env(int env, int mode) {
        return new JOGLTextureEnv(env, mode);
    }
    
    public static List<JOGLTextureEnv> envs(JOGLTextureEnv... envs) {
        return Arrays.asList(envs);
    }
    
    /**
     * Selects the unit first, because glEnable, binding, the environment calls and the wrap
     * parameters all act on the active unit; each environment entry is applied in list order.
     */
    public void activate(GL gl, int order) {
        gl.glActiveTexture(GL.GL_TEXTURE0 + order);
        gl.glEnable(texture.getTarget());
        texture.bind(gl);
        for(JOGLTextureEnv tenv: env) {
            tenv.apply(gl);
        }
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL2.GL_CLAMP);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL2.GL_CLAMP);
    }
    
    public void deactivate(GL gl, int order) {
        gl.glActiveTexture(GL.GL_TEXTURE0 + order);
        gl.glDisable(texture.getTarget());        
    }

    public JOGLPixmap getTexture() {
        return texture;
    }

    public TextureCoords getCoords() {
        return coords;
    }

}
