package com.ralretia.gamelib.jogl;

import com.ralretia.applet.View;
import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GameFrameListener;
import com.ralretia.gamelib.InputEngine;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.SoundEngine;

import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;

/**
 * The JOGL frame's render loop. On the first GL init it runs the initializer and then the
 * listener's initialise; every frame, paced by the FrameSyncer, it runs the pre-render tickers,
 * drains the input engine, paints the view and its animations, runs the render tickers, tells
 * the listener, runs the post-render tickers, renders the sound frame and ticks the sound
 * engine's fades.
 */
public abstract class AbstractRenderLoop implements GLEventListener
{
	private final FrameSyncer fSyncer;
	private final Dimension fSize;
	private final GameFrameListener fListener;
	private final JOGLFontFactory fFontFactory;
	private final RenderLoopInitializer fInitializer;
	private final List<RenderLoopTicker> fPreRender, fRender, fPostRender;
	/**
	 * Read each frame by display; volatile so a canvas rebuild's new engine is seen.
	 */
	private volatile InputEngine fInputEngine;
	private final SoundEngine fSoundEngine;

	private JOGLConfiguration fConfig;
	private JOGLGameFrame fFrame;
	private JOGLTextureCapabilities fCaps;
	private JOGLGraphicContext fGraphicContext;
	/**
	 * Keeps the initializer and listener to the first init only.
	 */
	private boolean fInitialised;
	/**
	 * Volatile; display and reshape copy it to a local so one call uses a single view throughout.
	 */
	private volatile View fView;

	/**
	 * size is the frame's own Dimension: reshape keeps it at the drawable's size.
	 */
	public AbstractRenderLoop(FrameSyncer syncer, Dimension size, GameFrameListener listener, JOGLFontFactory fontFactory,
			RenderLoopInitializer initializer, List<RenderLoopTicker> preRender, List<RenderLoopTicker> render,
			List<RenderLoopTicker> postRender, InputEngine inputEngine, SoundEngine soundEngine)
	{
		fSyncer = syncer;
		fSize = size;
		fListener = listener;
		fFontFactory = fontFactory;
		fInitializer = initializer;
		fPreRender = preRender;
		fRender = render;
		fPostRender = postRender;
		fInputEngine = inputEngine;
		fSoundEngine = soundEngine;
	}

	public void setConfig(JOGLConfiguration config)
	{
		fConfig = config;
	}

	public JOGLConfiguration getConfig()
	{
		return fConfig;
	}

	/** The frame the graphic context clips against. */
	void setFrame(JOGLGameFrame frame)
	{
		fFrame = frame;
	}

	public JOGLFontFactory getFontFactory()
	{
		return fFontFactory;
	}

	/** The input engine drained each frame; a rebuilt canvas comes with a new one. */
	void setInputEngine(InputEngine inputEngine)
	{
		fInputEngine = inputEngine;
	}

	public void setView(View view)
	{
		fView = view;
	}

	public Dimension getSize()
	{
		return fSize;
	}

	public Rectangle getViewport()
	{
		// A new rectangle each call, so callers may change it freely.
		return new Rectangle(fSize);
	}

	/**
	 * Called again when the canvas is rebuilt (window/fullscreen switch on a shared context): the
	 * GL state is set up anew, the initializer and listener run only the first time.
	 */
	public void init(GLAutoDrawable drawable)
	{
		GL2 gl = drawable.getGL().getGL2();
		// Queried anew because each init may come with a new GL context.
		fCaps = new JOGLTextureCapabilities(gl);
		// Uploaded rows are byte-packed; the default alignment of 4 would skew rows whose byte
		// width is not a multiple of 4.
		gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
		// 2D drawing needs no depth test; draw order decides what is on top.
		gl.glDisable(GL.GL_DEPTH_TEST);
		// A missing config means the plain context.
		fGraphicContext = fConfig != null && fConfig.isUseGLSL() ? new JOGLES2GraphicContext(gl, fFrame) : new JOGLGraphicContext(gl, fFrame);
		fGraphicContext.setTextureCapabilities(fCaps);
		// A rebuilt canvas calls init again; only GL state is set up again then.
		if (!fInitialised) {
			fInitialised = true;
			fInitializer.run(gl, fCaps);
			if (fListener != null) {
				fListener.initialise();
			}
		}
	}

	/**
	 * Pixel coordinates with the origin at the top left.
	 */
	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height)
	{
		GL2 gl = drawable.getGL().getGL2();
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glLoadIdentity();
		// Bottom and top are swapped so y grows downward, e.g. (0,0) is the top left pixel.
		gl.glOrtho(0, width, height, 0, -1, 1);
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glLoadIdentity();
		// Writes into the shared Dimension so anyone holding it sees the new size.
		fSize.width = width;
		fSize.height = height;
		View view = fView;
		if (view != null) {
			view.reSize(fSize);
		}
	}

	public void display(GLAutoDrawable drawable)
	{
		// Pacing comes first, so the sleep falls before any of the frame's work.
		fSyncer.sync();
		GL2 gl = drawable.getGL().getGL2();
		tick(fPreRender, gl);
		// Queued input is applied before the view paints this frame.
		fInputEngine.drain();
		fGraphicContext.reset(gl);
		gl.glLoadIdentity();
		gl.glClear(GL.GL_COLOR_BUFFER_BIT);
		View view = fView;
		if (view != null) {
			view.paint(fGraphicContext);
			AnimationEngine.getInstance().renderAnimationFrame(fGraphicContext, view);
		}
		tick(fRender, gl);
		// Clears operation state left by paint and the render tickers before the listener and
		// post-render tickers run.
		fGraphicContext.resetOperationState();
		if (fListener != null) {
			fListener.frameRendering();
		}
		tick(fPostRender, gl);
		// Sound is optional; when present, its frame and fades advance once per drawn frame.
		if (fSoundEngine != null) {
			fSoundEngine.renderSoundFrame();
			fSoundEngine.tick();
		}
	}

	public void dispose(GLAutoDrawable drawable)
	{
	}

	private void tick(List<RenderLoopTicker> tickers, GL gl)
	{
		for (RenderLoopTicker ticker : tickers) {
			ticker.tick(gl, fCaps);
		}
	}
}
