/*
 * Wraps java.awt.Font as the gamelib Font, built from a name, style and size or loaded from a
 * TrueType file. The Factory's three-argument load reads the file first and then derives the
 * requested style and size. The deriveFont methods build a fresh font from this font's name
 * through createInstance.
 */
package com.ralretia.gamelib.awt;

import com.ralretia.gamelib.Font;
import com.ralretia.ui.FontFactory;

import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;

public class AWTFont extends Font<java.awt.Font>
{
  
  public static class Factory implements Font.Factory
  {
    public Font<?> createInstance( String name, int style, float size )
    {
      return new AWTFont( name, style, size );
    }
    
    public Font<?> load( String name ) throws FontFormatException, IOException
    {
      // The name is resolved as a file under the FontFactory base directory and loaded as a TrueType font.
      return new AWTFont( FontFactory.getInstance().loadFont( name ) );
    }

    public Font<?> load( String name, int style, float size ) throws Exception
    {
      // The loaded font is derived with the requested style and size.
      AWTFont font = (AWTFont)load( name );
      // platformFont is cast back to java.awt.Font because the base class holds it untyped here;
      // deriving keeps the loaded glyphs and changes only style and size.
      return new AWTFont( ((java.awt.Font)font.platformFont).deriveFont( style, size ) );
    }
  }
  
  private AWTFont( String name, int style, float size ) 
  {
    // The float size is truncated, so 12.7 gives a 12-point font.
    super( new java.awt.Font( name, style, (int)size ) );
  }

  private AWTFont( File file ) throws FontFormatException, IOException
  {
    super( java.awt.Font.createFont( java.awt.Font.TRUETYPE_FONT, file ) );
  }
  
  public AWTFont( java.awt.Font awt )
  {
    super( awt );
  }

  public String getName()
  {  
    return ((java.awt.Font)platformFont).getName();
  }

  public int getStyle()
  {
    return ((java.awt.Font)platformFont).getStyle();
  }

  public int getSize()
  {
    return ((java.awt.Font)platformFont).getSize();
  }

  public Font<?> deriveFont( float size )
  {
    // Values not passed come from this font, so deriveFont(18f) keeps the current style and
    // deriveFont(Font.BOLD) keeps the current size.
    return createInstance( getName(), getStyle(), size );
  }

  public Font<?> deriveFont( int style, float size )
  {
    return createInstance( getName(), style, size );
  }
  
  public Font<?> deriveFont( int style )
  {
    return createInstance( getName(), style, getSize() );
  }

  public String getFontName()
  {
    return ((java.awt.Font)platformFont).getFontName();
  }
  
  @Override
  public String toString()
  {
    return ((java.awt.Font)platformFont).toString();
  }

}
