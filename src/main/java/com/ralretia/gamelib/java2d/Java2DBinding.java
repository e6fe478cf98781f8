/*
 * Implements Binding for plain Java2D by building a Java2DGameFrame and handing image loading,
 * conversion and pixmap creation to that frame's pixmap loader. createGameFrame must run before
 * any other call here. The loader exists only once the frame's startRendering has run, so loading
 * earlier throws a NullPointerException.
 */
package com.ralretia.gamelib.java2d;

import com.ralretia.gamelib.Binding;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.DropShadowBuilder;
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

public class Java2DBinding
      implements Binding {

   Java2DGameFrame fGameFrame;

   public Java2DBinding() {
   }

   public GameFrame createGameFrame(boolean fullscreen, int width, int height) {
      fGameFrame = new Java2DGameFrame();
      if (fullscreen) {
         fGameFrame.setFullscreen();
      }
      fGameFrame.setSize(new com.ralretia.gamelib.Dimension(width, height));
      return fGameFrame;
   }

   public Pixmap loadImage(File img) throws IOException {
      return fGameFrame.getPixmapLoader().load(img);
   }

   public Pixmap loadImage(InputStream in) throws IOException {
      return fGameFrame.getPixmapLoader().load(in);
   }

   public Pixmap loadImage(URL url) throws IOException {
      return fGameFrame.getPixmapLoader().load(url);
   }

   /**
    * img must be a BufferedImage or the cast throws; name is not used, and the overload with
    * mipmap ignores that flag as well.
    */
   public Pixmap convert(String name, Object img) {
      return fGameFrame.getPixmapLoader().convert((BufferedImage) img);
   }

   public void realize(Pixmap img) {
      return;
   }

   public WriteablePixmap createPixmap(int w, int h, boolean alpha) {
      return fGameFrame.getPixmapLoader().createPixmap(w, h, alpha);
   }

   public Pixmap convert(String name, Object img, boolean mipmap) {
      return fGameFrame.getPixmapLoader().convert((BufferedImage) img);
   }

   public Pixmap shadow(BufferedImage src, int size, float alpha) {
      // The shadow image is built from src with the given size and alpha, then converted like any
      // other image.
      DropShadowBuilder b = new DropShadowBuilder();
      return fGameFrame.getPixmapLoader().convert(b.build(src, size, alpha));
   }

   public void setConvertCallback(ProgressInputStream.ProgressCallback cb, int max) {
   }

   public int getScreenWidth() {
      return 0;
   }

   public Pixmap createPixmap(Object img) {
      // Both of these methods always throw, so callers of this binding must not take the
      // double-buffer path.
      throw new RuntimeException("Double buffer is not used with Java2D");
   }

   public GraphicContext createGraphicContext(Graphics graphics) {
      throw new RuntimeException("Double buffer is not used with Java2D");
   }
}
