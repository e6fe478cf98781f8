/*
 * Wraps a java.awt.geom.AffineTransform so gamelib code can build and apply 2D affine matrices on
 * AWT. The nested Factory creates identity or explicit matrices. Scale, translate, rotate and
 * shear concatenate onto the one wrapped matrix in place, and the getters and transform calls read
 * its current state. Transforms of gamelib points go through double arrays and truncate the result
 * to int.
 */
package com.ralretia.gamelib.awt;

import com.ralretia.gamelib.AffineTransform;

import java.awt.Point;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AWTAffineTransform extends AffineTransform
{

  public static class Factory implements AffineTransform.Factory
  {
    public AffineTransform createIdentity()
    {
      return new AWTAffineTransform();
    }
    
    public AffineTransform createInstance( double m00, double m10, double m01, double m11, double m02, double m12 ) 
    {
      return new AWTAffineTransform( m00, m10, m01, m11, m02, m12 );
    }
  }
  
  private static Logger log = LoggerFactory.getLogger( AWTAffineTransform.class );
  /**
   * Changed in place by every scale, translate, rotate and shear call; getPlatformObject hands out
   * this same instance, so changes made through it show here too.
   */
  private final java.awt.geom.AffineTransform awt;
  
  /**
   * Coefficients come in AWT order, so a point maps as x' = m00*x + m01*y + m02 and y' = m10*x +
   * m11*y + m12.
   */
  private AWTAffineTransform( double m00, double m10, double m01, double m11, double m02, double m12 ) 
  {
    awt = new java.awt.geom.AffineTransform( m00, m10, m01, m11, m02, m12 );
  }
  
  private AWTAffineTransform()
  {
    this( 1, 0, 0, 1, 0, 0 );
  }
  
  @Override
  public String toString()
  {
    return awt.toString();
  }

  public void scale( double sx, double sy )
  {
    awt.scale( sx, sy );
  }
  
  public Point2D transform( Point src, Point dst )
  {
    return awt.transform( src, dst );
  }

  public com.ralretia.gamelib.Point transform( com.ralretia.gamelib.Point src )
  {
    double[] srcCoords = new double[] { src.x, src.y };
    double[] dstCoords = new double[2];
    awt.transform( srcCoords, 0, dstCoords, 0, 1 );
    // The cast truncates toward zero, so (2.7, -0.6) becomes (2, 0).
    return new com.ralretia.gamelib.Point( (int)dstCoords[0], (int)dstCoords[1] );
  }

  public com.ralretia.gamelib.Point inverseTransform( com.ralretia.gamelib.Point src )
  {
    double[] srcCoords = new double[] { src.x, src.y };
    double[] dstCoords = new double[2];
    try
    {
      // When the determinant is zero AWT throws before writing, so after the logged error
      // dstCoords still holds its initial zeros and (0, 0) is returned.
      awt.inverseTransform( srcCoords, 0, dstCoords, 0, 1 );
    }
    catch ( NoninvertibleTransformException ex )
    {
      log.error( "Invalid matrix", ex );
    }
    return new com.ralretia.gamelib.Point( (int)dstCoords[0], (int)dstCoords[1] );
  }
  
  public void translate( double tx, double ty )
  {
    awt.translate( tx, ty );
  }

  public void rotate( double theta, double x, double y )
  {
    awt.rotate( theta, x, y );
  }
  
  public void shear( double shx, double shy )
  {
    awt.shear( shx, shy );
  }
  
  @Override
  public void getMatrix( double[] flatmatrix )
  {
    // AWT fills the first four entries, or six when the array holds more than five, in the same
    // m00, m10, m01, m11, m02, m12 order as the constructor.
    awt.getMatrix( flatmatrix );
  }

  public void rotate( double theta )
  {
    awt.rotate( theta );
  }
  
  public Object getPlatformObject()
  {    
    return awt;
  }

  public double getTranslateX()
  {
    return awt.getTranslateX();
  }

  public double getTranslateY()
  {
    return awt.getTranslateY();
  }

  public double getScaleX()
  {
    return awt.getScaleX();
  }

  public double getScaleY()
  {
    return awt.getScaleY();
  }

  public double getShearX()
  {
    return awt.getShearX();
  }

  public double getShearY()
  {
    return awt.getShearY();
  }
  
}
