/*
 * Caches the glyphs of every JOGL font in one shared gray texture. A glyph is packed and uploaded
 * the first time render meets it, then drawn as a textured quad from its rect. The texture and its
 * heap copy are made lazily, while the GL is current. When the texture grows, the Manager copies
 * packed glyphs into the new heap copy and uploads it. When growth fails, all glyphs are dropped
 * and are packed again as they are drawn. All calls need the render thread's GL current.
 */
package com.ralretia.gamelib.jogl;

import com.jogamp.opengl.util.packrect.BackingStoreManager;
import com.jogamp.opengl.util.packrect.Rect;
import com.jogamp.opengl.util.packrect.RectanglePacker;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureData;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLContext;

/**
 * Glyphs of all fonts packed into one gray texture (JOGL's rectangle packer). The texture grows
 * when full; when it can grow no more, it is emptied and the glyphs are packed again on use.
 */
public class PackRectGlyphCache
{
	/** A gray texture and its heap copy, which the fonts render into. */
	public static class BackingStore
	{
		/**
		 * Heap copy of the texels, one byte each; fonts render into it and uploads are taken from
		 * it.
		 */
		public TextureData data;
		public Texture texture;
	}

	/**
	 * Stays null until the first glyph is added; the packer owns the current BackingStore.
	 */
	protected RectanglePacker packer;
	private final int fWidth, fHeight;
	/**
	 * The rect of each glyph already packed, per font; the rect's user data is the glyph's
	 * GrayChar.
	 */
	private final Map<JOGLFont, Map<Character, Rect>> fGlyphs = new HashMap<JOGLFont, Map<Character, Rect>>();

	public PackRectGlyphCache(GL gl, int w, int h)
	{
		fWidth = w;
		fHeight = h;
	}

	public BackingStore getBackingStore()
	{
		// Null before the first glyph, so callers must check for it before that.
		return packer == null ? null : (BackingStore) packer.getBackingStore();
	}

	/**
	 * Binds the glyph texture, modulated by the current colour.
	 */
	public void prepareRender(JOGLGraphicContext gc, GL gl)
	{
		BackingStore store = getBackingStore();
		if (store != null) {
			store.texture.bind(gl);
		}
		// MODULATE multiplies the texture's intensity by the current colour, so one gray glyph can
		// be drawn in any colour.
		gl.getGL2().glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
	}

	/**
	 * Draws one character with its top left at (x, y), packing it first if needed; returns its
	 * advance.
	 */
	public int render(JOGLGraphicContext gc, GL gl, JOGLFont font, char c, int x, int y, long now)
	{
		Map<Character, Rect> glyphs = fGlyphs.get(font);
		Rect r = glyphs == null ? null : glyphs.get(c);
		if (r == null) {
			// Zero-width characters get no rect and draw nothing; only their advance counts.
			r = add(gl, (JOGLPackRectFont) font, c);
			if (r == null) {
				return font.getWidth(c);
			}
			// Adding can make a new, larger backing store, so the texture is bound again before
			// drawing.
			prepareRender(gc, gl);
		}
		JOGLFont.GrayChar chara = (JOGLFont.GrayChar) r.getUserData();
		// Records when the glyph was last drawn.
		chara.lastRender = now;
		Texture t = getBackingStore().texture;
		float tw = t.getWidth(), th = t.getHeight();
		// The packer works in texels but the texture is sampled in 0..1; a rect at x = 64, w = 16
		// in a 256-wide texture spans 0.25 to 0.3125.
		float tx1 = r.x() / tw, ty1 = r.y() / th, tx2 = (r.x() + r.w()) / tw, ty2 = (r.y() + r.h()) / th;
		GL2 gl2 = gl.getGL2();
		gl2.glBegin(GL2.GL_QUADS);
		gl2.glTexCoord2f(tx1, ty1);
		// The quad has the glyph's texel size, so glyphs are drawn unscaled.
		gl2.glVertex2i(x, y);
		gl2.glTexCoord2f(tx2, ty1);
		gl2.glVertex2i(x + r.w(), y);
		gl2.glTexCoord2f(tx2, ty2);
		gl2.glVertex2i(x + r.w(), y + r.h());
		gl2.glTexCoord2f(tx1, ty2);
		gl2.glVertex2i(x, y + r.h());
		gl2.glEnd();
		return chara.advance;
	}

	/**
	 * Packs a character of the font and uploads its glyph; null for zero-width characters.
	 */
	public Rect add(GL gl, JOGLPackRectFont font, char c)
	{
		Rect r = font.getPackRectBounds(c);
		if (r == null) {
			return null;
		}
		if (packer == null) {
			// The packer is made here, on first use, because allocating its store needs the
			// current GL.
			packer = new RectanglePacker(new Manager(), fWidth, fHeight);
			int[] max = new int[1];
			gl.glGetIntegerv(GL.GL_MAX_TEXTURE_SIZE, max, 0);
			// Growth stops at the largest texture the GL allows.
			packer.setMaxSize(max[0], max[0]);
		}
		// Adding may grow or empty the store through Manager, so the store is read again after it.
		packer.add(r);
		BackingStore store = getBackingStore();
		font.renderTo(store.data, c, r);
		// Only the glyph's rect is uploaded, from the heap copy the font has just filled.
		store.texture.updateSubImage(gl, store.data, 0, r.x(), r.y(), r.x(), r.y(), r.w(), r.h());
		// additionFailed may have cleared fGlyphs during packer.add, so the map is looked up only
		// after the add.
		Map<Character, Rect> glyphs = fGlyphs.get(font);
		if (glyphs == null) {
			glyphs = new HashMap<Character, Rect>();
			fGlyphs.put((JOGLFont) font, glyphs);
		}
		glyphs.put(c, r);
		return r;
	}

	private class Manager implements BackingStoreManager
	{
		/**
		 * Each store is made as a w*h intensity texture with a heap byte buffer of the same size.
		 */
		public Object allocateBackingStore(int w, int h)
		{
			GL gl = GLContext.getCurrentGL();
			BackingStore store = new BackingStore();
			store.data = new TextureData(gl.getGLProfile(), GL2.GL_INTENSITY, w, h, 0, GL2.GL_LUMINANCE, GL.GL_UNSIGNED_BYTE,
					false, false, false, ByteBuffer.allocate(w * h), null);
			// Row length w and alignment 1 keep the rows unpadded, so texel (x, y) is byte x +
			// y*w, as move relies on.
			store.data.setRowLength(w);
			store.data.setAlignment(1);
			store.texture = new Texture(gl, store.data);
			// Nearest filtering keeps neighbouring glyphs from bleeding into each other.
			store.texture.setTexParameteri(gl, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
			store.texture.setTexParameteri(gl, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
			return store;
		}

		public void deleteBackingStore(Object backingStore)
		{
			((BackingStore) backingStore).texture.destroy(GLContext.getCurrentGL());
		}

		public boolean canCompact()
		{
			// Returning false means the packer never compacts glyphs within the texture.
			return false;
		}

		public boolean preExpand(Rect cause, int attemptNumber)
		{
			// Growing is allowed only on the first attempt for a rect.
			return attemptNumber == 0;
		}

		/**
		 * Full: forget every glyph; they are packed again when next drawn.
		 */
		public boolean additionFailed(Rect cause, int attemptNumber)
		{
			// The texture is emptied and every rect forgotten, so all glyphs are packed again the
			// next time they are drawn.
			packer.clear();
			fGlyphs.clear();
			// True only on the first attempt, so the add gets one more try in the emptied store.
			return attemptNumber == 0;
		}

		public void beginMovement(Object oldBackingStore, Object newBackingStore)
		{
		}

		public void move(Object oldBackingStore, Rect oldLocation, Object newBackingStore, Rect newLocation)
		{
			TextureData from = ((BackingStore) oldBackingStore).data, to = ((BackingStore) newBackingStore).data;
			byte[] src = ((ByteBuffer) from.getBuffer()).array(), dst = ((ByteBuffer) to.getBuffer()).array();
			// Glyph rows are copied from one heap copy to the other; a rect at (10, 5) with row
			// length 256 starts at byte 10 + 5*256 = 1290.
			for (int y = 0; y < oldLocation.h(); y++) {
				System.arraycopy(src, oldLocation.x() + (oldLocation.y() + y) * from.getRowLength(), dst,
						newLocation.x() + (newLocation.y() + y) * to.getRowLength(), oldLocation.w());
			}
		}

		public void endMovement(Object oldBackingStore, Object newBackingStore)
		{
			// move touched only the heap arrays, so the new texture gets one whole upload here
			// after all glyphs have been moved.
			BackingStore store = (BackingStore) newBackingStore;
			store.texture.updateImage(GLContext.getCurrentGL(), store.data);
		}
	}
}
