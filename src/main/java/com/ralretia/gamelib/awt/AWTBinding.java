package com.ralretia.gamelib.awt;

import com.ralretia.gamelib.Binding;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.DropShadowBuilder;
import com.ralretia.gamelib.GameFrame;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.WriteablePixmap;
import com.ralretia.gamelib.java2d.Java2DPixmapLoader;
import com.ralretia.util.ProgressInputStream;

import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Binding for AWT, the fallback: frames draw through a plain AWT buffer strategy (the Java2D
 * frame) and pixmaps are AWT images. Realizing does nothing, as AWT images need no upload.
 */
public class AWTBinding implements Binding
{
  private final Java2DPixmapLoader fLoader = new Java2DPixmapLoader( GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration() );

  /**
   * The frame class is loaded by name, as GraphicToolkit loads the bindings, so this binding
   * builds and loads without the frame layer.
   */
  public GameFrame createGameFrame( boolean fullscreen, int width, int height )
  {
    GameFrame frame;
    try
    {
      frame = (GameFrame)Class.forName( "com.ralretia.gamelib.java2d.Java2DGameFrame" ).getDeclaredConstructor().newInstance();
    }
    catch ( ReflectiveOperationException e )
    {
      throw new IllegalStateException( e );
    }
    if ( fullscreen )
    {
      frame.setFullscreen();
    }
    frame.setSize( new Dimension( width, height ) );
    return frame;
  }

  public Pixmap loadImage( File img ) throws IOException
  {
    return fLoader.load( img );
  }

  public Pixmap loadImage( InputStream in ) throws IOException
  {
    return fLoader.load( in );
  }

  public Pixmap loadImage( URL url ) throws IOException
  {
    return fLoader.load( url );
  }

  /**
   * img must be a java.awt.Image; name is ignored.
   */
  public Pixmap convert( String name, Object img )
  {
    return new AWTPixmap( (Image)img );
  }

  public void realize( Pixmap img )
  {
   
  }

  public WriteablePixmap createPixmap( int w, int h, boolean alpha )
  {
    return fLoader.createPixmap( w, h, alpha );
  }

  public Pixmap convert( String name, Object img, boolean mipmap )
  {
    return new AWTPixmap( (Image)img );
  }

  public Pixmap shadow( BufferedImage src, int size, float alpha )
  {
    return new AWTPixmap( new DropShadowBuilder().build( src, size, alpha ) );
  }

  public void setConvertCallback( ProgressInputStream.ProgressCallback cb, int max )
  {
    
  }

  public int getScreenWidth()
  {
    
    return 0;
  }

  /**
   * img must be a java.awt.Image, otherwise the cast throws ClassCastException.
   */
  public Pixmap createPixmap( Object img )
  {
    return new AWTPixmap( (Image)img );
  }

  public GraphicContext createGraphicContext( Graphics graphics )
  {
    return new AWTGraphicContext( graphics );
  }
}
