/*
 * Delegates gamelib drawing calls to one wrapped java.awt.Graphics, where font, color, clip and
 * origin live. Shapes, text and area copies pass straight through. Pixmaps are unwrapped to their
 * AWT Image before drawing, and child contexts wrap a Graphics.create copy. A default clip
 * rectangle set beforehand is what setClip(null) falls back to. drawTiledImage builds on the
 * source-rectangle drawImage to cover an area with repeated copies.
 */
package com.ralretia.gamelib.awt;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;

/**
 * GraphicContext over a java.awt.Graphics. Composite, transform, scale and colored-rect calls do
 * nothing, and span drawing throws.
 */
public class AWTGraphicContext implements GraphicContext
{
  /**
   * Every call reads or changes this one Graphics, so state set here is seen by any other holder
   * of the same object.
   */
  private Graphics fRealGraphics;

  /**
   * Stays null until setDefaultClip is called; while null, setClip(null) leaves the current clip
   * unchanged.
   */
  private Rectangle fDefaultClipRect;

  public AWTGraphicContext( Graphics graphics )
  {
    fRealGraphics = graphics;
  }

  public void setScaleRatio( float scaleRatio ){
    
  }
  
  public void setDefaultClip( int x, int y, int width, int height ){
      fDefaultClipRect = new Rectangle( x, y, width, height );
  }  
  
  public void drawRect( int x, int y, int w, int h, Color... col )
  {
    
  }
  
  public void setFont( Font aFont )
  {
    fRealGraphics.setFont( aFont );
  }

  public Font getFont()
  {
    return fRealGraphics.getFont();
  }

  public void setColor( Color aColor )
  {
    fRealGraphics.setColor( aColor );
  }

  public Color getColor()
  {
    return fRealGraphics.getColor();
  }

  public GraphicContext create( int x, int y, int w, int h )
  {
    // The child wraps a new Graphics whose origin is moved to x,y and whose clip is cut to the w
    // by h area, so it can be changed and disposed without touching this context; it does not get
    // fDefaultClipRect.
    return new AWTGraphicContext( fRealGraphics.create( x, y, w, h ) );
  }

  public FontMetrics getFontMetrics()
  {
    return fRealGraphics.getFontMetrics();
  }

  public FontMetrics getFontMetrics( Font f )
  {
    return fRealGraphics.getFontMetrics( f );
  }

  public void translate( int x, int y )
  {
    fRealGraphics.translate( x, y );
  }

  public void setPaintMode()
  {
    fRealGraphics.setPaintMode();
  }

  public void setXORMode( Color aColor )
  {
    fRealGraphics.setXORMode( aColor );
  }

  public Rectangle getClipBounds()
  {
    return fRealGraphics.getClipBounds();
  }

  public void clipRect( int x, int y, int width, int height )
  {
    fRealGraphics.clipRect( x, y, width, height );
  }

  public void setClip( int x, int y, int width, int height )
  {
    fRealGraphics.setClip( x, y, width, height );
  }

  public Shape getClip()
  {
    // Any clip shape is reduced to its bounding rectangle, so a round or rotated clip comes back
    // larger than it is.
    Shape clipShape = fRealGraphics.getClip();
    if ( clipShape == null )
    {
      return null;
    }
    Rectangle clip = clipShape.getBounds();
    return clip;
  }

  public void setClip( Shape clip )
  {
    if ( clip == null )
    {
        // A null clip goes back to the default rectangle rather than removing clipping, so drawing
        // stays within the area given to setDefaultClip.
        if( fDefaultClipRect != null ){
            fRealGraphics.setClip( fDefaultClipRect );
        }
    }
    else
    {
      fRealGraphics.setClip( clip );
    }
  }

  public void drawRect( int x, int y, int width, int height )
  {
    fRealGraphics.drawRect( x, y, width, height );
  }

  public void fillRect( int x, int y, int width, int height )
  {
    fRealGraphics.fillRect( x, y, width, height );
  }

  public void clearRect( int x, int y, int width,
                         int height )
  {
    fRealGraphics.clearRect( x, y, width, height );
  }

  public void drawRoundRect( int x, int y, int width, int height,
                             int arcWidth, int arcHeight )
  {
    fRealGraphics.drawRoundRect( x, y, width, height, arcWidth, arcHeight );
  }

  public void fillRoundRect( int x, int y, int width, int height,
                             int arcWidth, int arcHeight )
  {
    fRealGraphics.fillRoundRect( x, y, width, height, arcWidth, arcHeight );
  }

  public void drawLine( int x1, int y1, int x2, int y2 )
  {
    fRealGraphics.drawLine( x1, y1, x2, y2 );
  }

  public void draw3DRect( int x, int y, int width, int height, boolean raised )
  {
    fRealGraphics.draw3DRect( x, y, width, height, raised );
  }

  public void fill3DRect( int x, int y, int width, int height, boolean raised )
  {
    fRealGraphics.fill3DRect( x, y, width, height, raised );
  }

  public void drawOval( int x, int y, int width, int height )
  {
    fRealGraphics.drawOval( x, y, width, height );
  }

  public void fillOval( int x, int y, int width, int height )
  {
    fRealGraphics.fillOval( x, y, width, height );
  }

  public void drawArc( int x, int y, int width, int height,
                       int startAngle, int arcAngle )
  {
    fRealGraphics.drawArc( x, y, width, height, startAngle, arcAngle );
  }

  public void fillArc( int x, int y, int width, int height,
                       int startAngle, int arcAngle )
  {
    fRealGraphics.fillArc( x, y, width, height, startAngle, arcAngle );
  }

  public void drawPolyline( int[] xPoints, int[] yPoints,  int nPoints )
  {
    fRealGraphics.drawPolyline( xPoints, yPoints, nPoints );
  }

  public void drawPolygon( int[] xPoints, int[] yPoints, int nPoints )
  {
    fRealGraphics.drawPolygon( xPoints, yPoints, nPoints );
  }

  public void fillPolygon( int[] xPoints, int[] yPoints, int nPoints )
  {
    fRealGraphics.fillPolygon( xPoints, yPoints, nPoints );
  }

  public void drawString( String aString, int x, int y )
  {
    fRealGraphics.drawString( aString, x, y );
  }

  public void drawBytes( byte data[], int offset, int length, int x, int y )
  {
    fRealGraphics.drawBytes( data, offset, length, x, y );
  }

  public void drawChars( char data[], int offset, int length, int x, int y )
  {
    fRealGraphics.drawChars( data, offset, length, x, y );
  }

  /**
   * Every Pixmap drawImage overload expects an AWTPixmap, returns false for null, and passes no
   * ImageObserver; the one for an AWT Image hands its observer on.
   */
  public boolean drawImage( Pixmap img, int x, int y, ImageObserver observer )
  {
    if ( img != null )
    {
      return fRealGraphics.drawImage( ((AWTPixmap)img).getInternalImage(), x, y, null);
    }
    else
    {
      return false;
    }
  }

  
  public boolean drawImage( Pixmap img, float x, float y, ImageObserver observer )
  {
    if ( img != null )
    {
      // The float coordinates are truncated, so 10.9, -0.5 draws at 10, 0.
      return fRealGraphics.drawImage( ((AWTPixmap)img).getInternalImage(), (int)x, (int)y, null );
    }
    else
    {
      return false;
    }
  }

  public boolean drawTranslucent( Pixmap img, int x, int y, float alpha, ImageObserver observer )
  {
    if ( img != null )
    {
      // alpha is not applied; the image is drawn at full opacity and true is returned whatever
      // drawImage reports.
      fRealGraphics.drawImage( ((AWTPixmap)img).getInternalImage(), x, y, null );
      return true;
    }
    else
    {
      return false;
    }
  }

  public boolean drawTranslucent( Pixmap img,
                                  int x, int y, int w, int h, float alpha, ImageObserver observer )
  {
    if ( img != null )
    {
      // Scales the image into the w by h box; as above, alpha is not applied and true replaces the
      // result of drawImage.
      fRealGraphics.drawImage( ((AWTPixmap)img).getInternalImage(), x, y, w, h, null );
      return true;
    }
    else
    {
      return false;
    }
  }

  public boolean drawImage( Pixmap img, int x, int y,
                            int width, int height, ImageObserver observer )
  {
    if ( img != null )
    {
      return fRealGraphics.drawImage( ((AWTPixmap)img).getInternalImage(), x, y, width, height, null );
    }
    else
    {
      return false;
    }
  }

  public boolean drawImage( Pixmap img, int x, int y,
                            Color bgcolor, ImageObserver observer )
  {
    if ( img != null )
    {
      return fRealGraphics.drawImage( ((AWTPixmap)img).getInternalImage(), x, y, bgcolor, null );
    }
    else
    {
      return false;
    }
  }

  public boolean drawImage( Pixmap img, int x, int y, int width, int height,
                            Color bgcolor )
  {
    if ( img != null )
    {
      return fRealGraphics.drawImage( ((AWTPixmap)img).getInternalImage(), x, y, width, height, bgcolor, null );
    }
    else
    {
      return false;
    }
  }

  public boolean drawImage( Pixmap img, 
                            int dx1, int dy1, int dx2, int dy2,
                            int sx1, int sy1, int sx2, int sy2, ImageObserver observer )
  {
    if ( img != null )
    {
      // Copies the image's source rectangle sx1,sy1 to sx2,sy2 into the destination rectangle
      // dx1,dy1 to dx2,dy2, scaling when their sizes differ.
      return fRealGraphics.drawImage( ((AWTPixmap)img).getInternalImage(), dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null );
    }
    else
    {
      return false;
    }
  }

  public boolean drawImage( Image img, int x, int y, ImageObserver observer )
  {
    // Unlike the Pixmap overloads, this one passes the caller's observer on, so it hears about
    // images still loading.
    return fRealGraphics.drawImage( img, x, y, observer );
  }

  public void copyArea( int x, int y, int width, int height, int destX, int destY )
  {
    fRealGraphics.copyArea( x, y, width, height, destX, destY );
  }

  public void dispose()
  {
    // Disposes the wrapped Graphics, after which neither this context nor any other holder of that
    // Graphics can draw with it.
    fRealGraphics.dispose();
  }

  public Object getNativeContext()
  {
    return fRealGraphics;
  }
  
  public void setAlphaComposite( int rule, float alpha )
  {
    
  }
  
  public void setAlphaComposite( int rule )
  {
    
  }
  
  public void resetComposite()
  {
    
  }
  
  public void setTransform( AffineTransform transform )
  {
    
  }
  
  public void pushTransform( AffineTransform transform )
  {
    
  }
  
  public void popTransform()
  {
    
  }

  /**
   * Repeats the pixmap from x,y over w by h, the last column and row cut at the area's edges.
   */
  public boolean drawTiledImage( Pixmap img, int x, int y, int w, int h )
  {
    // Sizes of zero or below are rejected first, since a zero step would never advance the loops,
    // and AWT reports -1 while an image's size is still unknown.
    if ( img == null || img.getWidth() <= 0 || img.getHeight() <= 0 )
    {
      return false;
    }
    for ( int dy = 0; dy < h; dy += img.getHeight() )
    {
      for ( int dx = 0; dx < w; dx += img.getWidth() )
      {
        // Each tile is cut to what is left of the area: with a 32 by 32 image and w 80, h 40,
        // columns start at 0, 32 and 64 with widths 32, 32 and 16, and rows start at 0 and 32 with
        // heights 32 and 8.
        int rw = Math.min( img.getWidth(), w - dx ), rh = Math.min( img.getHeight(), h - dy );
        // Source and destination are the same rw by rh size taken from the image's top-left
        // corner, so partial tiles are cropped, not scaled.
        drawImage( img, x + dx, y + dy, x + dx + rw, y + dy + rh, 0, 0, rw, rh, null );
      }
    }
    return true;
  }
  
  public boolean drawImageSpan( Pixmap img, int x, int y, int width, int height, int spanX, int spanY, int spanW, int spanH, ImageObserver observer )
  {
    throw new RuntimeException( "not implemented" );
  }
  
}
