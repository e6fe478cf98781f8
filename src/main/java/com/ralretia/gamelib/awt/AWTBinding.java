package com.ralretia.gamelib.awt;

import com.ralretia.gamelib.Binding;
import com.ralretia.gamelib.DropShadowBuilder;
import com.ralretia.gamelib.GameFrame;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.WriteablePixmap;
import com.ralretia.util.ProgressInputStream;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Binding for AWT. Only createPixmap(Object) and createGraphicContext produce real objects; the
 * other methods return null, 0 or do nothing.
 */
public class AWTBinding implements Binding
{
  public GameFrame createGameFrame( boolean fullscreen, int width, int height )
  {
    return null;
  }

  public Pixmap loadImage( File img ) throws IOException
  {
    return null;
  }

  public Pixmap loadImage( InputStream in ) throws IOException
  {
    return null;
  }

  public Pixmap loadImage( URL url ) throws IOException
  {
    return null;
  }

  public Pixmap convert( String name, Object img )
  {
    return null;
  }

  public void realize( Pixmap img )
  {
   
  }

  public WriteablePixmap createPixmap( int w, int h, boolean alpha )
  {
   
    return null;
  }

  public Pixmap convert( String name, Object img, boolean mipmap )
  {
    
    return null;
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
