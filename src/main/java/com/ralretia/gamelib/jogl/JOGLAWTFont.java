/*
 * Adapts an AWT font to the JOGL text path by rasterising single characters into 8-bit gray images
 * whose byte values are glyph coverage, drawn as white on black. Metrics come from one AWT
 * FontMetrics taken at construction. Glyphs are either rendered standalone and cached by
 * getCharTexture, or sized by getPackRectBounds, placed by a rectangle packer and then drawn into
 * a shared texture by renderTo. Both paths store the resulting GrayChar in the inherited character
 * map.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.awt.AWTFont;
import com.ralretia.gamelib.awt.AWTFontMetrics;
import com.jogamp.opengl.util.packrect.Rect;
import com.jogamp.opengl.util.texture.TextureData;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.nio.ByteBuffer;

public class JOGLAWTFont extends AbstractJOGLFont implements JOGLFont, JOGLPackRectFont
{
   private Font font;
   private FontMetrics fontMetrics = null;
   
   public JOGLAWTFont(com.ralretia.gamelib.Font f)
   {
      // The wrapped font's platform object must be a java.awt.Font, otherwise the cast throws
      // ClassCastException.
      font = (Font)f.getPlatformObject();
      init();
   }
   
   private void init()
   {    
      // A 1x1 image serves only to obtain a Graphics2D that can produce FontMetrics for the font.
      BufferedImage baseImage = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY);
      Graphics2D g = (Graphics2D)baseImage.getGraphics();
      fontMetrics = g.getFontMetrics(font);
   }

   public com.ralretia.gamelib.Font getUnderlyingFont()
   {
      return new AWTFont(font);
   }
   
   public com.ralretia.gamelib.FontMetrics getFontMetrics()
   {
      return new AWTFontMetrics(fontMetrics);
   }
   
   @Override
   public boolean equals(Object b)
   {
      // Equality and hash code follow the AWT font, so two wrappers of equal fonts act as the same
      // key.
      if (b instanceof JOGLAWTFont)
      {
         JOGLAWTFont bf = (JOGLAWTFont) b;       
         return font.equals(bf.font);
      }

      return false;
   }
   
   public int hashCode()
   {
      return font.hashCode();
   }

   public int getWidth(char s)
   {
      return fontMetrics.charWidth(s);
   }
   
   public int getWidth(String s)
   {
      return fontMetrics.stringWidth(s);
   }
   
   public int getHeight()
   {
      return fontMetrics.getHeight();
   }
   
   /**
    * Returns the cached gray glyph of a character, rendering it on first use.
    * The advance of the glyph is the character width.
    * Returns null if the character has no width.
    */
   public GrayChar getCharTexture(char cha)
   {
      Character ch = new Character(cha);
      GrayChar chara = null;

      if (fCharHashMap.containsKey(ch))
      {
         chara = (GrayChar) fCharHashMap.get(ch);
      } else
      {
         int charWidth = fontMetrics.charWidth(cha);
         if (charWidth > 0)
         {
            // The image is half again as wide as the advance, truncated by the cast: a width of 10
            // gives 15 pixels and a width of 7 gives 10.
            BufferedImage bi = new BufferedImage((int)(charWidth*1.5), fontMetrics.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g = (Graphics2D) bi.getGraphics();

            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(new Color(0.0f, 0.0f, 0.0f, 1));
            g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
            g.setColor(new Color(1.0f, 1.0f, 1.0f, 1f));
            g.setFont(font);
            g.drawString(Character.toString(cha), 0, fontMetrics.getAscent());

            Raster raster = bi.getData();
            DataBuffer buff = raster.getDataBuffer();
            DataBufferByte grayBuffer = (DataBufferByte) buff;
            byte[] gray = grayBuffer.getData();
            // The cache keeps its own copy of the pixel bytes, one byte per pixel in row-major
            // order.
            byte[] grayclone = gray.clone();
        
            chara = new GrayChar();
            chara.gray = grayclone;
            chara.advance = getWidth(cha);
            chara.w = bi.getWidth();
            chara.h = bi.getHeight();
            fCharHashMap.put(ch, chara);
         }
      }

      return chara;
   }

   public GrayChar renderTo(Image img, Graphics2D g, char cha, Rect r)
   {
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      g.setColor(Color.black);
      g.fillRect(r.x(), r.y(), r.w(), r.h());
      g.setColor(Color.white);
      g.setFont(font);
      g.drawString(Character.toString(cha), r.x(), r.y() + fontMetrics.getAscent());

      // The GrayChar was attached as the rect's user data by getPackRectBounds and is filled in
      // here.
      GrayChar chara = (GrayChar) r.getUserData();
   
      chara.advance = getWidth(cha);
      chara.w = r.w();
      chara.h = r.h();
      // Autoboxing makes this the same Character key that getCharTexture looks up.
      fCharHashMap.put(cha, chara);

      return chara;
   }

   public GrayChar renderTo(TextureData data, char cha, Rect r)
   {
      // The scratch image matches the rect exactly, so its rows line up with the rect's rows in
      // the texture data.
      BufferedImage bi = new BufferedImage(r.w(), r.h(), BufferedImage.TYPE_BYTE_GRAY);
      Graphics2D g = (Graphics2D) bi.getGraphics();
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setColor(new Color(0.0f, 0.0f, 0.0f, 1));
      g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
      g.setColor(new Color(1.0f, 1.0f, 1.0f, 1f));
      g.setFont(font);
      g.drawString(Character.toString(cha), 0, fontMetrics.getAscent());

      Raster raster = bi.getData();
      DataBuffer buff = raster.getDataBuffer();
      DataBufferByte grayBuffer = (DataBufferByte) buff;
      byte[] gray = grayBuffer.getData();
      byte[] buffer = ((ByteBuffer) data.getBuffer()).array();

      // copy the glyph row by row into its rectangle of the texture data
      for(int y=0;y<r.h();++y)
      {
         // Source rows are r.w() bytes apart, and the destination starts at the rect corner with
         // the texture row length as stride. For example, a rect at (32, 16) with width 20 in a
         // 256-wide store copies row 0 to offset 32 + 16*256 = 4128.
         System.arraycopy(gray, y*r.w(), buffer, r.x() +(y+r.y())*data.getRowLength(), r.w());
      }

      g.dispose();
      bi.flush();

      GrayChar chara = (GrayChar) r.getUserData();
      chara.advance = getWidth(cha);
      chara.w = r.w();
      chara.h = r.h();
      fCharHashMap.put(cha, chara);

      return chara;
   }

   public Rect getPackRectBounds(char c)
   {
      Rect result = null;
      // Zero-width characters get no rect, so callers receive null and nothing is packed.
      if (fontMetrics.charWidth(c) > 0)
      {
         GrayChar chara = new GrayChar();
         chara.advance = getWidth(c);
         chara.w = fontMetrics.getMaxAdvance();
         chara.h = fontMetrics.getHeight();
         // Every slot is maxAdvance by height regardless of the character, for example 14 by 18,
         // and the origin is left for the packer to assign.
         result = new Rect(0, 0, fontMetrics.getMaxAdvance(), fontMetrics.getHeight(), chara);
      }
      
      return result;
   }

}
