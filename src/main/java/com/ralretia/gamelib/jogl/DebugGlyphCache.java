/*
 * Wraps the glyph cache so that the first glyph added also opens a separate AWT window showing the
 * whole cache texture, for checking where glyph data lands. The window's canvas shares the GL
 * context that is current during add, which lets it bind the same texture object. An animator
 * redraws it ten times a second through the inner listener. The debugged flag limits this to one
 * window per cache, and closing the window stops the animator.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.jogl.JOGLFont.GrayChar;
import com.jogamp.opengl.util.FPSAnimator;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLCanvas;

public class DebugGlyphCache extends GlyphCache
{
   /**
    * Set once the debug window has been opened; add checks it so that later glyphs do not open
    * more windows.
    */
   private boolean debugged;

   public DebugGlyphCache(GL2 gl, int w, int h, int cmw, int cmh)
   {
      super(gl, w, h, cmw, cmh);
   }
   
   /**
    * Must run while the rendering context is current, since GLContext.getCurrent() supplies the
    * context the debug canvas shares in order to see the cache texture.
    */
   private void debug(GLProfile gl)
   {
      final Frame dbgFrame = new Frame("TextRenderer Debug Output");
      final GLCanvas dbgCanvas = new GLCanvas(new GLCapabilities(gl), null, null);
      dbgCanvas.setSharedContext(GLContext.getCurrent());
      dbgCanvas.addGLEventListener(new DebugListener(dbgFrame));

      dbgFrame.add(dbgCanvas);
      final FPSAnimator anim = new FPSAnimator(dbgCanvas, 10);
      dbgFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
               // FPSAnimator.stop waits for its animation thread to end, so it is called from a
               // new thread rather than on the AWT event thread that delivers windowClosing.
               new Thread(new Runnable() {
                     public void run()
                     {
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

   /**
    * Draws the cache texture in the debug canvas, using the cache's inherited width, height and
    * texture id fields.
    */
   class DebugListener implements GLEventListener
   {

      private Frame frame;
      
      DebugListener(Frame frame)
      {
         this.frame = frame;
      }
      
      public void display(GLAutoDrawable drawable)
      {
         GL2 gl = (GL2) drawable.getGL();
         gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
         gl.glMatrixMode(GL2.GL_MODELVIEW);
         gl.glLoadIdentity();
         gl.glDisable(GL.GL_SCISSOR_TEST);

         // Clear the texture area to make sure data was uploaded
         // where we think it was
         gl.glColor4f(1.5f, 0.5f, 0.5f, 1f);
         gl.glDisable(GL.GL_BLEND);
         gl.glDisable(GL.GL_TEXTURE_2D);
         gl.glBegin(GL2.GL_QUADS);
         {
            gl.glVertex2f(0, 0);
            gl.glVertex2f(fWidth, 0);
            gl.glVertex2f(fWidth, fHeight);
            gl.glVertex2f(0, fHeight);
         }
         gl.glEnd();

         gl.glEnable(GL.GL_TEXTURE_2D);
         gl.glBindTexture(GL.GL_TEXTURE_2D, fCacheID);
         gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
         // Nearest filtering, with white modulation below, shows each texel's stored value
         // unchanged and unblurred.
         gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
         gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);

         gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
         gl.glEnable(GL.GL_BLEND);
         gl.glBegin(GL2.GL_QUADS);
         {
            gl.glTexCoord2f(0, 0);
            gl.glVertex2f(0, 0);
            gl.glTexCoord2f(1, 0);
            gl.glVertex2f(frame.getWidth(), 0);
            gl.glTexCoord2f(1, 1);
            gl.glVertex2f(frame.getWidth(), frame.getWidth());
            gl.glTexCoord2f(0, 1);
            gl.glVertex2f(0, frame.getWidth());
         }
         gl.glEnd();
         
         // display runs on the animator thread, so the frame is resized to the cache size through
         // the AWT event queue; the check stops a resize being queued every frame once the sizes
         // match.
         if(frame.getWidth() != fWidth || frame.getHeight() != fHeight)
         {
            EventQueue.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     frame.setSize(fWidth, fHeight);
                  }
               });
         }         
         gl.glFlush();
      }

      public void init(GLAutoDrawable drawable)
      {
      }

      public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height)
      {
         GL2 gl = (GL2) drawable.getGL();
         gl.glMatrixMode(GL2.GL_PROJECTION);
         gl.glLoadIdentity();
         // Putting the top at 0 and the bottom at height flips y, so one unit is one window pixel
         // measured from the top-left corner, matching the pixel coordinates used in display.
         gl.glOrtho(0, width, height, 0, -1, 1);
      }

      public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged)
      {
      }
      
      public void dispose(GLAutoDrawable drawable)
      {
      }
      
   }


   
   @Override
   protected void add(GL gl, GrayChar glyph)
   {
      // The glyph is stored first, so by the time the window opens the texture already holds it.
      super.add(gl, glyph);
      
      if(!debugged)
      {
         debug(gl.getGLProfile());
         
      }      
   }
}
