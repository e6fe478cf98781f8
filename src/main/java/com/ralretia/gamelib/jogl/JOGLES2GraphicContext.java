/*
 * Draws a bare texture as a quad through a small GLSL program, choosing its fragment shader by the
 * texture target in the context's capabilities. The program is built on first use and kept. It is
 * active only while the quad is drawn, so the fixed-function drawing inherited from
 * JOGLGraphicContext runs as before.
 */
package com.ralretia.gamelib.jogl;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GL2ES2;

/**
 * The graphic context of the GLSL path (config opengl.glsl): besides the JOGLGraphicContext
 * drawing, it draws a bare texture through a shader program.
 */
public class JOGLES2GraphicContext extends JOGLGraphicContext
{
	/**
	 * The vertex shader passes on the texture coordinate and the fixed-function transform, so the
	 * context's ortho projection and modelview still place the quad.
	 */
	private static final String VERTEX = "void main() { gl_TexCoord[0] = gl_MultiTexCoord0; gl_Position = ftransform(); }";
	private static final String FRAGMENT_2D = "uniform sampler2D tex; void main() { gl_FragColor = texture2D(tex, gl_TexCoord[0].st); }";
	private static final String FRAGMENT_RECT = "#extension GL_ARB_texture_rectangle : enable\n"
			+ "uniform sampler2DRect tex; void main() { gl_FragColor = texture2DRect(tex, gl_TexCoord[0].st); }";

	/**
	 * Zero until the first drawImage; the linked program is reused by later draws on this context.
	 */
	private int fProgram;

	public JOGLES2GraphicContext(GL2 gl, JOGLGameFrame f)
	{
		super(gl, f);
	}

	/**
	 * Draws the whole texture, of the capabilities' target, stretched over the rectangle.
	 */
	public void drawImage(int textureId, int x, int y, int w, int h)
	{
		GL2 gl = getGL();
		int target = getTextureCapabilities().getTarget();
		resetOperationState();
		// The program is built lazily, while the GL is current, and the target seen on that first
		// draw decides between the 2D and the rectangle sampler.
		if (fProgram == 0) {
			fProgram = createProgram(gl, target == GL.GL_TEXTURE_2D ? FRAGMENT_2D : FRAGMENT_RECT);
		}
		gl.glBindTexture(target, textureId);
		// 2D textures are sampled in 0..1, but rectangle textures are sampled in texels, so the
		// size of level 0 is read instead; a 300x200 rectangle texture gives far corner (300,
		// 200).
		float tw = 1, th = 1;
		if (target != GL.GL_TEXTURE_2D) {
			int[] size = new int[2];
			gl.glGetTexLevelParameteriv(target, 0, GL2.GL_TEXTURE_WIDTH, size, 0);
			gl.glGetTexLevelParameteriv(target, 0, GL2.GL_TEXTURE_HEIGHT, size, 1);
			tw = size[0];
			th = size[1];
		}
		gl.glUseProgram(fProgram);
		// The sampler reads from texture unit 0, where the texture was just bound.
		gl.glUniform1i(gl.glGetUniformLocation(fProgram, "tex"), 0);
		gl.glBegin(GL2.GL_QUADS);
		// The corners go top left, bottom left, bottom right, top right, with texture t = 0 at the
		// top edge.
		gl.glTexCoord2f(0, 0);
		gl.glVertex2i(x, y);
		gl.glTexCoord2f(0, th);
		gl.glVertex2i(x, y + h);
		gl.glTexCoord2f(tw, th);
		gl.glVertex2i(x + w, y + h);
		gl.glTexCoord2f(tw, 0);
		gl.glVertex2i(x + w, y);
		gl.glEnd();
		// This returns to fixed-function drawing for the rest of the context.
		gl.glUseProgram(0);
	}

	private static int createProgram(GL2 gl, String fragment)
	{
		int program = gl.glCreateProgram();
		gl.glAttachShader(program, createShader(gl, GL2ES2.GL_VERTEX_SHADER, VERTEX));
		gl.glAttachShader(program, createShader(gl, GL2ES2.GL_FRAGMENT_SHADER, fragment));
		gl.glLinkProgram(program);
		return program;
	}

	private static int createShader(GL2 gl, int type, String source)
	{
		int shader = gl.glCreateShader(type);
		gl.glShaderSource(shader, 1, new String[] { source }, new int[] { source.length() }, 0);
		gl.glCompileShader(shader);
		return shader;
	}
}
