/*
 * Supplies JOGL fonts by wrapping each game font in a new JOGLAWTFont.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.Font;

public class JOGLAWTFontFactory implements JOGLFontFactory
{

   public JOGLFont create(Font underlyingFont)
   {
      return new JOGLAWTFont(underlyingFont);
   }
   
}
