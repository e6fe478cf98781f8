/*
 * Keeps one OpenGL texture of fWidth by fHeight one-byte texels, split into fixed-size cells, each
 * holding one glyph bitmap. add() places glyphs in row-major order until no row fits. After that
 * it recycles cells from the front of its list, skipping cells whose glyph was drawn 5 or more
 * times since the last pass. Each GlyphCell and its glyph point at each other, and reuse clears
 * the old glyph's link so stale coordinates are not used. debug() opens a window that draws the
 * texture through a context shared with the current one.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.util.Log;
import com.jogamp.opengl.util.FPSAnimator;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.awt.GLCanvas;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.glu.GLU;

/* package-private */
class GlyphCache {

	/**
	 * Position (x, y) is in texels. tx1..ty2 are normalized texture coordinates that cover the
	 * glyph's own size, not the whole cell. fTimesRendered is read and cleared by add() when it
	 * picks a cell to reuse.
	 */
	public static class GlyphCell {

		int x;

		int y;

		float tx1;

		float ty1;

		float tx2;

		float ty2;

		JOGLFont.GrayChar fGlyph;

		GlyphCache fCache;

		int fTimesRendered;
	}

	/**
	 * Needs a current GL context. The texture is created with every texel at zero.
	 */
	protected GlyphCache(final GL2 gl, final int w, final int h, final int cw,
			final int ch) {

		fWidth = w;
		fHeight = h;
		fCellWidth = cw;
		fCellHeight = ch;

		// Pushing every attribute group and popping at the end keeps the enables, blend and color
		// changes below from leaking to the caller.
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		gl.glColor3f(1.0f, 1.0f, 1.0f);
		gl.glDisable(GL2.GL_COLOR_LOGIC_OP);
		gl.glBlendFunc(GL2.GL_ONE, GL2.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL2.GL_BLEND);
		// Unit scales make uploaded gray values reach the texture unchanged.
		gl.glPixelTransferf(GL2.GL_ALPHA_SCALE, 1.0f);
		gl.glPixelTransferf(GL2.GL_RED_SCALE, 1.0f);
		gl.glPixelTransferf(GL2.GL_GREEN_SCALE, 1.0f);
		gl.glPixelTransferf(GL2.GL_BLUE_SCALE, 1.0f);
		gl.glEnable(GL2.GL_TEXTURE_2D);

		final float priority = 1.0f;
		final int[] tmp = new int[1];
		gl.glGenTextures(1, tmp, 0);
		fCacheID = tmp[0];
		final float[] tmpf = new float[1];
		tmpf[0] = 1.0f;
		// Asks GL to keep this texture resident with the highest priority.
		gl.glPrioritizeTextures(1, tmp, 0, tmpf, 0);
		gl.glBindTexture(GL2.GL_TEXTURE_2D, fCacheID);

		// Initialize with zeroes
		final java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(w * h);
		for (int i = 0; i < (w * h); ++i) {
			buffer.put((byte) 0);
		}
		// JOGL reads from the buffer's position, which the put loop has moved to the end.
		buffer.rewind();

		// GL_INTENSITY copies each gray byte into red, green, blue and alpha, so the glyph shape
		// also serves as its coverage.
		gl
				.glTexImage2D(GL2.GL_TEXTURE_2D, 0, GL2.GL_INTENSITY,
						w, h, 0, GL2.GL_LUMINANCE,
						GL2.GL_UNSIGNED_BYTE, buffer);
		gl.glDisable(GL2.GL_TEXTURE_2D);
		gl.glPopAttrib();
	}

	protected int getCellWidth() {

		return fCellWidth;
	}

	protected int getCellHeight() {

		return fCellHeight;
	}

	/**
	 * Get the texture id after creation (bind, use, reuse)
	 * 
	 * @return the texture id
	 */
	protected int getCacheID() {

		return fCacheID;
	}

	/**
	 * Attempt to upload a bit of bitmap into the cache. May be rejected for
	 * being too large.
	 * 
	 * @param gl the gl context
	 * @param glyph the glyph to upload
	 */
	protected void add(final GL gl, final JOGLFont.GrayChar glyph) {

		GlyphCell cellinfo = null;

		// Oversized glyphs are dropped, and their fCache link is left unchanged.
		if (glyph.w > fCellWidth || glyph.h > fCellHeight) {
			Log.logDebug("glyph too large");
			return;
		}

		if (!fFull) {
			int x = 0;
			int y = 0;
			// Each new cell sits one cell right of the last. With fWidth 256 and cells 32 wide, a
			// tail at x 192 gives x 224. A tail at x 224 gives 224 + 32, and 256 + 32 overflows,
			// so the row wraps to x 0 and y moves down one cell.
			if (fGlyphList.size() == 0) {
				x = 0;
				y = 0;
			} else {
				final GlyphCell tail = (GlyphCell) fGlyphList.getLast();
				x = tail.x + fCellWidth;
				y = tail.y;
				if ((x + fCellWidth) > fWidth) {
					x = 0;
					y += fCellHeight;
					if ((y + fCellHeight) > fHeight) {
						// Once set, fFull is never cleared, so every later add goes straight to
						// reuse.
						fFull = true;
					}
				}
			}

			if (!fFull) {
				cellinfo = new GlyphCell();
				cellinfo.fGlyph = glyph;
				cellinfo.fCache = this;
				cellinfo.x = x;
				cellinfo.y = y;
				// With x 32 in a 256-wide texture, tx1 is .125. A 10-texel glyph then gets tx2 of
				// .125 + 10/256.
				cellinfo.tx1 = (float) cellinfo.x / fWidth;
				cellinfo.ty1 = (float) cellinfo.y / fHeight;
				cellinfo.tx2 = cellinfo.tx1 + (float) glyph.w / fWidth;
				cellinfo.ty2 = cellinfo.ty1 + (float) glyph.h / fHeight;
				fGlyphList.add(cellinfo);
			}
		}

		if (fFull) {
			// Rotates cells from head to tail and takes the first whose glyph is null or drawn
			// fewer than 5 times. Every cell passed has its count cleared, so within two passes
			// the loop finds one. The list is never empty here, because the first add always
			// creates a cell.
			do {
				final GlyphCell current = (GlyphCell) fGlyphList.removeFirst();

				if (current.fGlyph == null || current.fTimesRendered < 5) {
					cellinfo = current;
				}

				current.fTimesRendered = 0;
				fGlyphList.add(current);
			} while (cellinfo == null);

			// Unlinks the evicted glyph so it no longer claims a cell that now holds another
			// bitmap.
			if (cellinfo.fGlyph != null)
				cellinfo.fGlyph.fCache = null;
			cellinfo.fGlyph = glyph;
			// Only the far corner changes, since the cell's origin is fixed.
			cellinfo.tx2 = cellinfo.tx1 + (float) glyph.w / fWidth;
			cellinfo.ty2 = cellinfo.ty1 + (float) glyph.h / fHeight;
		}

		glyph.fCache = cellinfo;

		// Uploads into whatever texture is bound to GL_TEXTURE_2D, so the caller must bind
		// getCacheID() first. gray must hold w * h bytes in rows.
		if (cellinfo != null)
			gl.glTexSubImage2D(GL2.GL_TEXTURE_2D, 0, cellinfo.x, cellinfo.y,
				glyph.w, glyph.h, GL2.GL_LUMINANCE, GL2.GL_UNSIGNED_BYTE,
				java.nio.ByteBuffer.wrap(glyph.gray));
	}

	/**
	 * Ordered by placement, then by reuse. Before the cache is full, its last cell fixes where the
	 * next cell goes.
	 */
	private LinkedList fGlyphList = new LinkedList();

	protected int fWidth;

	protected int fHeight;

	private int fCellWidth;

	private int fCellHeight;

	protected int fCacheID;

	private boolean fFull;
    
    private boolean debugged;
    
    /**
     * Must run with a current GL context, which the new canvas shares so it can sample the cache
     * texture. The window redraws 10 times per second.
     */
    private void debug() {
        
        final Frame dbgFrame = new Frame("TextRenderer Debug Output");
        final GLCanvas dbgCanvas = new GLCanvas(new GLCapabilities(GLProfile.getDefault()), null, null);
        dbgCanvas.setSharedContext(GLContext.getCurrent());
        dbgCanvas.addGLEventListener(new DebugListener(dbgFrame));
        dbgFrame.add(dbgCanvas);
        final FPSAnimator anim = new FPSAnimator(dbgCanvas, 10);
        dbgFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                // The animator is stopped on its own thread, not on the AWT event thread that
                // delivers windowClosing.
                new Thread(new Runnable() {
                    public void run() {
                        anim.stop();
                    }
                }).start();
            }
        });
        dbgFrame.setSize(1024, 1024);
        dbgFrame.setVisible(true);
        anim.start();
        
        debugged = true;
    }
    
    class DebugListener implements GLEventListener {
        
        private GLU glu = new GLU();
        private Frame frame;
        
        DebugListener(final Frame frame) {
            
            this.frame = frame;
        }
                        
        /**
         * Draws a tinted quad of the cache's size, then the whole texture stretched over a square
         * as wide as the frame.
         */
        public void display(final GLAutoDrawable drawable) {
            
            final GL2 gl = drawable.getGL().getGL2();
            gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);
            gl.glMatrixMode(GL2.GL_MODELVIEW);
            gl.glLoadIdentity();
            
            gl.glDisable(GL2.GL_SCISSOR_TEST); // TODO add method to enable
            // clipping
            
            gl.glColor4f(1.5f, 0.5f, 0.5f, 1.0f);
            gl.glDisable(GL2.GL_BLEND);
            gl.glDisable(GL2.GL_TEXTURE_2D);
            gl.glBegin(GL2.GL_QUADS);
            gl.glVertex2f(0, 0);
            gl.glVertex2f(fWidth, 0);
            gl.glVertex2f(fWidth, fHeight);
            gl.glVertex2f(0, fHeight);
            gl.glEnd();
            
            gl.glEnable(GL2.GL_TEXTURE_2D);
            gl.glBindTexture(GL2.GL_TEXTURE_2D, fCacheID);
            // Modulating with white shows the texel values as stored, and nearest filtering keeps
            // each texel sharp.
            gl
                    .glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
                            GL2.GL_MODULATE);
            gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MAG_FILTER,
                    GL2.GL_NEAREST);
            gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MIN_FILTER,
                    GL2.GL_NEAREST);
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            gl.glEnable(GL2.GL_BLEND);
            gl.glBegin(GL2.GL_QUADS);
            gl.glTexCoord2f(0, 0);
            gl.glVertex2f(0, 0);
            gl.glTexCoord2f(1, 0);
            gl.glVertex2f(frame.getWidth(), 0);
            gl.glTexCoord2f(1, 1);
            gl.glVertex2f(frame.getWidth(), frame.getWidth());
            gl.glTexCoord2f(0, 1);
            gl.glVertex2f(0, frame.getWidth());
            gl.glEnd();
            
            // The resize is queued on the AWT event thread, because display runs on the animator's
            // thread.
            if (frame.getWidth() != fWidth || frame.getHeight() != fHeight) {
                EventQueue.invokeLater(new Runnable() {
                    
                    public void run() {
                        frame.setSize(fWidth, fHeight);
                    }
                });
            }
            
            gl.glFlush();
        }
        
        public void init(final GLAutoDrawable drawable) {
        }
        
        public void reshape(final GLAutoDrawable drawable, final int x, final int y,
                final int width, final int height) {
            
            final GL2 gl = drawable.getGL().getGL2();
            gl.glMatrixMode(GL2.GL_PROJECTION);
            gl.glLoadIdentity();
            
            // coordinate system origin at upper left with width and height same
            // as the window
            gl.glOrtho(0.0, width, height, 0.0, -1.0, 1.0);
            
        }
        
        public void dispose(final GLAutoDrawable drawable) {
        }

        public void displayChanged(final GLAutoDrawable drawable,
                final boolean modeChanged, final boolean deviceChanged) {
        }
    }
}
