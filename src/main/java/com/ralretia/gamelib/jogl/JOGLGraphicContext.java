/*
 * Implements the library's drawing interface on fixed-function OpenGL through JOGL's GL2, turning
 * shapes, text, images, clipping, compositing and transforms into immediate-mode GL calls. The GL
 * state the class relies on is mirrored in one OGLState record. checkOperationState lazily closes
 * and opens glBegin/glEnd batches or texture enables, checkBlend toggles GL_BLEND only on change,
 * and checkColor resends the asked color through validateColor only when it or the alpha factor
 * changed. Any call that alters GL state must first pass CHANGE so that no batch is open. Contexts
 * made by create share their parent's OGLState and undo their translation and clip in dispose,
 * while fonts live in static caches shared by every instance.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.Log;
import com.ralretia.gamelib.awt.AWTFont;
import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureCoords;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.List;

import javax.media.opengl.GL2;
import javax.media.opengl.TraceGL2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JOGLGraphicContext implements GraphicContext, Cloneable {

	private static Logger log = LoggerFactory
			.getLogger(JOGLGraphicContext.class);

	// TODO: this is a quick and dirty cache, to be cleaned out
	private static Hashtable<Font, JOGLFont> fFontCache = new Hashtable<Font, JOGLFont>();
	/**
	 * Maps a base font to its copy resized by fScaleRatio. setScaleRatio clears it whenever it
	 * receives a different ratio, so entries only hold for the ratio in force when they were made.
	 */
	private static Hashtable<JOGLFont, JOGLFont> fDerivedFontCache = new Hashtable<JOGLFont, JOGLFont>();
	/**
	 * Key under which initFont stores and later looks up the starting font, so every context
	 * begins with the same cached JOGL font.
	 */
	private static Font DefaultFont = new Font("dialog", Font.PLAIN, 12);

	/**
	 * Current font as a cache entry; text drawing and getFontMetrics() pass it through
	 * getScaledFont, while getFont returns its unscaled AWT font.
	 */
	private JOGLFont fFont;

	private GL2 gl;

	/**
	 * Rectangle last given to glScissor, or null while scissoring is off; getClip and
	 * getClipBounds return this same object.
	 */
	private Rectangle fClip;

	/**
	 * Set by create to the parent's clip at that moment, so dispose can put the scissor back to
	 * it.
	 */
	private Rectangle fParentClip;

	/**
	 * True while XOR mode is on; validateColor then XORs the color instead of premultiplying it.
	 */
	private boolean fMode;
	/**
	 * When true, reset wraps the GL it receives in TraceGL2, which prints each call to standard
	 * output.
	 */
	private boolean fTrace;

	/**
	 * Name of the 32x32 intensity texture built by initCellTex; zero means it has not been created
	 * yet.
	 */
	private int fMaskTextureID;

	private JOGLGameFrame fFrame;

	/**
	 * fExtraAlpha is the factor validateColor and the pixel-transfer scales apply; fForcedAlpha is
	 * the part set by forceAlpha that composite changes keep. Example: forceAlpha(0.5) and then
	 * setAlphaComposite(rule, 0.4) leave fExtraAlpha at 0.5 * 0.4 = 0.2.
	 */
	private float fExtraAlpha = 1.0f;
	private float fForcedAlpha = 1.0f;

	/**
	 * Packed ARGB color XORed into fState.fColor by validateColor while fMode is true.
	 */
	private int fXORColor = 0;

	/**
	 * Offset applied by create; dispose translates back by its negation so the shared modelview
	 * returns to the parent's origin.
	 */
	private int fTranslateX, fTranslateY;

	/**
	 * Multiplies font sizes (getScaledFont) and image sizes in drawImage(Pixmap, int, int,
	 * ImageObserver), drawTiledImage and drawImageSpan.
	 */
	private float fScaleRatio = 1f;

	/**
	 * Both codes are negative so they can never equal a GL primitive mode or texture target;
	 * checkOperationState treats only values at or above zero as something to begin or enable.
	 */
	public static final int RESET = -1;
	public static final int CHANGE = -2;

	/**
	 * One glBlendFunc pair. The table below has 15 entries indexed 0 to 14 by rule, so
	 * setAlphaComposite throws ArrayIndexOutOfBoundsException for any other rule.
	 * AlphaComposite.SRC_OVER, which is 3, maps to GL_ONE and GL_ONE_MINUS_SRC_ALPHA, the blend
	 * that matches the premultiplied colors sent by validateColor.
	 */
	private static class BlendingOps {
		public int fSrc;
		public int fDst;

		public BlendingOps(int src, int dst) {
			fSrc = src;
			fDst = dst;
		}
	}

	// source and destination blend factors, indexed by AlphaComposite rule
	private static BlendingOps[] fBlendingOps = { new BlendingOps(GL2.GL_ZERO, GL2.GL_ZERO),
			new BlendingOps(GL2.GL_ZERO, GL2.GL_ZERO), new BlendingOps(GL2.GL_ONE, GL2.GL_ZERO),
			new BlendingOps(GL2.GL_ONE, GL2.GL_ONE_MINUS_SRC_ALPHA), new BlendingOps(GL2.GL_ONE_MINUS_DST_ALPHA, GL2.GL_ONE),
			new BlendingOps(GL2.GL_DST_ALPHA, GL2.GL_ZERO), new BlendingOps(GL2.GL_ZERO, GL2.GL_SRC_ALPHA),
			new BlendingOps(GL2.GL_ONE_MINUS_DST_ALPHA, GL2.GL_ZERO), new BlendingOps(GL2.GL_ZERO, GL2.GL_ONE_MINUS_SRC_ALPHA),
			new BlendingOps(GL2.GL_ZERO, GL2.GL_ONE), new BlendingOps(GL2.GL_DST_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA),
			new BlendingOps(GL2.GL_ONE_MINUS_DST_ALPHA, GL2.GL_SRC_ALPHA), new BlendingOps(GL2.GL_ONE_MINUS_DST_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA),
			new BlendingOps(GL2.GL_SRC_ALPHA, GL2.GL_ONE), new BlendingOps(GL2.GL_ONE_MINUS_DST_COLOR, GL2.GL_SRC_COLOR) };

	/**
	 * Method init of the class.
	 */
	void initFont() {
		// we are sharing the font cache between all threads
		// so we have to ensure single creation in the whole system
		synchronized (fFontCache) {
			// The size test and the insert run under the same lock, so only the first caller in
			// the process builds the default font; later callers find the cache non-empty and skip
			// the block.
			if (fFontCache.size() == 0) {
				fFont = new JOGLAWTFont(new AWTFont(DefaultFont));
				fFontCache.put(DefaultFont, fFont);
			}
		}

		// Read outside the lock. No code here removes entries from fFontCache, so once the first
		// call has stored the default font, every later call finds it.
		fFont = fFontCache.get(DefaultFont);
	}

	/**
	 * Method getFont.
	 * 
	 * @return Font
	 */
	public Font getFont() {
		// Returns the AWT font behind the current entry at its unscaled size, even when
		// fScaleRatio is not 1.
		return (Font) fFont.getUnderlyingFont().getPlatformObject();
	}

	/**
	 * Method setFont.
	 * 
	 * @param font
	 *            Font
	 */
	public void setFont(Font font) {
		// The font is wrapped at most once per equal Font, so repeated setFont calls with equal
		// fonts reuse one JOGL font and its glyph data.
		fFont = getCachedFont(font);
	}

	/**
	 * Looks the font up by Font's equals and hashCode; on a miss it wraps the font, stores it and
	 * returns the new entry, so this never returns null.
	 */
	private JOGLFont getCachedFont(Font font) {
		JOGLFont cachedFont = fFontCache.get(font);
		if (cachedFont == null) {
			cachedFont = new JOGLAWTFont(new AWTFont(font));
			fFontCache.put(font, cachedFont);
		}

		return cachedFont;
	}

	private JOGLFont getScaledFont(JOGLFont f) {
		// Target size is the base size times the ratio, e.g. a 12-point font at ratio 1.5 gives
		// 18.
		float size = f.getUnderlyingFont().getSize() * fScaleRatio;

		// check if not already found
		JOGLFont derived = fDerivedFontCache.get(f);

		// A miss derives the resized AWT font and also routes it through getCachedFont, so the
		// resized font gets a main-cache entry too and keeps its JOGL data after fDerivedFontCache
		// is cleared.
		if (derived == null) {
			Font font = ((Font) f.getUnderlyingFont().getPlatformObject()).deriveFont(size);

			derived = getCachedFont(font);
			fDerivedFontCache.put(f, derived);
		}

		return derived;
	}

	public JOGLGameFrame getFrame() {
		return fFrame;
	}

	public GL2 getGL() {
		return gl;
	}

	private JOGLTextureCapabilities fTextureCaps;

	/** The texture capabilities of the GL, set by the render loop. */
	public JOGLTextureCapabilities getTextureCapabilities() {
		return fTextureCaps;
	}

	/**
	 * Called by the render loop; until then getTextureCapabilities returns null.
	 */
	void setTextureCapabilities(JOGLTextureCapabilities caps) {
		fTextureCaps = caps;
	}

	/**
	 * Closes any open primitive batch and leaves texture mode, for callers that issue GL calls of
	 * their own.
	 */
	public void resetOperationState() {
		checkOperationState(gl, RESET);
	}

	/**
	 * Constructor for JOGLGraphicContext.
	 */
	JOGLGraphicContext() {

	}

	/**
	 * The GL state is put in a known baseline before any lazy check runs: fState starts with
	 * blending off, no color change pending and nothing open, and GL_BLEND is disabled to match.
	 * this.gl is assigned before setColor, initFont and setAlphaComposite, because
	 * setAlphaComposite and validateColor issue calls on the field rather than on the argument.
	 */
	public JOGLGraphicContext(GL2 gl, JOGLGameFrame f) {
		fState.fAlphaChanged = false;
		fState.fBlend = false;
		fState.fOperationState = RESET;

		gl.glDisable(GL2.GL_BLEND);

		checkOperationState(gl, RESET);

		this.gl = gl;
		fFrame = f;

		// Only records the asked color; the GL color is sent by checkColor at the first drawing
		// call.
		setColor(Color.BLACK);

		initFont();

		// Enables blending with the premultiplied source-over pair and sets the pixel-transfer
		// scales to fExtraAlpha, 1 at this point.
		setAlphaComposite(AlphaComposite.SRC_OVER);
	}

	/**
	 * Rebinds the context to a GL and restores the default color, composite, clip and font. The
	 * open batch is closed and blending turned off on the incoming gl before the field is
	 * replaced, so the mirrored OGLState again matches that GL.
	 */
	public void reset(GL2 gl) {
		checkOperationState(gl, RESET);
		checkBlend(gl, false);

		if (fTrace)
			this.gl = new TraceGL2(gl, System.out);
		else
			this.gl = gl;

		setColor(Color.BLACK);

		setAlphaComposite(AlphaComposite.SRC_OVER);

		// The default clip is dropped first, otherwise setClip(null) would reapply the old default
		// rectangle instead of turning scissoring off.
		fDefaultClipRect=null;
		setClip(null);

		initFont();
	}

	/**
	 * Turning tracing on wraps the current GL in TraceGL2 at once; the flag also makes later reset
	 * calls wrap the GL they receive.
	 */
	public void trace(boolean on) {
		fTrace = on;
		if (fTrace)
			gl = new TraceGL2(gl, System.out);
		else
			gl = gl;
	}

	/**
	 * Method setColor.
	 * 
	 * @param aColor
	 *            Color
	 */
	public void setColor(Color aColor) {
		// Stores the color as packed ARGB without touching GL; drawing methods pass fAskedColor to
		// checkColor, which sends it only if it differs from what GL already has.
		fState.fAskedColor = AWTColorToInt(aColor);
	}

	/**
	 * Method getColor.
	 * 
	 * @return Color
	 */
	public Color getColor() {
		// Unpacks fAskedColor with shifts and masks, so the sign bit does not matter: 0x80FF0000
		// gives red 255, green 0, blue 0, alpha 128.
		return new Color((fState.fAskedColor >> 16) & 0xff,
				(fState.fAskedColor >> 8) & 0xff, fState.fAskedColor & 0xff,
				(fState.fAskedColor >> 24) & 0xff);
	}

	/**
	 * Method create.
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param width
	 *            int
	 * @param height
	 *            int
	 * @return GraphicContext
	 * @see com.ralretia.gamelib.GraphicContext#create(int, int, int, int)
	 */
	public GraphicContext create(int x, int y, int width, int height) {
		// Negative sizes are clamped to zero, so the child clip is at worst an empty rectangle.
		if (height < 0)
			height = 0;
		if (width < 0)
			width = 0;
		try {
			// The child is a field copy of this context that uses the same OGLState, so lazy state
			// tracking stays consistent because parent and child drive one GL context.
			JOGLGraphicContext gc = (JOGLGraphicContext) clone();
			gc.fState = fState;

			// glTranslatef acts on the shared modelview, so the parent's drawing is offset too
			// until the child's dispose translates back. The scissor is set in window coordinates,
			// which the modelview does not affect, so the clip uses the untranslated x and y.
			gc.translate(x, y);
			gc.fTranslateX = x;
			gc.fTranslateY = y;
			gc.fParentClip = fClip;

			gc.setClip(x, y, width, height);

			return gc;
		} catch (Exception e) {
			Log.logDebug(e);
			return this;
		}
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Method glrectXYXY.
	 * 
	 * @param x1
	 *            int
	 * @param y1
	 *            int
	 * @param x2
	 *            int
	 * @param y2
	 *            int
	 */
	private final void glrectXYXY(int x1, int y1, int x2, int y2) {
		// Emits the four corners of the box from (x1, y1) to (x2, y2); the caller must already
		// have opened a GL_QUADS batch.
		gl.glVertex2f(x1, y1);
		gl.glVertex2f(x2, y1);
		gl.glVertex2f(x2, y2);
		gl.glVertex2f(x1, y2);
	}

	/**
	 * Same as glrectXYXY but from a corner and a size; drawRect calls it only after opening
	 * GL_QUADS and setting the color.
	 */
	private final void glrectXYWH(int x, int y, int w, int h) {
		gl.glVertex2f(x, y);
		gl.glVertex2f(x + w, y);
		gl.glVertex2f(x + w, y + h);
		gl.glVertex2f(x, y + h);
	}

	/**
	 * Opens or continues the GL_QUADS batch and sends the asked color before the corners, so it
	 * can be called on its own.
	 */
	private final void glrect(int x, int y, int w, int h) {
		checkOperationState(gl, GL2.GL_QUADS);
		checkColor(gl, fState.fAskedColor);

		gl.glVertex2f(x, y);
		gl.glVertex2f(x + w, y);
		gl.glVertex2f(x + w, y + h);
		gl.glVertex2f(x, y + h);
	}

	/**
	 * Multiplies the forced factor into the current one rather than replacing it: with fExtraAlpha
	 * 0.8, forceAlpha(0.5) gives 0.4, and resetForceAlpha divides back to 0.8. CHANGE comes first
	 * because glBlendFunc and glPixelTransferf are not allowed inside glBegin/glEnd.
	 */
	protected void forceAlpha(float alpha) {
		checkOperationState(gl, CHANGE);

		// Makes the next checkColor resend the color even when the ARGB value is unchanged, since
		// the alpha factor applied to it has moved.
		fState.fAlphaChanged = true;
		fForcedAlpha = alpha;

		fExtraAlpha *= alpha;

		validateColor();
		checkBlend(gl, true);

		gl.glBlendFunc(GL2.GL_ONE, GL2.GL_ONE_MINUS_SRC_ALPHA);
		// Pixel-transfer scales apply to pixel uploads such as glTexImage2D and glDrawPixels, not
		// to vertex colors. Scaling red, green and blue by the same factor as alpha keeps uploaded
		// pixel data premultiplied.
		gl.glPixelTransferf(GL2.GL_ALPHA_SCALE, fExtraAlpha);

		gl.glPixelTransferf(GL2.GL_RED_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_GREEN_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_BLUE_SCALE, fExtraAlpha);

	}

	/**
	 * Precondition: forceAlpha must not have been called with 0, since the division by
	 * fForcedAlpha would then give a non-finite factor.
	 */
	protected void resetForceAlpha() {
		checkOperationState(gl, CHANGE);

		fState.fAlphaChanged = true;
		fExtraAlpha /= fForcedAlpha;
		fForcedAlpha = 1;

		validateColor();
		checkBlend(gl, false);

		gl.glPixelTransferf(GL2.GL_ALPHA_SCALE, fExtraAlpha);

		gl.glPixelTransferf(GL2.GL_RED_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_GREEN_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_BLUE_SCALE, fExtraAlpha);
	}

	/**
	 * Method setAlphaComposite.
	 * 
	 * @param rule
	 *            int
	 * @param alpha
	 *            float
	 */
	public void setAlphaComposite(int rule, float alpha) {
		// The factor is set, not accumulated: fExtraAlpha becomes fForcedAlpha times alpha, e.g. 1
		// * 0.3 = 0.3, so successive composites do not compound each other.
		checkOperationState(gl, CHANGE);

		fState.fAlphaChanged = true;

		fExtraAlpha = fForcedAlpha * alpha;

		validateColor();

		checkBlend(gl, true);

		// The rule indexes the table directly; SRC_OVER gives GL_ONE and GL_ONE_MINUS_SRC_ALPHA.
		gl.glBlendFunc(fBlendingOps[rule].fSrc, fBlendingOps[rule].fDst);

		gl.glPixelTransferf(GL2.GL_ALPHA_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_RED_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_GREEN_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_BLUE_SCALE, fExtraAlpha);

		fCurrentRule = rule;

	}

	/**
	 * Rule last applied by setAlphaComposite; -1 means resetComposite has been called since, or no
	 * rule was ever set.
	 */
	private int fCurrentRule = -1;

	/**
	 * Program built by the first paintHighlight2 call; -1 means it does not exist yet.
	 */
	private int shaderprogram=-1;
	
	/**
	 * Method setAlphaComposite.
	 * 
	 * @param rule
	 *            int, an AlphaComposite rule
	 */
	public void setAlphaComposite(int rule) {
		setAlphaComposite(rule, 1f);
	}

	/**
	 * Method resetComposite.
	 */
	public void resetComposite() {
		// Restores source-over blending, turns the logic op off and brings fExtraAlpha back to the
		// forced factor alone. Blending is turned off only while a forced alpha is in effect;
		// otherwise GL_BLEND is left as it was.
		checkOperationState(gl, CHANGE);

		fState.fAlphaChanged = true;

		if (fForcedAlpha != 1)
			checkBlend(gl, false);

		gl.glDisable(GL2.GL_COLOR_LOGIC_OP);

		gl.glBlendFunc(GL2.GL_ONE, GL2.GL_ONE_MINUS_SRC_ALPHA);
		fExtraAlpha = fForcedAlpha;
		validateColor();
		gl.glPixelTransferf(GL2.GL_ALPHA_SCALE, fExtraAlpha);

		gl.glPixelTransferf(GL2.GL_RED_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_GREEN_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_BLUE_SCALE, fExtraAlpha);

		fCurrentRule = -1;

	}

	/**
	 * Method getFontMetrics.
	 * 
	 * @return FontMetrics
	 * @see com.ralretia.gamelib.GraphicContext#getFontMetrics()
	 */
	public FontMetrics getFontMetrics() {
		// Metrics come from the scaled font, so they match the glyph sizes drawString actually
		// renders at the current fScaleRatio.
		return (FontMetrics) getScaledFont(fFont).getFontMetrics().getPlatformObject();
	}

	/**
	 * Method getFontMetrics.
	 * 
	 * @param f
	 *            Font
	 * @return FontMetrics
	 * @see com.ralretia.gamelib.GraphicContext#getFontMetrics(Font)
	 */
	public FontMetrics getFontMetrics(Font f) {
		// Unlike the no-argument version, the given font is measured at its own size, without
		// fScaleRatio.
		JOGLFont font = getCachedFont(f);
		return (FontMetrics) font.getFontMetrics().getPlatformObject();
	}

	/**
	 * Method translate.
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @see com.ralretia.gamelib.GraphicContext#translate(int, int)
	 */
	public void translate(int x, int y) {
		// The translation adds onto the current modelview; CHANGE first closes any open batch,
		// because matrix calls inside glBegin/glEnd are not allowed.
		checkOperationState(gl, CHANGE);

		gl.glTranslatef(x, y, 0);
	}

	/**
	 * Method setPaintMode.
	 */
	public void setPaintMode() {
		checkOperationState(gl, CHANGE);

		gl.glDisable(GL2.GL_COLOR_LOGIC_OP);
		fMode = false;
	}

	/**
	 * Method setXORMode.
	 * 
	 * @param aColor
	 *            Color
	 */
	public void setXORMode(Color aColor) {
		checkOperationState(gl, CHANGE);
		// Packs the XOR color as ARGB with the same layout as AWTColorToInt.
		fXORColor = (aColor.getAlpha() << 24) + (aColor.getRed() << 16)
				+ (aColor.getGreen() << 8) + aColor.getBlue();

		// With no forced alpha, blending is switched off so the XOR logic op works on plain
		// colors.
		if (fForcedAlpha == 1)
			checkBlend(gl, false);

		gl.glEnable(GL2.GL_COLOR_LOGIC_OP);
		gl.glLogicOp(GL2.GL_XOR);

		fState.fAlphaChanged = true;
		fExtraAlpha = fForcedAlpha;

		gl.glPixelTransferf(GL2.GL_ALPHA_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_RED_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_GREEN_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_BLUE_SCALE, fExtraAlpha);

		// fMode is set before validateColor, so that call already takes the XOR branch.
		fMode = true;

		validateColor();
	}

	/**
	 * Method getClipBounds.
	 * 
	 * @return Rectangle
	 * @see com.ralretia.gamelib.GraphicContext#getClipBounds()
	 */
	public Rectangle getClipBounds() {
		return fClip;
	}

	/**
	 * Method clipRect.
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param width
	 *            int
	 * @param height
	 *            int
	 * @see com.ralretia.gamelib.GraphicContext#clipRect(int, int, int, int)
	 */
	public void clipRect(int x, int y, int width, int height) {
		setClip(x, y, width, height);
	}

	/**
	 * Method setClip.
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param width
	 *            int
	 * @param height
	 *            int
	 * @see com.ralretia.gamelib.GraphicContext#setClip(int, int, int, int)
	 */
	public void setClip(int x, int y, int width, int height) {
		setClip(new Rectangle(x, y, width, height));
	}

	/**
	 * Method getClip.
	 * 
	 * @return Shape
	 * @see com.ralretia.gamelib.GraphicContext#getClip()
	 */
	public Shape getClip() {
		return fClip;
	}

	/**
	 * Method setClip.
	 * 
	 * @param clip
	 *            Shape
	 * @see com.ralretia.gamelib.GraphicContext#setClip(Shape)
	 */
	public void setClip(Shape clip) {
		checkOperationState(gl, CHANGE);

		// A null clip falls back to the rectangle from setDefaultClip; if none is set, scissoring
		// is turned off.
		Shape region = (clip == null) ? fDefaultClipRect : clip;
		
		if (region == null) {
			gl.glDisable(GL2.GL_SCISSOR_TEST);
			fClip = null;

		} else {
			if (region instanceof Rectangle) {

				gl.glEnable(GL2.GL_SCISSOR_TEST);

				// glScissor counts y from the bottom of the frame while the rectangle counts from
				// the top. With a frame height of 600 and r = (10, 20, 100, 50), the scissor box
				// starts at y = 600 - (20 + 50) = 530.
				Rectangle r = (Rectangle) region;
				// the scissor is relative to the frame bottom,
				// not the active viewport,
				// so we need to transform the rectangle here (we need to know the
				// full frame size)
				gl.glScissor(r.x, fFrame.getHeight() - (r.y + r.height), r.width,
						r.height);

				fClip = r;
			} else {
				// Non-rectangular shapes leave both the scissor and fClip as they were; only a
				// debug line is logged.
				Log.logDebug("non rect clipping not supported");
			}
		}

	}

	/**
	 * Method drawRect.
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param width
	 *            int
	 * @param height
	 *            int
	 * @see com.ralretia.gamelib.GraphicContext#drawRect(int, int, int, int)
	 */
	public void drawRect(int x, int y, int w, int h) {
		// Like AWT, the outline covers w + 1 by h + 1 pixels. Below 2 in either direction it is
		// drawn as one filled box. Otherwise it is drawn as four one-pixel strips: for w = 10 and
		// h = 5, the top and bottom strips are 11 wide at y and y + 5, and the side strips cover y
		// + 1 to y + 4 at x and x + 10.
		if (w < 0 || h < 0)
			return;

		if (w < 2 || h < 2)
			glrect(x, y, w + 1, h + 1);
		else {
			checkOperationState(gl, GL2.GL_QUADS);

			checkColor(gl, fState.fAskedColor);

			glrectXYWH(x, y, w + 1, 1);
			glrectXYWH(x, y + 1, 1, h - 1);
			glrectXYWH(x + w, y + 1, 1, h - 1);
			glrectXYWH(x, y + h, w + 1, 1);
		}

	}

	/**
	 * Method fillRect.
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param width
	 *            int
	 * @param height
	 *            int
	 * @see com.ralretia.gamelib.GraphicContext#fillRect(int, int, int, int)
	 */
	public void fillRect(int x, int y, int width, int height) {
		// Covers exactly width by height units with one quad in the shared GL_QUADS batch. Sizes
		// are not checked, so a negative size flips the quad instead of drawing nothing.
		checkOperationState(gl, GL2.GL_QUADS);

		checkColor(gl, fState.fAskedColor);
		gl.glVertex2f(x, y);
		gl.glVertex2f(x + width, y);
		gl.glVertex2f(x + width, y + height);
		gl.glVertex2f(x, y + height);
	}

	/**
	 * Method clearRect.
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param width
	 *            int
	 * @param height
	 *            int
	 * @see com.ralretia.gamelib.GraphicContext#clearRect(int, int, int, int)
	 */
	public void clearRect(int x, int y, int width, int height) {

	}

	/**
	 * Method roundRectCorner.
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param width
	 *            int
	 * @param height
	 *            int
	 * @param arcWidth
	 *            int
	 * @param arcHeight
	 *            int
	 * @param filled
	 *            boolean
	 */
	public void roundRectCorner(int x, int y, int width, int height,
			int arcWidth, int arcHeight, boolean filled) {
		// Draws a quarter ellipse around the current origin, from angle 0 to PI/2 in 32 steps of
		// PI/64. Filled, each step is a triangle from the origin; outlined, each step is one line
		// segment. The radii are integer halves, e.g. an arcWidth of 15 gives 7. The caller must
		// have closed any batch first, since glPushMatrix runs before this method opens its own.
		gl.glPushMatrix();

		checkOperationState(gl, filled ? GL2.GL_TRIANGLES : GL2.GL_LINES);

		float M_PI_2 = (float) (Math.PI / 2);
		float dt = M_PI_2 / 32;
		for (float t = 0; t < M_PI_2; t += dt) {
			if (filled)
				gl.glVertex2f(0, 0);

			gl.glVertex2d(arcWidth / 2 * Math.cos(t), Math.sin(t)
					* (arcHeight / 2));
			gl.glVertex2d(arcWidth / 2 * Math.cos(t + dt),
					Math.sin(t + dt) * (arcHeight / 2));
		}

		// Matrix calls are ignored inside glBegin/glEnd: the batch is closed first.
		checkOperationState(gl, CHANGE);
		gl.glPopMatrix();
	}

	/**
	 * Method roundRect.
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param width
	 *            int
	 * @param height
	 *            int
	 * @param arcWidth
	 *            int
	 * @param arcHeight
	 *            int
	 */
	public void roundRect(int x, int y, int width, int height, int arcWidth,
			int arcHeight, boolean filled) {
		// The straight parts are emitted first in a batch; the four quarter-ellipse corners follow
		// under their own matrices. Outlined, four GL_LINES segments span each edge between the
		// corner arcs. Filled, four border quads and one centre quad cover everything except the
		// corner arcs.
		checkColor(gl, fState.fAskedColor);

		if (!filled) {
			checkOperationState(gl, GL2.GL_LINES);

			// rectangles
			gl.glVertex2f(x + width - arcWidth / 2, y); // top
			gl.glVertex2f(x + arcWidth / 2, y);
			gl.glVertex2f(x + arcWidth / 2, y + height); // bottom
			gl.glVertex2f(x + width - arcWidth / 2, y + height);
			gl.glVertex2f(x, y + arcHeight / 2); // left
			gl.glVertex2f(x, y + height - arcHeight / 2);
			gl.glVertex2f(x + width, y + height - arcHeight / 2); // right
			gl.glVertex2f(x + width, y + arcHeight / 2);
		} else {
			checkOperationState(gl, GL2.GL_QUADS);

			// border rectangles
			gl.glVertex2f(x + width - arcWidth / 2, y); // top
			gl.glVertex2f(x + arcWidth / 2, y);
			gl.glVertex2f(x + arcWidth / 2, y + arcHeight / 2);
			gl.glVertex2f(x + width - arcWidth / 2, y + arcHeight / 2);

			gl.glVertex2f(x + width - arcWidth / 2, y + height - arcHeight / 2); // bottom
			gl.glVertex2f(x + arcWidth / 2, y + height - arcHeight / 2);
			gl.glVertex2f(x + arcWidth / 2, y + height);
			gl.glVertex2f(x + width - arcWidth / 2, y + height);

			gl.glVertex2f(x + 0, y + arcHeight / 2); // left
			gl.glVertex2f(x + 0, y + height - arcHeight / 2);
			gl.glVertex2f(x + arcWidth / 2, y + height - arcHeight / 2);
			gl.glVertex2f(x + arcWidth / 2, y + arcHeight / 2);

			gl.glVertex2f(x + width, y + height - arcHeight / 2); // right
			gl.glVertex2f(x + width, y + arcHeight / 2);
			gl.glVertex2f(x + width - arcWidth / 2, y + arcHeight / 2);
			gl.glVertex2f(x + width - arcWidth / 2, y + height - arcHeight / 2);

			// center
			gl.glVertex2f(x + arcWidth / 2, y + arcHeight / 2);
			gl.glVertex2f(x + width - arcWidth / 2, y + arcHeight / 2);
			gl.glVertex2f(x + width - arcWidth / 2, y + height - arcHeight / 2);
			gl.glVertex2f(x + arcWidth / 2, y + height - arcHeight / 2);
		}

		// Closes the edge batch, because the glPushMatrix, glTranslatef and glScalef calls below
		// are not allowed inside it.
		checkOperationState(gl, CHANGE);
		gl.glPushMatrix();

		float halfW = width / 2f;
		float halfH = height / 2f;

		// Moves the origin to the centre of the rectangle so each corner can be reached by
		// mirroring one offset.
		gl.glTranslatef(x + halfW, y + halfH, 0);

		{ // corners
			for (int i = 0; i < 4; i++) {
				// TODO: not very optimised.
				// we should try to align the matrix transformations...

				gl.glPushMatrix();

				// The signs give (+, +) for i = 0, (-, +) for i = 1, (-, -) for i = 2 and (+, -)
				// for i = 3. In each mirrored space, the offset of (halfW - arcWidth / 2, halfH -
				// arcHeight / 2) puts the arc's centre at its corner: width 100 and arcWidth 20
				// give an offset of 40 from the middle.
				gl.glScalef(((i == 1 || i == 2) ? -1 : 1), (i < 2) ? 1 : -1, 1);

				gl.glTranslatef(halfW - arcWidth / 2, halfH - arcHeight / 2, 0f);

				roundRectCorner(x, y, width, height, arcWidth, arcHeight, filled);

				gl.glPopMatrix();
			}
		}

		gl.glPopMatrix();
	}

	/**
	 * Method drawRoundRect.
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param width
	 *            int
	 * @param height
	 *            int
	 * @param arcWidth
	 *            int
	 * @param arcHeight
	 *            int
	 * @see com.ralretia.gamelib.GraphicContext#drawRoundRect(int, int, int,
	 *      int, int, int)
	 */
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth,
			int arcHeight) {
		roundRect(x, y, width, height, arcWidth, arcHeight, false);
	}

	/**
	 * Method fillRoundRect.
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param width
	 *            int
	 * @param height
	 *            int
	 * @param arcWidth
	 *            int
	 * @param arcHeight
	 *            int
	 * @see com.ralretia.gamelib.GraphicContext#fillRoundRect(int, int, int,
	 *      int, int, int)
	 */
	public void fillRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		roundRect(x, y, width, height, arcWidth, arcHeight, true);
	}

	/**
	 * Method drawLine.
	 * 
	 * @param x1
	 *            int
	 * @param y1
	 *            int
	 * @param x2
	 *            int
	 * @param y2
	 *            int
	 * @see com.ralretia.gamelib.GraphicContext#drawLine(int, int, int, int)
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		checkOperationState(gl, GL2.GL_LINES);

		checkColor(gl, fState.fAskedColor);

		// Horizontal and vertical lines are ordered low to high, then shifted so the segment runs
		// from 0.2 into the first pixel to 1.2 past the last, covering both endpoints. For y1 = y2
		// = 3, x1 = 10 and x2 = 4, the vertices are (4.2, 3.2) and (11.2, 3.2), which cover pixels
		// 4 to 10.
		if (y1 == y2) {
			float fx1 = x1;
			float fx2 = x2;
			float fy = y1 + 0.2f;

			if (x1 > x2) {
				float t = fx1;
				fx1 = fx2;
				fx2 = t;
			}

			gl.glVertex2f(fx1 + 0.2f, fy);
			gl.glVertex2f(fx2 + 1.2f, fy);
		} else if (x1 == x2) {
			float fx = x1 + 0.2f;
			float fy1 = y1;
			float fy2 = y2;

			if (y1 > y2) {
				float t = fy1;
				fy1 = fy2;
				fy2 = t;
			}

			gl.glVertex2f(fx, fy1 + 0.2f);
			gl.glVertex2f(fx, fy2 + 1.2f);

		} else {
			// TODO: check why on OGL, diagonals are not oriented like
			// the awt one....
			float fx1 = x1;
			float fy1 = y1;
			float fx2 = x2;
			float fy2 = y2;

			// Diagonals keep their direction and shift each end toward the inside of its pixel. x1
			// = 0 and x2 = 5 give 0.2 and 6, while x1 = 5 and x2 = 0 give 5.8 and -0.2; y is
			// treated the same way.
			if (x1 < x2) {
				fx1 += 0.2f;
				fx2 += 1f;
			} else {
				fx1 += 0.8f;
				fx2 -= 0.2f;
			}

			if (y1 < y2) {
				fy1 += 0.2f;
				fy2 += 1f;
			} else {
				fy1 += 0.8f;
				fy2 -= 0.2f;
			}

			gl.glVertex2f(fx1, fy1);
			gl.glVertex2f(fx2, fy2);
		}

	}

	/**
	 * Same endpoint rules as drawLine, but the two vertices get different colors, so GL shades the
	 * segment between them. setColor changes the context's color, so after the call the asked
	 * color is endColor.
	 */
	public void drawGradientLine(int x1, int y1, Color startColor, int x2,
			int y2, Color endColor) {
		checkOperationState(gl, GL2.GL_LINES);
		setColor(startColor); // set the initial state
		checkColor(gl, fState.fAskedColor);

		if (y1 == y2) {
			float fx1 = x1;
			float fx2 = x2;
			float fy = y1 + 0.2f;

			if (x1 > x2) {
				float t = fx1;
				fx1 = fx2;
				fx2 = t;
			}

			gl.glVertex2f(fx1 + 0.2f, fy);
			setColor(endColor);
			checkColor(gl, fState.fAskedColor);		
			gl.glVertex2f(fx2 + 1.2f, fy);
		} else if (x1 == x2) {
			float fx = x1 + 0.2f;
			float fy1 = y1;
			float fy2 = y2;

			if (y1 > y2) {
				float t = fy1;
				fy1 = fy2;
				fy2 = t;
			}

			gl.glVertex2f(fx, fy1 + 0.2f);
			setColor(endColor);
			checkColor(gl, fState.fAskedColor);
			gl.glVertex2f(fx, fy2 + 1.2f);

		} else {
			// TODO: check why on OGL, diagonals are not oriented like
			// the awt one....
			float fx1 = x1;
			float fy1 = y1;
			float fx2 = x2;
			float fy2 = y2;

			if (x1 < x2) {
				fx1 += 0.2f;
				fx2 += 1f;
			} else {
				fx1 += 0.8f;
				fx2 -= 0.2f;
			}

			if (y1 < y2) {
				fy1 += 0.2f;
				fy2 += 1f;
			} else {
				fy1 += 0.8f;
				fy2 -= 0.2f;
			}

			gl.glVertex2f(fx1, fy1);
			setColor(endColor);
			checkColor(gl, fState.fAskedColor);
			gl.glVertex2f(fx2, fy2);
		}

	}

	/**
	 * Method draw3DRect.
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param width
	 *            int
	 * @param height
	 *            int
	 * @param raised
	 *            boolean
	 * @see com.ralretia.gamelib.GraphicContext#draw3DRect(int, int, int,
	 *      int, boolean)
	 */
	public void draw3DRect(int x, int y, int width, int height, boolean raised) {

	}

	/**
	 * Method fill3DRect.
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param width
	 *            int
	 * @param height
	 *            int
	 * @param raised
	 *            boolean
	 * @see com.ralretia.gamelib.GraphicContext#fill3DRect(int, int, int,
	 *      int, boolean)
	 */
	public void fill3DRect(int x, int y, int width, int height, boolean raised) {

	}

	/**
	 * Method drawOval.
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param width
	 *            int
	 * @param height
	 *            int
	 * @see com.ralretia.gamelib.GraphicContext#drawOval(int, int, int, int)
	 */
	public void drawOval(int x, int y, int width, int height) {
		// A full 0 to 360 sweep through drawArc, which closes the outline with GL_LINE_LOOP.
		drawArc(x, y, width, height, 0, 360);
	}

	/**
	 * Method fillOval.
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param width
	 *            int
	 * @param height
	 *            int
	 * @see com.ralretia.gamelib.GraphicContext#fillOval(int, int, int, int)
	 */
	public void fillOval(int x, int y, int width, int height) {

		fillArc(x, y, width, height, 0, 360);
	}

	/**
	 * Method drawArc.
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param width
	 *            int
	 * @param height
	 *            int
	 * @param startAngle
	 *            int
	 * @param arcAngle
	 *            int
	 * @see com.ralretia.gamelib.GraphicContext#drawArc(int, int, int, int,
	 *      int, int)
	 */
	public void drawArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		// GL_LINE_LOOP joins the last vertex back to the first, so a partial arc is drawn as a
		// closed outline. Angle 0 gives (x, y + height) and 90 gives (x + width, y). A 360 sweep
		// emits 73 vertices, and a negative arcAngle emits none.
		checkOperationState(gl, GL2.GL_LINE_LOOP);

		checkColor(gl, fState.fAskedColor);

		// Loop limit compares the angle with startAngle+arcAngle. Steps are 5
		// degrees, and x,y is the center, with width and height used as radii.
		for (int angle = startAngle; angle <= startAngle + arcAngle; angle += 5)
			gl.glVertex2d(x + Math.sin(Math.toRadians(angle)) * width, y
					+ Math.cos(Math.toRadians(angle)) * height);

		// The loop is ended at once, so vertices of the next drawing call cannot continue it.
		checkOperationState(gl, RESET);
	}

	/**
	 * Method fillArc.
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param width
	 *            int
	 * @param height
	 *            int
	 * @param startAngle
	 *            int
	 * @param arcAngle
	 *            int
	 * @see com.ralretia.gamelib.GraphicContext#fillArc(int, int, int, int,
	 *      int, int)
	 */
	public void fillArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {

		// CHANGE closes any batch before checkBlend, since enabling GL_BLEND is not allowed inside
		// glBegin/glEnd.
		checkOperationState(gl, CHANGE);

		checkBlend(gl, true);

		checkOperationState(gl, GL2.GL_TRIANGLE_FAN);

		checkColor(gl, fState.fAskedColor);

		// The centre is the fan's hub; each following arc point forms a triangle with it and the
		// previous point.
		gl.glVertex2f(x, y);
		for (int angle = startAngle; angle <= startAngle + arcAngle; angle += 5)
			gl.glVertex2d(x + Math.sin(Math.toRadians(angle)) * width, y
					+ Math.cos(Math.toRadians(angle)) * height);

		checkOperationState(gl, RESET);
	}

	/**
	 * Method drawPolyline.
	 * 
	 * @param xPoints
	 *            int[]
	 * @param yPoints
	 *            int[]
	 * @param nPoints
	 *            int
	 * @see com.ralretia.gamelib.GraphicContext#drawPolyline(int[], int[],
	 *      int)
	 */
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		// Reads the first and last points, so nPoints must be at least 1. When they coincide a
		// loop is used, which also draws the segment back to the start.
		boolean isClosed = xPoints[nPoints - 1] == xPoints[0]
				&& yPoints[nPoints - 1] == yPoints[0];

		checkOperationState(gl, isClosed ? GL2.GL_LINE_LOOP : GL2.GL_LINE_STRIP);

		checkColor(gl, fState.fAskedColor);

		for (int i = 0; i < nPoints; i++)
			gl.glVertex2i(xPoints[i], yPoints[i]);

		// The strip or loop is closed at once, so the next primitive does not join onto it.
		checkOperationState(gl, RESET);

	}

	/**
	 * Method drawPolygon.
	 * 
	 * @param x
	 *            int[]
	 * @param y
	 *            int[]
	 * @param nPoints
	 *            int
	 * @see com.ralretia.gamelib.GraphicContext#drawPolygon(int[], int[],
	 *      int)
	 */
	public void drawPolygon(int[] x, int[] y, int nPoints) {
	}

	/**
	 * Method fillPolygon.
	 * 
	 * @param xPoints
	 *            int[]
	 * @param yPoints
	 *            int[]
	 * @param nPoints
	 *            int
	 * @see com.ralretia.gamelib.GraphicContext#fillPolygon(int[], int[],
	 *      int)
	 */
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		// Reads the first and last points, so nPoints must be at least 1. GL_POLYGON fills as
		// expected only for convex outlines, and the batch is closed after the points.
		boolean isClosed = xPoints[nPoints - 1] == xPoints[0]
				&& yPoints[nPoints - 1] == yPoints[0];

		checkOperationState(gl, GL2.GL_POLYGON);

		checkColor(gl, fState.fAskedColor);

		for (int i = 0; i < nPoints; i++)
			gl.glVertex2i(xPoints[i], yPoints[i]);

		checkOperationState(gl, RESET);
	}

	/**
	 * Method drawString.
	 * 
	 * @param text
	 *            String
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @see com.ralretia.gamelib.GraphicContext#drawString(String, int, int)
	 */
	public void drawString(String text, int x, int y) {
		// The glyph cache is built on the first call against this context's current gl, with a
		// 1024 by 512 size, and kept in this instance for later strings.
		if (glyphCache == null) {
			glyphCache = new PackRectGlyphCache(gl, 1024, 512);
		}

		drawStringPackRect(text, x, y);
	}

	private PackRectGlyphCache glyphCache;

	/**
	 * Uploads each glyph into the 32x32 mask texture one tile at a time and draws one textured
	 * quad per tile. A 40 by 20 glyph becomes two tiles, 32x20 and 8x20; the second uses texture
	 * coordinates up to 8 / 32 = 0.25 across.
	 */
	private void drawStringNoCache(String text, int x, int y) {
		checkOperationState(gl, GL2.GL_TEXTURE_2D);
		checkColor(gl, fState.fAskedColor);

		gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_DECAL);

		initCellTex();

		checkBlend(gl, true);

		gl.glBindTexture(GL2.GL_TEXTURE_2D, fMaskTextureID);
		gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
				GL2.GL_MODULATE);
		gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MAG_FILTER,
				GL2.GL_NEAREST);
		gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MIN_FILTER,
				GL2.GL_NEAREST);

		// Glyph rows are tightly packed bytes of any width, so the unpack alignment must be 1.
		gl.glPixelStorei(GL2.GL_UNPACK_ALIGNMENT, 1);

		float tx1 = 0f, ty1 = 0f, tx2 = 0f, ty2 = 0f;

		// each glyph is uploaded in 32x32 tiles into the mask texture
		int tw = 32;
		int th = 32;

		// y is given as the baseline; subtracting the ascent gives the top edge where glyph
		// bitmaps start.
		int yo = y - getFontMetrics().getAscent();

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);

			// Control characters below 32 are skipped and do not move the pen.
			if (c < 32)
				continue;

			JOGLFont.GrayChar tex = fFont.getCharTexture(c);

			if (tex != null) {
				int w = tex.w;
				y = yo;
				int h = tex.h;

				int x0 = x;

				// A row length of the full glyph width makes SKIP_PIXELS and SKIP_ROWS select the
				// tile's sub-rectangle inside the glyph's gray array.
				gl.glPixelStorei(GL2.GL_UNPACK_ROW_LENGTH, tex.w);

				for (int sy = 0; sy < h;) {
					x = x0;

					// The last row and column of tiles are clamped to what remains of the glyph.
					int sh = (sy + th > h) ? h - sy : th;

					for (int sx = 0; sx < w;) {
						int sw = (sx + tw > w) ? w - sx : tw;

						gl.glPixelStorei(GL2.GL_UNPACK_SKIP_PIXELS, sx);
						gl.glPixelStorei(GL2.GL_UNPACK_SKIP_ROWS, sy);

						gl.glTexSubImage2D(GL2.GL_TEXTURE_2D, 0, 0, 0, sw, sh,
								GL2.GL_LUMINANCE, GL2.GL_UNSIGNED_BYTE,
								ByteBuffer.wrap(tex.gray));

						tx2 = (float) sw / tw;
						ty2 = (float) sh / th;

						// This batch is opened directly rather than through checkOperationState,
						// which keeps recording GL_TEXTURE_2D; the texture upload before it needs
						// no batch open.
						gl.glBegin(GL2.GL_QUADS);
						gl.glTexCoord2f(tx1, ty1);
						gl.glVertex2i(x, y);
						gl.glTexCoord2f(tx2, ty1);
						gl.glVertex2i(x + sw, y);
						gl.glTexCoord2f(tx2, ty2);
						gl.glVertex2i(x + sw, y + sh);
						gl.glTexCoord2f(tx1, ty2);
						gl.glVertex2i(x, y + sh);
						gl.glEnd();

						sx += tw;
						x += tw;
					}

					sy += th;
					y += th;
				}

				// The pen advances by the glyph's bitmap width, not by a font advance.
				x = x0 + tex.w;
			}
		}

		// Row length and skips go back to 0 and alignment to 4, the GL defaults, so later uploads
		// elsewhere read their data as usual.
		gl.glPixelStorei(GL2.GL_UNPACK_ROW_LENGTH, 0);
		gl.glPixelStorei(GL2.GL_UNPACK_SKIP_PIXELS, 0);
		gl.glPixelStorei(GL2.GL_UNPACK_SKIP_ROWS, 0);
		gl.glPixelStorei(GL2.GL_UNPACK_ALIGNMENT, 4);
	}

	/**
	 * The small cache takes glyphs that fit its cell size and the big cache takes the rest; both
	 * are static and shared by every instance.
	 */
	private static GlyphCache fBigGlyphCache;
	private static GlyphCache fSmallGlyphCache;

	/**
	 * Draws the whole string in one GL_QUADS block, closing it only when a glyph lives in a
	 * different cache texture or first has to be uploaded.
	 */
	private void drawStringCache(String text, int x, int y) {
		GlyphCache gc = fSmallGlyphCache;

		// select the texture
		checkOperationState(gl, GL2.GL_TEXTURE_2D);
		checkColor(gl, fState.fAskedColor);

		checkBlend(gl, true);

		gl.glBindTexture(GL2.GL_TEXTURE_2D, gc.getCacheID());
		gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
		gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_S,
				GL2.GL_CLAMP_TO_EDGE);
		gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_T,
				GL2.GL_CLAMP_TO_EDGE);

		gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MAG_FILTER,
				GL2.GL_LINEAR);
		gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MIN_FILTER,
				GL2.GL_LINEAR);

		gl.glPixelStorei(GL2.GL_UNPACK_ALIGNMENT, 1);

		gl.glBegin(GL2.GL_QUADS);

		y = y - getFontMetrics().getAscent();
		// draw all letters from the text
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);

			if (c < 32)
				continue;

			JOGLFont.GrayChar tex = getScaledFont(fFont).getCharTexture(c);

			if (tex != null) {

				// the char lives in another cache texture: switch to it
				if (tex.fCache != null && tex.fCache.fCache != gc) {
					gl.glEnd();

					gc = tex.fCache.fCache;

					gl.glBindTexture(GL2.GL_TEXTURE_2D, gc.getCacheID());
					gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
							GL2.GL_MODULATE);
					gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_S,
							GL2.GL_REPEAT);
					gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_T,
							GL2.GL_REPEAT);

					gl.glTexParameteri(GL2.GL_TEXTURE_2D,
							GL2.GL_TEXTURE_MAG_FILTER, GL2.GL_LINEAR);
					gl.glTexParameteri(GL2.GL_TEXTURE_2D,
							GL2.GL_TEXTURE_MIN_FILTER, GL2.GL_LINEAR);

					gl.glPixelStorei(GL2.GL_UNPACK_ALIGNMENT, 1);

					// start new block
					gl.glBegin(GL2.GL_QUADS);
				}

				int width = tex.w;
				int height = tex.h;

				// if the char was not cached, copy it into the texture cache
				if (tex.fCache == null) {
					// stop GL_QUADS to copy into the texture
					gl.glEnd();

					if (width <= fSmallGlyphCache.getCellWidth()
							&& height <= fSmallGlyphCache.getCellHeight())
						gc = fSmallGlyphCache;
					else {
						gc = fBigGlyphCache;
					}

					// ensure the state is restored after we change it
					gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);

					gl.glColor3f(1, 1, 1);

					gl.glDisable(GL2.GL_COLOR_LOGIC_OP);

					gl.glBlendFunc(GL2.GL_ONE, GL2.GL_ONE_MINUS_SRC_ALPHA);

					gl.glDisable(GL2.GL_BLEND);
					gl.glPixelTransferf(GL2.GL_ALPHA_SCALE, 1);
					gl.glPixelTransferf(GL2.GL_RED_SCALE, 1);
					gl.glPixelTransferf(GL2.GL_GREEN_SCALE, 1);
					gl.glPixelTransferf(GL2.GL_BLUE_SCALE, 1);

					gl.glBindTexture(GL2.GL_TEXTURE_2D, gc.getCacheID());
					gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
							GL2.GL_DECAL);

					gl.glTexParameteri(GL2.GL_TEXTURE_2D,
							GL2.GL_TEXTURE_WRAP_S, GL2.GL_REPEAT);
					gl.glTexParameteri(GL2.GL_TEXTURE_2D,
							GL2.GL_TEXTURE_WRAP_T, GL2.GL_REPEAT);

					gl.glTexParameteri(GL2.GL_TEXTURE_2D,
							GL2.GL_TEXTURE_MAG_FILTER, GL2.GL_LINEAR);
					gl.glTexParameteri(GL2.GL_TEXTURE_2D,
							GL2.GL_TEXTURE_MIN_FILTER, GL2.GL_LINEAR);

					gl.glPixelStorei(GL2.GL_UNPACK_ALIGNMENT, 1);

					gc.add(gl, tex);

					// restore the opengl state
					gl.glPopAttrib();

					// rebind the cache texture, used for the quads later
					gl.glBindTexture(GL2.GL_TEXTURE_2D, gc.getCacheID());
					gl.glBegin(GL2.GL_QUADS);

					// If the add did not assign a cell, the glyph is skipped without moving the
					// pen.
					if (tex.fCache == null) {
						Log.logDebug("ARGGGHHH, cache does not work");
						continue;
					}
				}

				GlyphCache.GlyphCell cell = tex.fCache;

				// Counts how often this cached cell has been drawn.
				cell.fTimesRendered++;

				// The quad starts at the pen's top-left and has the glyph's size; the cell
				// supplies its texture coordinates.
				float x1 = x;
				float y1 = y;
				float x2 = x1 + width;
				float y2 = y1 + height;

				gl.glTexCoord2f(cell.tx1, cell.ty1);
				gl.glVertex2f(x1, y1);
				gl.glTexCoord2f(cell.tx2, cell.ty1);
				gl.glVertex2f(x2, y1);
				gl.glTexCoord2f(cell.tx2, cell.ty2);
				gl.glVertex2f(x2, y2);
				gl.glTexCoord2f(cell.tx1, cell.ty2);
				gl.glVertex2f(x1, y2);

				// Unlike drawStringNoCache, the pen moves by the glyph's advance rather than its
				// bitmap width.
				x += tex.advance;
			}
		}

		// finish the text block
		gl.glEnd();

		gl.glPixelStorei(GL2.GL_UNPACK_ALIGNMENT, 4);
	}

	/**
	 * One timestamp is taken per string and passed with every glyph. prepareRender runs once
	 * before the loop, and each render call returns the advance that moves the pen.
	 */
	private void drawStringPackRect(String text, int x, int y) {

		checkOperationState(gl, GL2.GL_TEXTURE_2D);
		checkColor(gl, fState.fAskedColor);

		checkBlend(gl, true);

		y = y - getFontMetrics().getAscent();

		long tm = System.currentTimeMillis();

		glyphCache.prepareRender(this, gl);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);

			if (c < 32)
				continue;
			// draw all letters from the text
			x += glyphCache.render(this, gl, getScaledFont(fFont), c, x, y, tm);
		}
	}

	/**
	 * Set by setDefaultClip and cleared by reset; used by setClip when it is given null.
	 */
	private Rectangle fDefaultClipRect;

	/**
	 * The derived-font cache is cleared only when the ratio actually changes, so setting the same
	 * ratio again keeps the resized fonts.
	 */
	public void setScaleRatio(float scaleRatio) {
		if (fScaleRatio != scaleRatio) {
			fDerivedFontCache.clear();
		}

		fScaleRatio = scaleRatio;
	}

	/**
	 * Method drawImage, not supported for AWT images.
	 * 
	 * @param img
	 *            Image
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param obs
	 *            ImageObserver
	 * @return boolean
	 */
	public boolean drawImage(Image img, int x, int y, ImageObserver obs) {

		// AWT images are not drawn; the call always reports failure.
		return false;
	}

	/**
	 * Method drawImage.
	 * 
	 * @param img
	 *            Pixmap
	 * @param x
	 *            float
	 * @param y
	 *            float
	 * @param obs
	 *            ImageObserver
	 * @return boolean
	 */
	public boolean drawImage(Pixmap img, float x, float y, ImageObserver obs) {
		// Draws the pixmap at its own size with its top-left at (x, y); texture coordinates run
		// from 0 to getGLWidth and getGLHeight. Passing the target to checkOperationState closes
		// any primitive batch and enables that texture target.
		if (img == null)
			return false;

		boolean blendEnabled = false;

		JOGLPixmap pix = (JOGLPixmap) img;

		checkOperationState(gl, pix.getTarget());

		pix.bind(gl);

		// MODULATE multiplies each texel by the current color, which checkColor sets from white
		// scaled by fExtraAlpha. With a factor of 0.5 that color is (0.5, 0.5, 0.5, 0.5), so the
		// premultiplied image is drawn at half strength. An opaque pixmap with no forced alpha
		// uses DECAL and draws its texels as they are.
		if (pix.hasAlpha() || fForcedAlpha != 1) {
			checkBlend(gl, true);

			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
					GL2.GL_MODULATE);
		} else
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
					GL2.GL_DECAL);

		gl.glPushMatrix();

		checkColor(gl, 0xffffffff);

		gl.glTranslatef(x, y, 0);

		// The quad is begun directly while fOperationState still records the texture target, so
		// the next checkOperationState only disables the target and needs no glEnd.
		gl.glBegin(GL2.GL_QUADS);

		gl.glTexCoord2f(0, 0);
		gl.glVertex2f(0, 0);

		gl.glTexCoord2f(0, pix.getGLHeight());
		gl.glVertex2f(0, pix.getHeight());

		gl.glTexCoord2f(pix.getGLWidth(), pix.getGLHeight());
		gl.glVertex2f(pix.getWidth(), pix.getHeight());

		gl.glTexCoord2f(pix.getGLWidth(), 0);
		gl.glVertex2f(pix.getWidth(), 0);

		gl.glEnd();

		gl.glPopMatrix();

		return true;
	}

	/**
	 * Same as the float version but tinted: the given color replaces white as the modulating
	 * color, and nearest filtering keeps texels sharp.
	 */
	public boolean drawImage(Pixmap img, int x, int y, Color color,
			ImageObserver obs) {
		if (img == null)
			return false;

		boolean blendEnabled = false;

		JOGLPixmap pix = (JOGLPixmap) img;

		checkOperationState(gl, pix.getTarget());

		pix.bind(gl);

		if (pix.hasAlpha() || fForcedAlpha != 1) {
			checkBlend(gl, true);

			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
					GL2.GL_MODULATE);
		} else
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
					GL2.GL_DECAL);

		gl.glTexParameteri(pix.getTarget(), GL2.GL_TEXTURE_MAG_FILTER,
				GL2.GL_NEAREST);
		gl.glTexParameteri(pix.getTarget(), GL2.GL_TEXTURE_MIN_FILTER,
				GL2.GL_NEAREST);

		gl.glPushMatrix();

		checkColor(gl, AWTColorToInt(color));

		gl.glTranslatef(x, y, 0);

		gl.glBegin(GL2.GL_QUADS);

		gl.glTexCoord2f(0, 0);
		gl.glVertex2f(0, 0);

		gl.glTexCoord2f(0, pix.getGLHeight());
		gl.glVertex2f(0, pix.getHeight());

		gl.glTexCoord2f(pix.getGLWidth(), pix.getGLHeight());
		gl.glVertex2f(pix.getWidth(), pix.getHeight());

		gl.glTexCoord2f(pix.getGLWidth(), 0);
		gl.glVertex2f(pix.getWidth(), 0);

		gl.glEnd();

		gl.glPopMatrix();

		return true;
	}

	/**
	 * Blending is enabled only when a forced alpha is in effect, since the Texture's own alpha is
	 * not checked here; corner texture coordinates come from getImageTexCoords.
	 */
	public boolean drawImage(Texture t, int x, int y) {
		if (t == null)
			return false;

		checkOperationState(gl, t.getTarget());

		t.bind(gl);

		if (fForcedAlpha != 1) {
			checkBlend(gl, true);

			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
					GL2.GL_MODULATE);
		} else
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
					GL2.GL_DECAL);

		gl.glPushMatrix();

		checkColor(gl, 0xffffffff);

		gl.glTranslatef(x, y, 0);

		gl.glBegin(GL2.GL_QUADS);

		TextureCoords c = t.getImageTexCoords();

		gl.glTexCoord2f(0, 0);
		gl.glVertex2f(0, 0);

		gl.glTexCoord2f(c.left(), c.bottom());
		gl.glVertex2f(0, t.getHeight());

		gl.glTexCoord2f(c.right(), c.bottom());
		gl.glVertex2f(t.getWidth(), t.getHeight());

		gl.glTexCoord2f(c.right(), c.top());
		gl.glVertex2f(t.getWidth(), 0);

		gl.glEnd();

		gl.glPopMatrix();

		return true;
	}

	/**
	 * Method drawImage.
	 * 
	 * @param img
	 *            Pixmap
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param observer
	 *            ImageObserver
	 * @return boolean
	 * @see com.ralretia.gamelib.GraphicContext#drawImage(Pixmap, int,
	 *      int, ImageObserver)
	 */
	public boolean drawImage(Pixmap img, int x, int y, ImageObserver observer) {
		if (img == null)
			return false;

		JOGLPixmap pix = (JOGLPixmap) img;
		// The drawn size is the pixmap size times fScaleRatio, truncated: 64 by 32 at ratio 1.5
		// becomes 96 by 48.
		int height = (int) (pix.getHeight() * fScaleRatio);
		int width = (int) (pix.getWidth() * fScaleRatio);
		return drawImage(img, x, y, width, height, observer);
	}

	/**
	 * Fills a w by h area with repeated copies of the pixmap at its scaled size.
	 */
	public boolean drawTiledImage(Pixmap img, int x, int y, int w, int h) {
		if (img == null)
			return false;

		JOGLPixmap pix = (JOGLPixmap) img;

		float pixW = pix.getWidth() * fScaleRatio;
		float pixH = pix.getHeight() * fScaleRatio;

		checkOperationState(gl, pix.getTarget());

		pix.bind(gl);

		if (pix.hasAlpha() || fForcedAlpha != 1) {
			checkBlend(gl, true);

			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
					GL2.GL_MODULATE);
		} else
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
					GL2.GL_DECAL);

		// With repeat wrapping, texture coordinates beyond one copy tile by themselves, so a
		// single quad fills the whole area. With w = 100 and a 32-unit copy, pw is 3.125: the quad
		// is 32 * 3.125 = 100 wide and its coordinates reach 3.125 times getGLWidth.
		boolean tileable = (pix.getTarget() == GL2.GL_TEXTURE_2D) && fFrame.textureTilable();
		
		if (tileable) {
			gl.glTexParameteri(pix.getTarget(), GL2.GL_TEXTURE_WRAP_S, GL2.GL_REPEAT);
			gl.glTexParameteri(pix.getTarget(), GL2.GL_TEXTURE_WRAP_T, GL2.GL_REPEAT);
		}
		
		gl.glPushMatrix();

		checkColor(gl, 0xffffffff);

		gl.glTranslatef(x, y, 0);

		if (tileable) {
			// the texture repeats itself, a single quad is enough
			float pw = w / pixW;
			float ph = h / pixH;

			gl.glBegin(GL2.GL_QUADS);

			gl.glTexCoord2f(0, 0);
			gl.glVertex2f(0, 0);

			gl.glTexCoord2f(0, pix.getGLHeight() * ph);
			gl.glVertex2f(0, pixH * ph);

			gl.glTexCoord2f(pix.getGLWidth() * pw, pix.getGLHeight() * ph);
			gl.glVertex2f(pixW * pw, (pixH) * ph);

			gl.glTexCoord2f(pix.getGLWidth() * pw, 0);
			gl.glVertex2f(pixW * pw, 0);

			gl.glEnd();
		} else {
			// draw one quad per tile, the last ones clipped
			pixW = (float)Math.ceil(pixW);
			pixH = (float)Math.ceil(pixH);
			
			for (int dy = 0; dy < h; dy += pixH) {
				for (int dx = 0; dx < w; dx += pixW) {

					int rw = (int) ((dx + pixW) > w ? (w % pixW) : pixW);
					int rh = (int) ((dy + pixH) > h ? (h % pixH) : pixH);

					float pw = rw / (pixW);
					float ph = rh / (pixH);

					gl.glPushMatrix();

					gl.glTranslatef(dx, dy, 0);

					gl.glBegin(GL2.GL_QUADS);

					gl.glTexCoord2f(0, 0);
					gl.glVertex2f(0, 0);

					gl.glTexCoord2f(0, pix.getGLHeight() * ph);
					gl.glVertex2f(0, pixH * ph);

					gl.glTexCoord2f(pix.getGLWidth() * pw, pix.getGLHeight()
							* ph);
					gl.glVertex2f(pixW * pw, (pixH) * ph);

					gl.glTexCoord2f(pix.getGLWidth() * pw, 0);
					gl.glVertex2f(pixW * pw, 0);
					gl.glEnd();

					gl.glPopMatrix();

				}
			}
		}

		gl.glPopMatrix();

		return true;
	}

	/**
	 * Outside XOR mode, a factor of 1 sends the color as bytes, premultiplied by its own alpha
	 * when that alpha is not 255. Using a + (a >> 7) as the factor with >> 8 in place of a divide
	 * by 255: alpha 128 gives a factor of 129, so red 255 becomes (255 * 129) >> 8 = 128. Any
	 * other factor scales all four channels by fExtraAlpha as floats; opaque white at 0.5 becomes
	 * (0.5, 0.5, 0.5, 0.5).
	 */
	private void validateColor() {
		if (!fMode) {
			float ea = fExtraAlpha;
			int a = (fState.fColor >>> 24) & 0xff;

			if (ea == 1f) {
				int r = (fState.fColor >>> 16) & 0xff;
				int g = (fState.fColor >>> 8) & 0xff;
				int b = fState.fColor & 0xff;

				if (a != 255) {
					// premultiply the color by its alpha
					int a2 = a + (a >> 7);
					r = (r * a2) >> 8;
					g = (g * a2) >> 8;
					b = (b * a2) >> 8;
				}

				gl.glColor4ub((byte) r, (byte) g, (byte) b, (byte) a);
			} else {
				float fa = (a / 255f) * ea;
				float r = (((fState.fColor >>> 16) & 0xff) / 255f) * ea;
				float g = (((fState.fColor >>> 8) & 0xff) / 255f) * ea;
				float b = ((fState.fColor & 0xff) / 255f) * ea;

				gl.glColor4f(r, g, b, fa);
			}
		} else {
			// The XOR is applied to the stored fColor itself, so the XORed value is what later
			// checkColor comparisons see. The color is sent without alpha.
			fState.fColor ^= fXORColor;

			gl.glColor3ub((byte) ((fState.fColor >>> 16) & 0xff),
					(byte) ((fState.fColor >>> 8) & 0xff),
					(byte) (fState.fColor & 0xff));
		}

		// Clearing the flag lets checkColor skip the next call when the ARGB value is unchanged.
		fState.fAlphaChanged = false;
	}

	/**
	 * Draws at the scaled size with source-over and the given factor, then resets the composite.
	 * With no forced alpha, alpha 0.5 sets fExtraAlpha to 0.5 for the draw and back to 1
	 * afterwards.
	 */
	public boolean drawTranslucent(Pixmap img, int x, int y, float alpha,
			ImageObserver observer) {
		if (img == null)
			return false;

		setAlphaComposite(AlphaComposite.SRC_OVER, alpha);

		drawImage(img, x, y, observer);

		resetComposite();

		return true;
	}

	public boolean drawTranslucent(Pixmap img, int x, int y, int w, int h,
			float alpha, ImageObserver observer) {
		if (img == null)
			return false;

		setAlphaComposite(AlphaComposite.SRC_OVER, alpha);

		// The image is drawn at the requested w and h.
		drawImage(img, x, y, w, h, observer);

		resetComposite();

		return true;
	}

	/**
	 * Method drawImage.
	 * 
	 * @param img
	 *            Pixmap
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param width
	 *            int
	 * @param height
	 *            int
	 * @param obs
	 *            ImageObserver
	 * @return boolean
	 * @see com.ralretia.gamelib.GraphicContext#drawImage(Pixmap, int,
	 *      int, int, int, ImageObserver)
	 */
	public boolean drawImage(Pixmap img, int x, int y, int width, int height,
			ImageObserver obs) {

		// Stretches the whole pixmap over width by height, without fScaleRatio. The filters are
		// chosen by whether the pixmap carries mipmaps.
		if (img == null)
			return false;

		JOGLPixmap pix = (JOGLPixmap) img;

		checkOperationState(gl, pix.getTarget());

		pix.bind(gl);

		if (pix.hasAlpha() || fForcedAlpha != 1) {
			checkBlend(gl, true);

			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
					GL2.GL_MODULATE);
		} else
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
					GL2.GL_DECAL);

		if (pix.isMipmap()) {
			gl.glTexParameteri(pix.getTarget(), GL2.GL_TEXTURE_MAG_FILTER,
					GL2.GL_LINEAR_MIPMAP_LINEAR);

			gl.glTexParameteri(pix.getTarget(), GL2.GL_TEXTURE_MIN_FILTER,
					GL2.GL_LINEAR_MIPMAP_LINEAR);
		} else {
			gl.glTexParameteri(pix.getTarget(), GL2.GL_TEXTURE_MAG_FILTER,
					GL2.GL_LINEAR);
			gl.glTexParameteri(pix.getTarget(), GL2.GL_TEXTURE_MIN_FILTER,
					GL2.GL_LINEAR);
		}

		gl.glPushMatrix();

		checkColor(gl, 0xffffffff);

		gl.glTranslatef(x, y, 0);

		gl.glBegin(GL2.GL_QUADS);

		gl.glTexCoord2f(0, 0);
		gl.glVertex2f(0, 0);
		gl.glTexCoord2f(0, pix.getGLHeight());
		gl.glVertex2f(0, height);

		gl.glTexCoord2f(pix.getGLWidth(), pix.getGLHeight());
		gl.glVertex2f(width, height);

		gl.glTexCoord2f(pix.getGLWidth(), 0);
		gl.glVertex2f(width, 0);

		gl.glEnd();

		gl.glPopMatrix();

		return true;
	}

	/**
	 * Method drawImage.
	 * 
	 * @param img
	 *            Pixmap
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param width
	 *            int
	 * @param height
	 *            int
	 * @param color
	 *            Color
	 * @param obs
	 *            ImageObserver
	 * @return boolean
	 * @see com.ralretia.gamelib.GraphicContext#drawImage(Pixmap, int,
	 *      int, int, int, Color, ImageObserver)
	 */
	public boolean drawImage(Pixmap img, int x, int y, int width, int height,
			Color color, ImageObserver obs) {
		// Tinted with the given color instead of white, with the resize done by a scale matrix
		// instead of by the vertex positions.
		if (img == null)
			return false;

		JOGLPixmap pix = (JOGLPixmap) img;

		checkOperationState(gl, pix.getTarget());

		pix.bind(gl);

		if (pix.hasAlpha() || fForcedAlpha != 1) {
			checkBlend(gl, true);

			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
					GL2.GL_MODULATE);
		} else
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
					GL2.GL_DECAL);

		gl.glPushMatrix();

		checkColor(gl, AWTColorToInt(color));

		gl.glTranslatef(x, y, 0);

		// The scale factor is target size divided by pixmap size, and the quad is drawn at pixmap
		// size. The pixmap size must not be 0.
		gl.glScalef((float) width / pix.getWidth(), (float) height
				/ pix.getHeight(), 1f);

		gl.glBegin(GL2.GL_QUADS);

		gl.glTexCoord2f(0, 0);
		gl.glVertex2f(0, 0);
		gl.glTexCoord2f(0, pix.getGLHeight());
		gl.glVertex2f(0, pix.getHeight());

		gl.glTexCoord2f(pix.getGLWidth(), pix.getGLHeight());
		gl.glVertex2f(pix.getWidth(), pix.getHeight());

		gl.glTexCoord2f(pix.getGLWidth(), 0);
		gl.glVertex2f(pix.getWidth(), 0);

		gl.glEnd();

		gl.glPopMatrix();

		return true;
	}

	/**
	 * Method drawImage: the source rectangle stretched over the destination one.
	 * 
	 * @param img
	 *            Pixmap
	 * @param dx1
	 *            int
	 * @param dy1
	 *            int
	 * @param dx2
	 *            int
	 * @param dy2
	 *            int
	 * @param sx1
	 *            int
	 * @param sy1
	 *            int
	 * @param sx2
	 *            int
	 * @param sy2
	 *            int
	 * @param obs
	 *            ImageObserver
	 * @return boolean
	 * @see com.ralretia.gamelib.GraphicContext#drawImage(Pixmap, int,
	 *      int, int, int, int, int, int, int, ImageObserver)
	 */
	public boolean drawImage(Pixmap img, int dx1, int dy1, int dx2, int dy2,
			int sx1, int sy1, int sx2, int sy2, ImageObserver obs) {
		// Converts corner pairs to sizes: dx1 = 10 and dx2 = 50 give a width of 40, and source
		// corners give the span size the same way.
		if (img == null)
			return false;

		return drawImageSpan(img, dx1, dy1, dx2 - dx1, dy2 - dy1, sx1, sy1, sx2 - sx1, sy2 - sy1, obs);
	}

	/**
	 * Draws the span from (spanX, spanY), of size spanW by spanH, stretched to width by height
	 * multiplied by fScaleRatio. Texture coordinates are the span edges as fractions of the pixmap
	 * size times getGLWidth or getGLHeight. For a 64-wide pixmap with spanX = 16 and spanW = 16, u
	 * runs from 0.25 to 0.5 of getGLWidth. spanW and spanH must be non-zero.
	 */
	public boolean drawImageSpan(Pixmap img, int x, int y, int width,
			int height, int spanX, int spanY, int spanW, int spanH,
			ImageObserver obs) {
		if (img == null)
			return false;

		JOGLPixmap pix = (JOGLPixmap) img;

		checkOperationState(gl, pix.getTarget());

		pix.bind(gl);

		if (pix.hasAlpha() || fForcedAlpha != 1) {
			checkBlend(gl, true);

			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
					GL2.GL_MODULATE);
		} else
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
					GL2.GL_DECAL);

		checkColor(gl, 0xffffffff);

		gl.glPushMatrix();

		width = (int) (width * fScaleRatio);
		height = (int) (height * fScaleRatio);

		gl.glTranslatef(x, y, 0);

		float scaleX = (float) width / spanW;
		float scaleY = (float) height / spanH;

		gl.glBegin(GL2.GL_QUADS);

		// texture coordinates of the span inside the pixmap
		float u0 = (float) spanX / pix.getWidth() * pix.getGLWidth();
		float u1 = (float) (spanW + spanX) / pix.getWidth() * pix.getGLWidth();
		float v0 = (float) spanY / pix.getHeight() * pix.getGLHeight();
		float v1 = (float) (spanH + spanY) / pix.getHeight() * pix.getGLHeight();

		int x0 = 0;
		// spanW * scaleX gives back the scaled width, up to float rounding, so the quad ends where
		// the target size says.
		int x1 = (int) (spanW * scaleX);
		int y0 = 0;
		int y1 = (int) (spanH * scaleY);

		gl.glTexCoord2f(u0, v0);
		gl.glVertex2f(x0, y0);

		gl.glTexCoord2f(u0, v1);
		gl.glVertex2f(x0, y1);

		gl.glTexCoord2f(u1, v1);
		gl.glVertex2f(x1, y1);

		gl.glTexCoord2f(u1, v0);
		gl.glVertex2f(x1, y0);

		gl.glEnd();

		gl.glPopMatrix();

		return true;
	}

	/**
	 * Method copyArea.
	 * 
	 * @param srcx
	 *            int
	 * @param srcy
	 *            int
	 * @param width
	 *            int
	 * @param height
	 *            int
	 * @param destX
	 *            int
	 * @param destY
	 *            int
	 * @see com.ralretia.gamelib.GraphicContext#copyArea(int, int, int, int,
	 *      int, int)
	 */
	public void copyArea(int srcx, int srcy, int width, int height, int destX,
			int destY) {

	}

	/**
	 * Method dispose.
	 * 
	 * @see com.ralretia.gamelib.GraphicContext#dispose()
	 */
	public void dispose() {
		// Undoes create: the shared modelview is translated back, and if a clip is set the
		// parent's clip is restored. A null parent clip goes through setClip(null), which
		// reapplies the default clip or turns scissoring off.
		if (fTranslateX != 0 || fTranslateY != 0)
			translate(-fTranslateX, -fTranslateY);

		// is a clone, need to undo modifications made by
		// create
		if (fClip != null)
			setClip(fParentClip);
	}

	/**
	 * Method getNativeContext.
	 * 
	 * @return Object
	 * @see com.ralretia.gamelib.GraphicContext#getNativeContext()
	 */
	public Object getNativeContext() {
		return gl;
	}

	/**
	 * Creates the mask texture once, with a top residency priority, then allocates its 32x32
	 * storage without data. The unpack settings are saved, set to neutral values for the
	 * allocation, and restored afterwards, so a caller's unpack state is left as it was.
	 */
	void initCellTex() {
		if (fMaskTextureID == 0) {
			int tmp[] = new int[1];
			gl.glGenTextures(1, tmp, 0);
			fMaskTextureID = tmp[0];
			gl.glBindTexture(GL2.GL_TEXTURE_2D, fMaskTextureID);

			float[] tmpf = new float[1];
			tmpf[0] = 1;
			gl.glPrioritizeTextures(1, tmp, 0, tmpf, 0);

			// save the unpack state
			int sp[] = new int[1];
			gl.glGetIntegerv(GL2.GL_UNPACK_SKIP_PIXELS, sp, 0);
			int sr[] = new int[1];
			gl.glGetIntegerv(GL2.GL_UNPACK_SKIP_ROWS, sr, 0);
			int rl[] = new int[1];
			gl.glGetIntegerv(GL2.GL_UNPACK_ROW_LENGTH, rl, 0);
			int align[] = new int[1];
			gl.glGetIntegerv(GL2.GL_UNPACK_ALIGNMENT, align, 0);

			gl.glPixelStorei(GL2.GL_UNPACK_SKIP_PIXELS, 0);
			gl.glPixelStorei(GL2.GL_UNPACK_SKIP_ROWS, 0);
			gl.glPixelStorei(GL2.GL_UNPACK_ROW_LENGTH, 0);
			gl.glPixelStorei(GL2.GL_UNPACK_ALIGNMENT, 1);

			// create the texture with correct format
			gl.glTexImage2D(GL2.GL_TEXTURE_2D, 0, GL2.GL_INTENSITY, 32, 32, 0,
					GL2.GL_LUMINANCE, GL2.GL_UNSIGNED_BYTE, null);

			gl.glPixelStorei(GL2.GL_UNPACK_SKIP_PIXELS, sp[0]);
			gl.glPixelStorei(GL2.GL_UNPACK_SKIP_ROWS, sr[0]);
			gl.glPixelStorei(GL2.GL_UNPACK_ROW_LENGTH, rl[0]);
			gl.glPixelStorei(GL2.GL_UNPACK_ALIGNMENT, align[0]);
		}
	}

	/**
	 * Logs the mirrored OGLState values next to values queried back from GL, such as the current
	 * color, pixel-transfer scales and biases, texture enables, logic op, blend factors and
	 * texture environment mode, so mismatches between the two show up.
	 */
	public void dumpOGLContext() {

		Log.logDebug("OGLContext:");

		Log.logDebug("internal state:");
		Log.logDebug("fBlend: " + fState.fBlend);
		Log.logDebug("fOperationState: " + fState.fOperationState);

		FloatBuffer currentColor = Buffers.newDirectFloatBuffer(4);

		gl.glGetFloatv(GL2.GL_CURRENT_COLOR, currentColor);

		Log.logDebug("\tCurrentColor: " + currentColor.get() + ","
				+ currentColor.get() + "," + currentColor.get() + ","
				+ currentColor.get());
		dumpFloatProperty(GL2.GL_ALPHA_BIAS, "\tAlpha: bias=");
		dumpFloatProperty(GL2.GL_ALPHA_SCALE, "\tAlpha: scale=");

		dumpFloatProperty(GL2.GL_RED_BIAS, "\tRed: bias=");
		dumpFloatProperty(GL2.GL_RED_SCALE, "\tRed: scale=");

		dumpFloatProperty(GL2.GL_GREEN_BIAS, "\tGreen: bias=");
		dumpFloatProperty(GL2.GL_GREEN_SCALE, "\tGreen: scale=");

		dumpFloatProperty(GL2.GL_BLUE_BIAS, "\tBlue: bias=");
		dumpFloatProperty(GL2.GL_BLUE_SCALE, "\tBlue: scale=");

		// textures
		dumpBooleanProperty(GL2.GL_TEXTURE_2D, "\tTextures: GL_TEXTURE_2D ");

		dumpBooleanProperty(GL2.GL_TEXTURE_RECTANGLE_ARB,
				"\tTextures: GL_TEXTURE_RECTANGLE_ARB ");

		dumpBooleanProperty(GL2.GL_TEXTURE_RECTANGLE_ARB,
				"\tTextures: GL_TEXTURE_RECTANGLE_ARB ");

		dumpBooleanProperty(GL2.GL_TEXTURE_RECTANGLE_ARB,
				"\tTextures: GL_TEXTURE_RECTANGLE_ARB ");

		dumpBooleanProperty(GL2.GL_COLOR_LOGIC_OP, "\tLogic OP: ");
		dumpIntProperty(GL2.GL_LOGIC_OP_MODE, "\tLogic OP: ");

		dumpBooleanProperty(GL2.GL_BLEND, "\tBlending: ");
		dumpIntProperty(GL2.GL_BLEND_SRC, "\tBlending src: ");
		dumpIntProperty(GL2.GL_BLEND_DST, "\tBlending dst: ");

		IntBuffer intProperty = Buffers.newDirectIntBuffer(1);

		gl.glGetTexEnviv(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
				intProperty);

		Log.logDebug("\tTexture Env:" + intProperty.get());
		Log.logDebug("\tfForcedAlpha: " + fForcedAlpha);
		Log.logDebug("\tMode: " + fMode);
		Log.logDebug("\tfExtraAlpha: " + fExtraAlpha);
		Log.logDebug("\tfXORColor: 0x" + Integer.toHexString(fXORColor));
		Log.logDebug("\tfColor: 0x" + Integer.toHexString(fState.fColor));

	}

	/**
	 * The logged line is the given header with one more tab in front of it.
	 */
	private void dumpFloatProperty(int property, String header) {
		FloatBuffer floatProperty = Buffers.newDirectFloatBuffer(1);

		gl.glGetFloatv(property, floatProperty);

		Log.logDebug("\t" + header + floatProperty.get());
	}

	private void dumpIntProperty(int property, String header) {
		IntBuffer intProperty = Buffers.newDirectIntBuffer(1);

		gl.glGetIntegerv(property, intProperty);

		Log.logDebug("\t" + header + intProperty.get());
	}

	/**
	 * The flag is read as one byte, so it is logged as 0 or 1.
	 */
	private void dumpBooleanProperty(int property, String header) {
		ByteBuffer intProperty = Buffers.newDirectByteBuffer(1);

		gl.glGetBooleanv(property, intProperty);

		Log.logDebug("\t" + header + intProperty.get());

	}

	/**
	 * Lazily brackets GL state: the previous mode is closed before the new one opens. Codes at or
	 * above zero that are not texture targets are glBegin modes; texture targets are enabled with
	 * glEnable instead. RESET (-1) means "nothing open", CHANGE (-2) means "outside any
	 * begin/end, about to change GL state". Every state call such as glBlendFunc, glTranslatef or
	 * glScissor must come after this, because those calls are not allowed between glBegin and glEnd.
	 */
	public void checkOperationState(GL2 gl, int op) {
		// The same op again does nothing; consecutive fillRect calls therefore keep adding to one
		// GL_QUADS batch.
		if (fState.fOperationState == op)
			return;

		// Begin or End
		boolean tex_op = fState.fOperationState == GL2.GL_TEXTURE_2D
				|| fState.fOperationState == GL2.GL_TEXTURE_RECTANGLE_ARB
				|| fState.fOperationState == GL2.GL_TEXTURE_RECTANGLE_ARB
				|| fState.fOperationState == GL2.GL_TEXTURE_RECTANGLE_ARB;

		// A primitive batch (code at or above zero) is ended; RESET and CHANGE have nothing to
		// close. For an enabled texture target, a CHANGE request returns early, leaving the target
		// enabled and fOperationState unchanged; any other op restores DECAL and disables the
		// target.
		if (!tex_op) {
			if (fState.fOperationState >= 0)
				gl.glEnd();
		} else {
			// restore the state after every texture operation
			if (op == CHANGE) // do not change state when forcing
				return;

			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
					GL2.GL_DECAL);
			gl.glDisable(fState.fOperationState);
		}

		// Trace: with GL_QUADS open and op GL_TEXTURE_2D, the batch is ended, GL_TEXTURE_2D is
		// enabled and recorded. A later CHANGE returns early, and a later GL_LINES disables the
		// texture and begins lines.
		if (!(op == GL2.GL_TEXTURE_2D || op == GL2.GL_TEXTURE_RECTANGLE_ARB
				|| op == GL2.GL_TEXTURE_RECTANGLE_ARB || op == GL2.GL_TEXTURE_RECTANGLE_ARB)) {
			if (op >= 0)
				gl.glBegin(op);
		} else
			gl.glEnable(op);

		fState.fOperationState = op;
	}

	/**
	 * GL_BLEND is touched only when the requested state differs from fState.fBlend, so any change
	 * made to GL_BLEND outside this method can leave the mirror out of step.
	 */
	public void checkBlend(GL2 gl, boolean activate) {
		if (fState.fBlend == activate)
			return;

		if (activate)
			gl.glEnable(GL2.GL_BLEND);
		else
			gl.glDisable(GL2.GL_BLEND);

		fState.fBlend = activate;
	}

	/**
	 * glColor is allowed inside glBegin/glEnd, so this can run after a batch is open, and
	 * per-vertex color changes work as in drawGradientLine.
	 */
	public void checkColor(GL2 gl, int color) {
		if (fState.fColor == color && !fState.fAlphaChanged)
			return;

		fState.fColor = color;

		validateColor();
	}

	private OGLState fState = new OGLState();

	/**
	 * fColor is the packed color last sent to GL and fAskedColor the one requested by setColor.
	 * fAlphaChanged forces a resend, fBlend mirrors GL_BLEND, and fOperationState holds the open
	 * primitive mode, the enabled texture target, RESET or CHANGE.
	 */
	public static class OGLState {
		int fColor;
		int fAskedColor;
		boolean fAlphaChanged;
		boolean fBlend;
		int fOperationState;
		Throwable fStack;
	}

	/**
	 * Packs to ARGB; the fields never overlap, so addition gives the same bits as OR. Color(255,
	 * 0, 0, 128) becomes 0x80FF0000, a negative int since the top bit is set.
	 */
	private int AWTColorToInt(Color aColor) {
		return (aColor.getAlpha() << 24) + (aColor.getRed() << 16)
				+ (aColor.getGreen() << 8) + aColor.getBlue();
	}

	/**
	 * Replaces the whole modelview, including any offset from create or translate.
	 * AffineTransform.getMatrix yields scaleX, shearY, shearX, scaleY, translateX and translateY,
	 * which go into the column-major 4x4 at 0, 1, 4, 5, 12 and 13; z and w keep 1 on the diagonal.
	 * A null transform loads identity.
	 */
	public void setTransform(AffineTransform transform) {
		checkOperationState(gl, CHANGE);
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		if (transform != null) {
			double[] flatmatrix = new double[6];
			transform.getMatrix(flatmatrix);
			double[] matrix = new double[16];
			matrix[0] = flatmatrix[0];
			matrix[1] = flatmatrix[1];
			matrix[4] = flatmatrix[2];
			matrix[5] = flatmatrix[3];
			matrix[12] = flatmatrix[4];
			matrix[13] = flatmatrix[5];
			matrix[10] = 1.0;
			matrix[15] = 1.0;
			gl.glLoadMatrixd(matrix, 0);
		} else {
			gl.glLoadIdentity();
		}
	}

	/**
	 * Pops the modelview saved by pushTransform; the two calls must be paired.
	 */
	public void popTransform() {
		checkOperationState(gl, CHANGE);
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPopMatrix();
	}

	/**
	 * Saves the modelview and multiplies the transform onto it, so it composes with the current
	 * translation; a null transform only saves.
	 */
	public void pushTransform(AffineTransform transform) {
		checkOperationState(gl, CHANGE);
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPushMatrix();
		if (transform != null) {
			double[] flatmatrix = new double[6];
			transform.getMatrix(flatmatrix);
			double[] matrix = new double[16];
			matrix[0] = flatmatrix[0];
			matrix[1] = flatmatrix[1];
			matrix[4] = flatmatrix[2];
			matrix[5] = flatmatrix[3];
			matrix[12] = flatmatrix[4];
			matrix[13] = flatmatrix[5];
			matrix[10] = 1.0;
			matrix[15] = 1.0;
			gl.glMultMatrixd(matrix, 0);
		}
	}

	/**
	 * Queries the info-log length of a shader or program object, reads that many bytes, and logs
	 * the text when the reported length is positive.
	 */
	private static void dumpLog(GL2 gl, int obj) {
		IntBuffer iBuf = IntBuffer.allocate(1);

		if (gl.glIsShader(obj))
			gl.glGetShaderiv(obj, GL2.GL_INFO_LOG_LENGTH, iBuf);
		else
			gl.glGetProgramiv(obj, GL2.GL_INFO_LOG_LENGTH, iBuf);

		iBuf.rewind();

		int maxLength = iBuf.get();
		ByteBuffer sBuf = ByteBuffer.allocate(maxLength);

		if (gl.glIsShader(obj))
			gl.glGetShaderInfoLog(obj, maxLength, iBuf, sBuf);
		else
			gl.glGetProgramInfoLog(obj, maxLength, iBuf, sBuf);

		iBuf.rewind();
		sBuf.rewind();
		int infologLength = iBuf.get();

		if (infologLength > 0) {
			byte[] bytes = sBuf.array();
			String str = new String(bytes);
			Log.logDebug(str);
		}

	}

	
	/**
	 * Builds a shader program once from fragmentshader.glsl and vertexshader.glsl, read from the
	 * working directory, then draws the pixmap with it at native size. Any exception is logged and
	 * swallowed, and the method reports true in every case.
	 */
	public boolean paintHighlight2(Pixmap img, int x, int y, float alpha, Color color) {
		try {
			
		if (shaderprogram==-1) { // all pix could share one, no need to check here...
			int fragmentShader = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);
			BufferedReader brf = new BufferedReader(new FileReader("fragmentshader.glsl"));
			String line;

			List<String> fsrc = new ArrayList<String>();
			
			while ((line = brf.readLine()) != null) {
				// readLine strips line ends, so a newline is added back to keep each GLSL line
				// separate.
				fsrc.add(line + "\n");
			}

			gl.glShaderSource(fragmentShader, fsrc.size(), fsrc.toArray(new String[0]), null);
			gl.glCompileShader(fragmentShader);
			

			dumpLog(gl, fragmentShader);

			int vertexShader = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
			fsrc.clear();
			brf = new BufferedReader(new FileReader("vertexshader.glsl"));
			while ((line = brf.readLine()) != null) {
				fsrc.add(line + "\n");
			}

			gl.glShaderSource(vertexShader, fsrc.size(), fsrc.toArray(new String[0]), null);

			gl.glCompileShader(vertexShader);
			
			dumpLog(gl, vertexShader);

			shaderprogram = gl.glCreateProgram();
			gl.glAttachShader(shaderprogram, fragmentShader);
			gl.glAttachShader(shaderprogram, vertexShader);
			gl.glLinkProgram(shaderprogram);
			gl.glValidateProgram(shaderprogram);
			
			dumpLog(gl, shaderprogram);
		}
		
		gl.glUseProgram(shaderprogram);
		
		JOGLPixmap pix = (JOGLPixmap) img;
		
		checkOperationState(gl, pix.getTarget());

		pix.bind(gl);

		gl.glPushMatrix();

		checkColor(gl, 0xffffffff);

		gl.glTranslatef(x, y, 0);
		
		//activate shader state
		int tex = gl.glGetUniformLocation(shaderprogram, "BaseImage");
		// The sampler uniform takes the texture unit index; pix is bound on unit 0, the active
		// unit.
		gl.glUniform1i(tex, 0);

		int basecolor = gl.glGetUniformLocation(shaderprogram, "color");
		// The tint goes to the shader as float RGBA in 0 to 1, not premultiplied.
		gl.glUniform4fv(basecolor, 1, AWTColorToFloat(color), 0);
		
		int opacity = gl.glGetUniformLocation(shaderprogram, "Opacity");
		gl.glUniform1f(opacity, alpha);
		
		gl.glBegin(GL2.GL_QUADS);

		gl.glTexCoord2f(0, 0);
		gl.glVertex2f(0, 0);

		gl.glTexCoord2f(0, pix.getGLHeight());
		gl.glVertex2f(0, pix.getHeight());

		gl.glTexCoord2f(pix.getGLWidth(), pix.getGLHeight());
		gl.glVertex2f(pix.getWidth(), pix.getHeight());

		gl.glTexCoord2f(pix.getGLWidth(), 0);
		gl.glVertex2f(pix.getWidth(), 0);

		gl.glEnd();

		gl.glPopMatrix();

		// Switches back to the fixed-function pipeline so later drawing is unaffected by the
		// shader.
		gl.glUseProgram(0);
		
		} catch (Exception e) {
			Log.logDebug(e);
		}
		
		return true;
	}
	
	/**
	 * Draws nothing and reports failure.
	 */
	public boolean paintHighlight(Pixmap img, int x, int y, float alpha, Color color) {

		return false;
	}

	
	
	/**
	 * Combines the pixmap with two step textures in a single pass over units 0 to 2. Pixmaps whose
	 * target is not GL_TEXTURE_2D take the fallback instead.
	 */
	public boolean paintHighlightMT(Pixmap img, int x, int y, float alpha, Pixmap step1, Pixmap step2) {

		if (img == null)
			return false;
		
		JOGLPixmap pix = (JOGLPixmap) img;
		JOGLPixmap s1 = (JOGLPixmap) step1;
		JOGLPixmap s2 = (JOGLPixmap) step2;

		if (pix.getTarget() != GL2.GL_TEXTURE_2D) {
			return paintHighlightNoMT(img, x, y, alpha, step1, step2);
		}

		if (pix.hasAlpha() || fForcedAlpha != 1) {
			checkBlend(gl, true);

			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
					GL2.GL_MODULATE);
		} else
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
					GL2.GL_DECAL);
		
		checkColor(gl, 0xffffffff);

		// Unit 0 is made active first so the enable done by checkOperationState lands on it.
		gl.glActiveTexture(GL2.GL_TEXTURE0);
		
		checkOperationState(gl, pix.getTarget());

		gl.glActiveTexture(GL2.GL_TEXTURE1);
		gl.glEnable(s1.getTarget());
		
		gl.glActiveTexture(GL2.GL_TEXTURE2);
		gl.glEnable(s2.getTarget());
		
		
		// Only the alpha of this color matters: it becomes the weight of the interpolation on unit
		// 1.
		Color alphaColor=new Color(0, 0, 0, alpha);
		
		gl.glActiveTexture(GL2.GL_TEXTURE0);
		
		pix.bind(gl);

		// Pass1: blend the previous color with step1, weighted by the constant alpha
		gl.glActiveTexture(GL2.GL_TEXTURE1);
		
		s1.bind(gl);

		gl.glTexEnvfv(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_COLOR, AWTColorToFloat(alphaColor), 0);
		
		gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_COMBINE);  
				
		// GL_INTERPOLATE computes previous times constant alpha plus step1 times one minus that
		// alpha. Alpha 0.25 gives 0.25 of the image and 0.75 of step1; alpha 1 leaves the image
		// unchanged.
		gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_COMBINE_RGB, GL2.GL_INTERPOLATE);
		gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SOURCE0_RGB, GL2.GL_PREVIOUS);
		gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND0_RGB, GL2.GL_SRC_COLOR);
		gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SOURCE1_RGB, GL2.GL_TEXTURE);
		gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND1_RGB, GL2.GL_SRC_COLOR);
		gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SOURCE2_RGB, GL2.GL_CONSTANT);
		gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND2_RGB, GL2.GL_SRC_ALPHA);
		
		// alpha unchanged
		gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_COMBINE_ALPHA, GL2.GL_REPLACE);
		gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SOURCE0_ALPHA, GL2.GL_PREVIOUS); 
		gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND0_ALPHA, GL2.GL_SRC_ALPHA);
		
		// Pass2: modulate the result with step2
		gl.glActiveTexture(GL2.GL_TEXTURE2);
		
		s2.bind(gl);

		gl.glTexEnvfv(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_COLOR, AWTColorToFloat(Color.black), 0);
		
		gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_COMBINE);  
		
		// The result of unit 1 is multiplied channel by channel with step2's color.
		gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_COMBINE_RGB, GL2.GL_MODULATE); 
		
		gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SOURCE0_RGB, GL2.GL_PREVIOUS);
		gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND0_RGB, GL2.GL_SRC_COLOR);

		gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SOURCE1_RGB, GL2.GL_TEXTURE);
		gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND1_RGB, GL2.GL_SRC_COLOR);

		gl.glPushMatrix();
		
		gl.glTranslatef(x, y, 0);

		gl.glBegin(GL2.GL_QUADS);

		// All three units receive the same coordinates, so the step textures are sampled over the
		// same region as the pixmap.
		gl.glMultiTexCoord2f(GL2.GL_TEXTURE0, 0, 0);
		gl.glMultiTexCoord2f(GL2.GL_TEXTURE1, 0, 0);
		gl.glMultiTexCoord2f(GL2.GL_TEXTURE2, 0, 0);
		
		gl.glVertex2f(0, 0);

		gl.glMultiTexCoord2f(GL2.GL_TEXTURE0, 0, pix.getGLHeight());
		gl.glMultiTexCoord2f(GL2.GL_TEXTURE1, 0, pix.getGLHeight());
		gl.glMultiTexCoord2f(GL2.GL_TEXTURE2, 0, pix.getGLHeight());
		
		gl.glVertex2f(0, pix.getHeight());

		gl.glMultiTexCoord2f(GL2.GL_TEXTURE0, pix.getGLWidth(), pix.getGLHeight());
		gl.glMultiTexCoord2f(GL2.GL_TEXTURE1, pix.getGLWidth(), pix.getGLHeight());
		gl.glMultiTexCoord2f(GL2.GL_TEXTURE2, pix.getGLWidth(), pix.getGLHeight());
		
		gl.glVertex2f(pix.getWidth(), pix.getHeight());

		gl.glMultiTexCoord2f(GL2.GL_TEXTURE0, pix.getGLWidth(), 0);
		gl.glMultiTexCoord2f(GL2.GL_TEXTURE1, pix.getGLWidth(), 0);
		gl.glMultiTexCoord2f(GL2.GL_TEXTURE2, pix.getGLWidth(), 0);
		
		gl.glVertex2f(pix.getWidth(), 0);

		gl.glEnd();
		
		gl.glPopMatrix();
	
		// Units 2 and 1 are disabled and unit 0 is made active again. Its texture stays enabled as
		// recorded in fOperationState, so the next checkOperationState turns it off.
		gl.glActiveTexture(GL2.GL_TEXTURE2);
		gl.glDisable(s2.getTarget()); 
		
		gl.glActiveTexture(GL2.GL_TEXTURE1);
		gl.glDisable(s1.getTarget()); 
		
		//ensure we leave the system in the GL_TEXTURE0 with nothing done or pending
		gl.glActiveTexture(GL2.GL_TEXTURE0);
		return true;
	}
	
	/**
	 * Two ordinary draws: the image at its scaled size, then step1 over it at the given alpha
	 * through drawTranslucent.
	 */
	private boolean paintHighlightNoMT(Pixmap img, int x, int y, float alpha, Pixmap step1, Pixmap step2) {
		drawImage(img, x, y, null);
		drawTranslucent(step1, x, y, alpha, null);
		
		return true;
	}

	/**
	 * Only bit 1 is set in phases, so of the unit branches below only the unit 0 ones run.
	 */
	public boolean paintHighlightMT(Pixmap img, int x, int y, float alpha, Color color) {

		BitSet phases = new BitSet();

		phases.set(1);

		if (img == null)
			return false;

		JOGLPixmap pix = (JOGLPixmap) img;

		gl.glPushMatrix();

		checkColor(gl, 0xffffffff);

		gl.glTranslatef(x, y, 0);

		checkBlend(gl, true);
		gl.glEnable(GL2.GL_BLEND);

		// enable the texture units of the active phases
		if (phases.get(1)) {
			gl.glActiveTexture(GL2.GL_TEXTURE0);
			gl.glEnable(pix.getTarget());
		}

		if (phases.get(2)) {
			gl.glActiveTexture(GL2.GL_TEXTURE1);
			gl.glEnable(pix.getTarget());
		}

		if (phases.get(3)) {
			gl.glActiveTexture(GL2.GL_TEXTURE2);
			gl.glEnable(pix.getTarget());
		}

		if (phases.get(4)) {
			gl.glActiveTexture(GL2.GL_TEXTURE3);
			gl.glEnable(pix.getTarget());
		}

		if (phases.get(5)) {
			gl.glActiveTexture(GL2.GL_TEXTURE4);
			gl.glEnable(pix.getTarget());
		}

		if (phases.get(6)) {
			gl.glActiveTexture(GL2.GL_TEXTURE5);
			gl.glEnable(pix.getTarget());
		}

		Color green=new Color(35, 164, 0, 102); 
		Color invisiblegreen=new Color(4, 32, 0, 0); 

		if (phases.get(1)) {
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_REPLACE);

			gl.glActiveTexture(GL2.GL_TEXTURE0);

			pix.bind(gl);

			gl.glTexEnvfv(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_COLOR, AWTColorToFloat(green), 0);
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_COMBINE);

			// tint the texture with the constant green, weighted by its alpha
			gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_COMBINE_RGB, GL2.GL_INTERPOLATE);
			gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SOURCE0_RGB, GL2.GL_TEXTURE);
			gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND0_RGB, GL2.GL_SRC_COLOR);
			gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SOURCE1_RGB, GL2.GL_CONSTANT);
			gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND1_RGB, GL2.GL_SRC_COLOR);
			gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SOURCE2_RGB, GL2.GL_CONSTANT);
			gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND2_RGB, GL2.GL_SRC_ALPHA);
		}

		if (phases.get(2)) {
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);

			gl.glActiveTexture(GL2.GL_TEXTURE1);

			pix.bind(gl);

			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_COMBINE);

			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_COMBINE_RGB, GL2.GL_REPLACE);
			gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SOURCE0_RGB, GL2.GL_PREVIOUS);
			gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND0_RGB, GL2.GL_SRC_COLOR);

			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_COMBINE_ALPHA, GL2.GL_REPLACE);
			gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SOURCE0_RGB, GL2.GL_PREVIOUS);
			gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND0_RGB, GL2.GL_SRC_COLOR);
		}

		// hexagon covering the pixmap
		checkOperationState(gl, GL2.GL_POLYGON);

		gl.glMultiTexCoord2f(GL2.GL_TEXTURE0, 0, pix.getGLHeight() / 4f);
		gl.glMultiTexCoord2f(GL2.GL_TEXTURE1, 0, pix.getGLHeight() / 4f);
		gl.glVertex2f(0, pix.getHeight() / 4);

		gl.glMultiTexCoord2f(GL2.GL_TEXTURE0, pix.getGLWidth() / 2f, 0);
		gl.glMultiTexCoord2f(GL2.GL_TEXTURE1, pix.getGLWidth() / 2f, 0);
		gl.glVertex2f(pix.getWidth() / 2, 0);

		gl.glMultiTexCoord2f(GL2.GL_TEXTURE0, pix.getGLWidth(), pix.getGLHeight() / 4f);
		gl.glMultiTexCoord2f(GL2.GL_TEXTURE1, pix.getGLWidth(), pix.getGLHeight() / 4f);
		gl.glVertex2f(pix.getWidth(), pix.getHeight() / 4);

		gl.glMultiTexCoord2f(GL2.GL_TEXTURE0, pix.getGLWidth(), 3f * pix.getGLHeight() / 4f);
		gl.glMultiTexCoord2f(GL2.GL_TEXTURE1, pix.getGLWidth(), 3f * pix.getGLHeight() / 4f);
		gl.glVertex2f(pix.getWidth(), 3 * pix.getHeight() / 4);

		gl.glMultiTexCoord2f(GL2.GL_TEXTURE0, pix.getGLWidth() / 2f, pix.getGLHeight());
		gl.glMultiTexCoord2f(GL2.GL_TEXTURE1, pix.getGLWidth() / 2f, pix.getGLHeight());
		gl.glVertex2f(pix.getWidth() / 2, pix.getHeight());

		gl.glMultiTexCoord2f(GL2.GL_TEXTURE0, 0, 3f * pix.getGLHeight() / 4f);
		gl.glMultiTexCoord2f(GL2.GL_TEXTURE1, 0, 3f * pix.getGLHeight() / 4f);
		gl.glVertex2f(0, 3 * pix.getHeight() / 4);

		checkOperationState(gl, RESET);

		// restore the texture units
		if (phases.get(6)) {
			gl.glActiveTexture(GL2.GL_TEXTURE5);
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
			gl.glTexEnvfv(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_COLOR, AWTColorToFloat(Color.black), 0);
			gl.glDisable(pix.getTarget());
		}

		if (phases.get(5)) {
			gl.glActiveTexture(GL2.GL_TEXTURE4);
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
			gl.glTexEnvfv(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_COLOR, AWTColorToFloat(Color.black), 0);
			gl.glDisable(pix.getTarget());
		}

		if (phases.get(4)) {
			gl.glActiveTexture(GL2.GL_TEXTURE3);
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
			gl.glTexEnvfv(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_COLOR, AWTColorToFloat(Color.black), 0);
			gl.glDisable(pix.getTarget());
		}

		if (phases.get(3)) {
			gl.glActiveTexture(GL2.GL_TEXTURE2);
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
			gl.glTexEnvfv(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_COLOR, AWTColorToFloat(Color.black), 0);
			gl.glDisable(pix.getTarget());
		}

		if (phases.get(2)) {
			gl.glActiveTexture(GL2.GL_TEXTURE1);
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
			gl.glTexEnvfv(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_COLOR, AWTColorToFloat(Color.black), 0);
			gl.glDisable(pix.getTarget());
		}

		if (phases.get(1)) {
			gl.glActiveTexture(GL2.GL_TEXTURE0);
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
			gl.glTexEnvfv(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_COLOR, AWTColorToFloat(Color.black), 0);
			gl.glDisable(pix.getTarget());
		}

		gl.glPopMatrix();

		return true;
	}

	 
	/**
	 * Draws a w by h quad with one texture unit per part, part i on unit GL_TEXTURE0 + i with its
	 * own coordinates. The list must not be empty, since part 0's target is read before the loop.
	 */
	public void painMT(List<JOGLMultiTexturePart> maps, int x, int y, int w, int h) {
		checkBlend(gl, true);

		gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);

		checkColor(gl, 0xffffffff);

		gl.glActiveTexture(GL2.GL_TEXTURE0);
		
		// Unit 0's target is enabled through checkOperationState, so the state tracker later
		// disables it; the loop after drawing deactivates only units 1 and up.
		checkOperationState(gl, maps.get(0).getTexture().getTarget()); 

		for (int i=0; i<maps.size(); i++) {
			maps.get(i).activate(gl, i);
		}
		
		gl.glPushMatrix();

		gl.glTranslatef(x, y, 0);

		gl.glBegin(GL2.GL_QUADS);

		for (int i=0; i<maps.size(); i++) {
			gl.glMultiTexCoord2f(GL2.GL_TEXTURE0+i, 
					maps.get(i).getCoords().left(), 
					maps.get(i).getCoords().top());
		}			
		gl.glVertex2f(0, 0);
		
		for (int i=0; i<maps.size(); i++) {
			gl.glMultiTexCoord2f(GL2.GL_TEXTURE0+i, 
					maps.get(i).getCoords().left(), 
					maps.get(i).getCoords().bottom());
		}
		
		gl.glVertex2f(0, h);
		
		for (int i=0; i<maps.size(); i++) {
			gl.glMultiTexCoord2f(GL2.GL_TEXTURE0+i, 
					maps.get(i).getCoords().right(), 
					maps.get(i).getCoords().bottom());
		}
		
		gl.glVertex2f(w, h);
		
		for (int i=0; i<maps.size(); i++) {
			gl.glMultiTexCoord2f(GL2.GL_TEXTURE0+i, 
					maps.get(i).getCoords().right(), 
					maps.get(i).getCoords().top());
		}
		
		gl.glVertex2f(w, 0);
		
		gl.glEnd();
		
		gl.glPopMatrix();

		// deactivate the extra texture units
		for (int i=1; i<maps.size(); i++) {
			maps.get(i).deactivate(gl, i);
		}

		gl.glActiveTexture(GL2.GL_TEXTURE0);

		
	}
	
	/**
	 * Converts to RGBA floats from 0 to 1 without premultiplying, since the alpha factor is 1:
	 * Color(255, 0, 0, 128) gives {1, 0, 0, 0.502}.
	 */
	private float[] AWTColorToFloat(Color color) {

		float alpha=1;
		
		float a = (color.getAlpha() / 255f)*alpha;
		float r = (color.getRed() / 255f)*alpha;
		float g = (color.getGreen() / 255f)*alpha;
		float b = (color.getBlue() / 255f)*alpha;
		
		return new float[]{r, g, b, a};
	}

	/**
	 * Draws one tile of a tile sheet at its own tile size. getSubGLX and getSubGLY at tilex and
	 * tilex + 1, and tiley and tiley + 1, give the tile's texture edges.
	 */
	public boolean drawSubImage(Pixmap img, int x, int y, int tilex, int tiley) {

		if (img == null)
			return false;

		JOGLPixmap pix = (JOGLPixmap) img;

		checkOperationState(gl, pix.getTarget()); 

		pix.bind(gl);

		if (pix.hasAlpha() || fForcedAlpha != 1) {
			checkBlend(gl, true);

			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
		} else
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_DECAL);

		gl.glPushMatrix();

		checkColor(gl, 0xffffffff);

		gl.glTranslatef(x, y, 0);

		gl.glBegin(GL2.GL_QUADS);

		gl.glTexCoord2f(pix.getSubGLX(tilex), pix.getSubGLY(tiley));
		gl.glVertex2f(0, 0);

		gl.glTexCoord2f(pix.getSubGLX(tilex), pix.getSubGLY(tiley+1));
		gl.glVertex2f(0, pix.getTileHeight());

		gl.glTexCoord2f(pix.getSubGLX(tilex+1), pix.getSubGLY(tiley+1));
		gl.glVertex2f(pix.getTileWidth(), pix.getTileHeight());

		gl.glTexCoord2f(pix.getSubGLX(tilex+1), pix.getSubGLY(tiley));
		gl.glVertex2f(pix.getTileWidth(), 0);

		gl.glEnd();

		gl.glPopMatrix();
		
		return true;
	}

	/**
	 * Same tile lookup as drawSubImage, but stretched to width by height.
	 */
	public boolean drawSubImage(Pixmap img, int x, int y, int tilex,
			int tiley, int width, int height) {
		if (img == null)
			return false;
		
		JOGLPixmap pix = (JOGLPixmap) img;
		
		checkOperationState(gl, pix.getTarget()); 
		
		pix.bind(gl);
		
		if (pix.hasAlpha() || fForcedAlpha != 1) {
			checkBlend(gl, true);
			
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
		} else
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_DECAL);
		
		gl.glPushMatrix();
		
		checkColor(gl, 0xffffffff);
		
		gl.glTranslatef(x, y, 0);
		
		gl.glBegin(GL2.GL_QUADS);
		
		gl.glTexCoord2f(pix.getSubGLX(tilex), pix.getSubGLY(tiley));
		gl.glVertex2f(0, 0);
		
		gl.glTexCoord2f(pix.getSubGLX(tilex), pix.getSubGLY(tiley+1));
		gl.glVertex2f(0, height);
		
		gl.glTexCoord2f(pix.getSubGLX(tilex+1), pix.getSubGLY(tiley+1));
		gl.glVertex2f(width, height);
		
		gl.glTexCoord2f(pix.getSubGLX(tilex+1), pix.getSubGLY(tiley));
		gl.glVertex2f(width, 0);
		
		gl.glEnd();
		
		gl.glPopMatrix();
		
		return true;
	}

	public void drawShadow(Pixmap shadow, int i, int j, Object object) {
		
	}

	/**
	 * Fills the rectangle with one color per corner, which GL blends across it: col[0] is
	 * top-left, col[2] top-right, col[3] bottom-right and col[1] bottom-left. Below 2 in either
	 * direction only col[0] is used, for a w + 1 by h + 1 box. Blending is enabled even when a
	 * negative size returns early, and the asked color is left as the last one set.
	 */
	public void drawRect(int x, int y, int w, int h, Color... col) {
		checkOperationState(gl, CHANGE);
		checkBlend(gl, true);

		if (w < 0 || h < 0)
			return;

		if (w < 2 || h < 2) {
			setColor(col[0]);
			checkColor(gl, fState.fAskedColor);

			glrect(x, y, w + 1, h + 1);
		}
		else {
			checkOperationState(gl, GL2.GL_QUADS);

			//top left
			setColor(col[0]);
			checkColor(gl, fState.fAskedColor);
			gl.glVertex2f(x, y);

			//top right
			setColor(col[2]);
			checkColor(gl, fState.fAskedColor);
			gl.glVertex2f(x+w, y);

			//bottom right
			setColor(col[3]);
			checkColor(gl, fState.fAskedColor);
			gl.glVertex2f(x+w, y+h);

			//bottom left
			setColor(col[1]);
			checkColor(gl, fState.fAskedColor);
			gl.glVertex2f(x, y+h);
		}
	}

	/**
	 * Only stored; it is applied whenever setClip later receives null, and reset clears it.
	 */
	public void setDefaultClip(int x, int y, int width, int height) {
		fDefaultClipRect = new Rectangle(x, y, width, height);
		
	}
}
