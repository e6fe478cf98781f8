/*
 * Adapts java.awt.FontMetrics to the gamelib FontMetrics. Its Factory either wraps an existing AWT
 * metrics object or asks a component for the metrics of a gamelib font, whose platform object must
 * be a java.awt.Font. Every measurement then delegates to that AWT object.
 */
package com.ralretia.gamelib.awt;

import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;

import java.awt.Component;

public class AWTFontMetrics extends FontMetrics
{

  public static class Factory implements FontMetrics.Factory
  {
    /**
     * Supplies the metrics for createInstanceForFont, so results follow this component's toolkit.
     */
    private final Component container;
    
    public Factory( Component container )
    {
      this.container = container;
    }
    
    public FontMetrics createInstance( Object fontMetrics )
    {
      return new AWTFontMetrics( (java.awt.FontMetrics)fontMetrics );
    }
    
    public FontMetrics createInstanceForFont( Font font )
    {
      return new AWTFontMetrics( container.getFontMetrics( (java.awt.Font)font.getPlatformObject() ) );
    }
  }
  
  private java.awt.FontMetrics awt;
  
  public AWTFontMetrics( java.awt.FontMetrics fontMetrics )
  {
    this.awt = fontMetrics;
  }

  public Object getPlatformObject()
  {
    return awt;
  }

  public int charWidth( char ch )
  {
    return awt.charWidth(ch);
  }

  public int charWidth( int ch )
  {
    return awt.charWidth( ch);
  }

  public int stringWidth( String text )
  {
    return awt.stringWidth( text );
  }

  public int getLeading()
  {
    return awt.getLeading();
  }

  public int getAscent()
  {
    return awt.getAscent();
  }

  public int getDescent()
  {
    return awt.getDescent();
  }

  public int getMaxAscent()
  {
    return awt.getMaxAscent();
  }

  public int getMaxDescent()
  {
    return awt.getMaxDescent();
  }

  public int getHeight()
  {
    return awt.getHeight();
  }

  public Font getFont()
  {
    // Wraps the AWT font in a new AWTFont on each call.
    return new AWTFont( awt.getFont() );
  }

  public int stringHeight( String text )
  {
    // Measured from the string's bounds with a null Graphics, and the double height is truncated,
    // so 15.9 becomes 15.
    return (int)awt.getStringBounds( text, null ).getHeight();
  }
  
}
