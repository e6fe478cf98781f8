/*
 * Game binding for JOGL that creates the game frame and routes image loading, conversion and
 * pixmap creation to that frame's pixmap loader. createGameFrame must be called before these
 * methods, since each one dereferences the stored frame. A second call to it replaces the frame,
 * and later calls go to the new one. The two AWT double-buffer operations are not supported and
 * always throw.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.Binding;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GameFrame;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.WriteablePixmap;
import com.ralretia.util.ProgressInputStream;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class JOGLBinding implements Binding
{
   JOGLGameFrame		fGameFrame;
   
   JOGLGameFrame getGameFrame()
   {
      return fGameFrame;
   }
   
   @Override
   public GameFrame createGameFrame(boolean fullscreen, int width, int height)
   {
      fGameFrame = new JOGLGameFrame(); 
      
      if(fullscreen)
      {
         fGameFrame.setFullscreen();
      }
      
      fGameFrame.setSize(new Dimension(width, height));
      
      return fGameFrame;
   }

   @Override
   public Pixmap loadImage(File img) throws IOException
   {
      return fGameFrame.getPixmapLoader().load(img);
   }

   @Override
   public Pixmap loadImage(InputStream in) throws IOException
   {
      return fGameFrame.getPixmapLoader().load(in);
   }

   @Override
   public Pixmap loadImage(URL url) throws IOException
   {
      return fGameFrame.getPixmapLoader().load(url);
   }
   
   @Override
   public Pixmap convert(String name, Object img)
   {
      // img must be a BufferedImage, otherwise the cast throws ClassCastException; the name is set
      // on the converted pixmap.
      JOGLPixmap p = fGameFrame.getPixmapLoader().convert((BufferedImage) img);
      p.setName(name);
      return p;
   }

   @Override
   public void realize(Pixmap img)
   {
      fGameFrame.getPixmapLoader().realize((JOGLPixmap) img);
   }

   @Override
   public WriteablePixmap createPixmap(int w, int h, boolean alpha)
   {
      return fGameFrame.getPixmapLoader().createPixmap(w, h, alpha);
   }
   
   @Override
   public Pixmap convert(String name, Object img, boolean mipmap)
   {
      return fGameFrame.getPixmapLoader().convert((BufferedImage) img, mipmap, name);
   }

   @Override
   public Pixmap shadow(BufferedImage src, int size, float alpha)
   {
      return fGameFrame.getPixmapLoader().createDropShadow(src, size, alpha);
   }
   
   @Override
   public void setConvertCallback(ProgressInputStream.ProgressCallback cb, int max)
   {
      // Both the progress maximum and the callback go to the frame's pixmap realizer, not to the
      // loader.
      fGameFrame.getPixmapRealizer().setMax(max);
      fGameFrame.getPixmapRealizer().setCallback(cb);
   }

   @Override
   public int getScreenWidth()
   {
      return fGameFrame.getScreenWidth();
   }

   @Override
   public Pixmap createPixmap(Object img)
   {
      // Always throws, as does createGraphicContext, because this binding has no double-buffer
      // path.
      throw new RuntimeException("Double buffer is not used wth JOGL");
   }

   @Override
   public GraphicContext createGraphicContext(Graphics graphics)
   {
      throw new RuntimeException("Double buffer is not used with JOGL");
   }

}
