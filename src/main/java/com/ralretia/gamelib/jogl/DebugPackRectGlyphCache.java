/*
 * Debug variant of the rectangle-packing glyph cache: the first add opens an AWT window that
 * repeatedly draws the cache's backing texture at its own size. The window's canvas shares the GL
 * context current during add, so it can bind the same texture. An animator redraws at ten frames a
 * second and closing the window stops it, while releasing any key in the canvas writes the backing
 * store's raw bytes to a file. The debugged flag keeps this to one window per cache.
 */
package com.ralretia.gamelib.jogl;

import com.jogamp.opengl.util.FPSAnimator;
import com.jogamp.opengl.util.packrect.Rect;
import com.jogamp.opengl.util.texture.Texture;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GL2ES1;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLCanvas;

public class DebugPackRectGlyphCache extends PackRectGlyphCache
{

   /**
    * Becomes true after the first debug window opens, so later adds skip debug.
    */
   private boolean debugged = false;
   
   public DebugPackRectGlyphCache(GL gl, int w, int h)
   {
      super(gl, w, h);
   }
   
   private void debug(GLProfile glProfile)
   {
      final Frame dbgFrame = new Frame("TextRenderer Debug Output");
      final GLCanvas dbgCanvas = new GLCanvas(new GLCapabilities(glProfile), null, null);
      dbgCanvas.setSharedContext(GLContext.getCurrent());
      dbgCanvas.addGLEventListener(new DebugListener(dbgFrame));

      dbgFrame.add(dbgCanvas);
      final FPSAnimator anim = new FPSAnimator(dbgCanvas, 10);
      dbgFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e)
            {
               new Thread(new Runnable() {
                     public void run()
                     {
                        anim.stop();
                     }
                  }).start();
            }
         });

      // On any key release, dumps the backing byte array to a fixed file, writing capacity bytes
      // from index 0; ByteBuffer.array() requires a heap buffer and throws
      // UnsupportedOperationException otherwise.
      dbgCanvas.addKeyListener(new KeyAdapter() {
         public void keyReleased(final KeyEvent event)
         {
            ByteBuffer buffer = (ByteBuffer) getBackingStore().data.getBuffer();
            try
            {
               FileOutputStream stream = new FileOutputStream("/tmp/pouet");
               stream.write(buffer.array(),0, buffer.capacity());
               stream.close();
            }
            catch(IOException e)
            {
               // A failed write is only printed; the debug window keeps running.
               e.printStackTrace();
            }
         }
      });
      // The window starts at the texture's size; display keeps it at that size afterwards.
      dbgFrame.setSize(getBackingStore().texture.getWidth(), getBackingStore().texture.getHeight());
      dbgFrame.setVisible(true);
      anim.start();
      debugged = true;   
   }


   class DebugListener implements GLEventListener
   {

      private Frame frame;
      
      DebugListener(Frame frame)
      {
         this.frame = frame;
      }
      
      public void display(GLAutoDrawable drawable)
      {
         GL2 gl = drawable.getGL().getGL2();
         // Until the parent has a packer nothing is drawn, not even a clear.
         if(packer == null)
         {
            return;
         }
             
         // The texture size is read every frame, so the quad and the window size follow whatever
         // texture the backing store holds at that moment.
         Texture rend = getBackingStore().texture;
         final int w = rend.getWidth();
         final int h = rend.getHeight();
         gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
         gl.glMatrixMode(GL2.GL_MODELVIEW);
         gl.glLoadIdentity();
         gl.glDisable(GL.GL_SCISSOR_TEST);

         // Clear the texture area to make sure packer data was uploaded
         // where we think it was
         gl.glColor4f(1.5f, 0.5f, 0.5f, 1f);
         gl.glDisable(GL.GL_BLEND);
         gl.glDisable(GL.GL_TEXTURE_2D);
         gl.glBegin(GL2.GL_QUADS);
         {
            gl.glVertex2f(0, 0);
            gl.glVertex2f(w, 0);
            gl.glVertex2f(w, h);
            gl.glVertex2f(0, h);
         }
         gl.glEnd();

         gl.glEnable(GL.GL_TEXTURE_2D);
         // Modulating with white and nearest filtering show the stored texels unchanged, one texel
         // per pixel.
         getBackingStore().texture.bind(gl);
         gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
         gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MAG_FILTER, GL2.GL_NEAREST);
         gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MIN_FILTER, GL2.GL_NEAREST);

         gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
         gl.glEnable(GL.GL_BLEND);
         gl.glBegin(GL2.GL_QUADS);
         {
            gl.glTexCoord2f(0, 0);
            gl.glVertex2f(0, 0);
            gl.glTexCoord2f(1, 0);
            gl.glVertex2f(w, 0);
            gl.glTexCoord2f(1, 1);
            gl.glVertex2f(w, h);
            gl.glTexCoord2f(0, 1);
            gl.glVertex2f(0, h);
         }
         gl.glEnd();
         gl.glFlush();
         // Resizes are queued to the AWT event thread because display runs on the animator thread;
         // once the frame matches w by h no further resize is queued.
         if(frame.getWidth() != w || frame.getHeight() != h)
         {
            EventQueue.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     frame.setSize(w, h);
                  }
               });
         }         
     }

      public void init(GLAutoDrawable drawable)
      {
      }

      public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height)
      {
         // Only fixed-function matrix calls are needed, so the GL2ES1 view suffices; the ortho
         // flip puts y = 0 at the top with one unit per pixel.
         GL2ES1 gl = drawable.getGL().getGL2ES1();
         gl.glMatrixMode(GL2.GL_PROJECTION);
         gl.glLoadIdentity();
         gl.glOrtho(0, width, height, 0, -1, 1);
      }

     public void dispose(GLAutoDrawable drawable)
      {
      }
      
   }


   
   @Override
   public Rect add(GL gl, JOGLPackRectFont font, char c)
   {
      // The glyph is packed and stored before the window opens, and the packed rect is returned
      // unchanged.
      Rect rect = super.add(gl, font, c);
      
      if(!debugged)
      {
         debug(gl.getGLProfile());
         
      }
      
      return rect;
   }
}
