package com.ralretia.gamelib.awt;

import com.ralretia.gamelib.AffineTransform;
import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * GraphicContext over a java.awt.Graphics. Composite, transform, scale and colored-rect calls do
 * nothing, and tiled or span drawing throws.
 */
public class AWTGraphicContext implements GraphicContext
{
  private Graphics fRealGraphics;

  /**
   * The clip restored when setClip(null) is called. It stays null until setDefaultClip is called.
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
    fRealGraphics.setFont( (java.awt.Font)aFont.getPlatformObject() );
  }

  public Font getFont()
  {
    return new AWTFont( fRealGraphics.getFont() );
  }

  public void setColor( Color aColor )
  {
    fRealGraphics.setColor( aColor.toAWT() );
  }

  public Color getColor()
  {
    return new Color( fRealGraphics.getColor() );
  }

  /**
   * The child context translates its origin to (x, y) and clips to w by h. It must be disposed on
   * its own.
   */
  public GraphicContext create( int x, int y, int w, int h )
  {
    return new AWTGraphicContext( fRealGraphics.create( x, y, w, h ) );
  }

  public FontMetrics getFontMetrics()
  {
    return new AWTFontMetrics( fRealGraphics.getFontMetrics() );
  }

  public FontMetrics getFontMetrics( Font f )
  {
    return new AWTFontMetrics( fRealGraphics.getFontMetrics( (java.awt.Font)f.getPlatformObject() ) );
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
    fRealGraphics.setXORMode( aColor.toAWT() );
  }

  public com.ralretia.gamelib.Rectangle getClipBounds()
  {
    return new com.ralretia.gamelib.Rectangle( fRealGraphics.getClipBounds() );
  }

  public void clipRect( int x, int y, int width, int height )
  {
    fRealGraphics.clipRect( x, y, width, height );
  }

  public void setClip( int x, int y, int width, int height )
  {
    fRealGraphics.setClip( x, y, width, height );
  }

  /**
   * Returns null when there is no clip. Any non-rectangular clip is widened to its bounding box.
   */
  public com.ralretia.gamelib.Rectangle getClip()
  {
    Shape clipShape = fRealGraphics.getClip();
    if ( clipShape == null )
    {
      return null;
    }
    Rectangle clip = clipShape.getBounds();
    return new com.ralretia.gamelib.Rectangle( clip.x, clip.y, clip.width, clip.height );
  }

  /**
   * A null clip restores the default clip if one was set. Without a default clip, the current clip
   * is left unchanged rather than cleared.
   */
  public void setClip( com.ralretia.gamelib.Rectangle clip )
  {
    if ( clip == null )
    {
        if( fDefaultClipRect != null ){
            fRealGraphics.setClip( fDefaultClipRect );
        }
    }
    else
    {
      fRealGraphics.setClip( new Rectangle( clip.x, clip.y, clip.width, clip.height ) );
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
   * Every drawImage overload expects an AWTPixmap, returns false for null, and passes no
   * ImageObserver.
   */
  public boolean drawImage( Pixmap img, int x, int y )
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

  
  public boolean drawImage( Pixmap img, float x, float y )
  {
    if ( img != null )
    {
      return fRealGraphics.drawImage( ((AWTPixmap)img).getInternalImage(), (int)x, (int)y, null );
    }
    else
    {
      return false;
    }
  }

  /**
   * alpha is ignored and the image is drawn fully opaque. true is returned even if the image was
   * not completely drawn.
   */
  public boolean drawTranslucent( Pixmap img, int x, int y, float alpha )
  {
    if ( img != null )
    {
      fRealGraphics.drawImage( ((AWTPixmap)img).getInternalImage(), x, y, null );
      return true;
    }
    else
    {
      return false;
    }
  }

  public boolean drawTranslucent( Pixmap img,
                                  int x, int y, int w, int h, float alpha )
  {
    if ( img != null )
    {
      fRealGraphics.drawImage( ((AWTPixmap)img).getInternalImage(), x, y, w, h, null );
      return true;
    }
    else
    {
      return false;
    }
  }

  public boolean drawImage( Pixmap img, int x, int y,
                            int width, int height )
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
                            Color bgcolor )
  {
    if ( img != null )
    {
      // bgcolor must not be null, because toAWT is called on it.
      return fRealGraphics.drawImage( ((AWTPixmap)img).getInternalImage(), x, y, bgcolor.toAWT(), null );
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
      return fRealGraphics.drawImage( ((AWTPixmap)img).getInternalImage(), x, y, width, height, bgcolor.toAWT(), null );
    }
    else
    {
      return false;
    }
  }

  public boolean drawImage( Pixmap img, 
                            int dx1, int dy1, int dx2, int dy2,
                            int sx1, int sy1, int sx2, int sy2 )
  {
    if ( img != null )
    {
      return fRealGraphics.drawImage( ((AWTPixmap)img).getInternalImage(), dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null );
    }
    else
    {
      return false;
    }
  }

  public void copyArea( int x, int y, int width, int height, int destX, int destY )
  {
    fRealGraphics.copyArea( x, y, width, height, destX, destY );
  }

  /**
   * After this call the wrapped Graphics must not be used, and neither may this context.
   */
  public void dispose()
  {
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

  public boolean drawTiledImage( Pixmap img, int x, int y, int w, int h )
  {
    throw new RuntimeException( "not implemented" );
  }
  
  public boolean drawImageSpan( Pixmap img, int x, int y, int width, int height, int spanX, int spanY, int spanW, int spanH )
  {
    throw new RuntimeException( "not implemented" );
  }
  
}
