/*
 * Pixmap over one AWT Image: sizes, flushing and new drawing contexts all come from that image,
 * and alpha is reported from its color model or a forced flag.
 */
package com.ralretia.gamelib.awt;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

public class AWTPixmap implements Pixmap
{

  private Image fImage;

  public AWTPixmap( Image image )
  {
    fImage = image;
  }

  
  public GraphicContext getGraphics()
  {
    // Each call wraps a new Graphics from the image, so createGraphics also returns a fresh
    // context every time.
    return new AWTGraphicContext( fImage.getGraphics() );
  }
  
  public GraphicContext createGraphics()
  {
    return getGraphics();
  }

  public int getWidth()
  {
    // With a null observer AWT returns -1 while the size is not yet known.
    return fImage.getWidth( null );
  }

  public int getHeight()
  {
    return fImage.getHeight( null );
  }

  public int getWidth( Object o )
  {
    return fImage.getWidth( (ImageObserver)o );
  }

  public int getHeight( Object o )
  {
    return fImage.getHeight( (ImageObserver)o );
  }

  public Image getInternalImage()
  {
    return fImage;
  }

  private boolean fForcedHasAlpha = false; 
  
  public final void setHasAlpha( boolean hasAlpha )
  {
    fForcedHasAlpha = hasAlpha;
  }
  
  public boolean hasAlpha()
  {
    if ( fImage instanceof BufferedImage )
    {
      // The forced flag can only add alpha: true reports alpha even for an opaque image, while
      // false defers to the color model; images that are not BufferedImage rely on the flag alone.
      return fForcedHasAlpha || ((BufferedImage)fImage).getColorModel().hasAlpha();
    }
    
    return fForcedHasAlpha;
  }
  
  public boolean isMipmap()
  {
    return false;
  }
  
  public void setMipmap( boolean mipmap )
  {
  }
  
  public void flush()
  {
    fImage.flush();
  }
  
  public void commit( int[] pix, int x, int y, int w, int h )
  {
  }

  public boolean isReady()
  {
    return true;
  }
  
}
