package com.ralretia.gamelib.jogl;

import com.sun.opengl.impl.packrect.Rect;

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
import java.util.Hashtable;

public class JOGLFont
{
	
	private Font                fontAWT;
	private Hashtable           fCharHashMap = new Hashtable();
	private FontMetrics         fontMetrics = null;
	private Color               fontColor;
	private Color               fontBGColor;
	private JOGLGameFrame       fFrame;
	

	public JOGLFont(Font font)
	{
		this.fontAWT = font;
		this.fontColor = new Color(1.0f,1.0f,1.0f);
		this.fontBGColor = new Color(1.0f,1.0f,1.0f, 0.0f);

		init();
	}


	public JOGLFont(Font font, Color textColor, JOGLGameFrame frame)
	{
		this.fontAWT = font;
		this.fontColor = textColor;
		this.fFrame = frame;

		init();
	}
	
	private void init()
	{
		BufferedImage baseImage = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g = (Graphics2D)baseImage.getGraphics();
		fontMetrics = g.getFontMetrics(fontAWT);
	}

	public Font getAWTFont()
	{
		return fontAWT;
	}

	public FontMetrics getAWTFontMetrics()
	{
		return fontMetrics;
	}


	/**
	 * Two fonts are equal when their AWT fonts are equal; colors and frame are ignored, matching
	 * hashCode.
	 */
	public boolean equals(Object b)
	{		
		if (b instanceof JOGLFont)
		{
			JOGLFont bf = (JOGLFont)b;
			return fontAWT.equals(bf.fontAWT);
		}
		return false;
	}

	public int hashCode()
	{
		return fontAWT.hashCode();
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
	 * Builds the glyph bitmap once and caches it per character; returns null for characters of
	 * zero width, and those are not cached.
	 */
	public GrayChar getCharTexture(char cha)
	{
		Character ch = new Character(cha);
		GrayChar chara = null;
		if(fCharHashMap.containsKey(ch))
		{
			chara = (GrayChar)fCharHashMap.get(ch);
		}
		else
		{
		  int charWidth = fontMetrics.charWidth(cha);

		  // Skip characters that Java reports as having 0 width e.g. NBSP

		  if (charWidth > 0) {
		    
			// Create a grayscale buffer wider than the character
			BufferedImage bi = new BufferedImage((int)(charWidth * 1.5), fontMetrics.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
			
			Graphics2D g = (Graphics2D)bi.getGraphics();

			// Use high quality text
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			// draw stuff
			g.setColor(new Color(0.0f, 0.0f, 0.0f, 1.0f));
			g.fillRect(0,0, bi.getWidth(), bi.getHeight());
			g.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
			g.setFont(fontAWT);
			g.drawString(Character.toString(cha), 0, fontMetrics.getAscent());
			
		    Raster raster = bi.getData();
			DataBuffer buff = raster.getDataBuffer();
			DataBufferByte grayBuffer = (DataBufferByte) buff;
			byte gray[] = (byte[]) grayBuffer.getData();
			// Cloned so the glyph owns its bytes, independent of the image's raster.
			byte grayclone[] = (byte[])gray.clone();
			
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

	/**
	 * Draws into the packed rectangle r, whose user data must already be a GrayChar, and caches
	 * that GrayChar for this character.
	 */
	public GrayChar renderTo(Image img, Graphics2D g, char cha, Rect r)
	{
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// draw stuff
		g.setColor(Color.black);
		g.fillRect(r.x(), r.y(), r.w(), r.h());
		g.setColor(Color.white); 
		g.setFont(fontAWT); 
		g.drawString(Character.toString(cha), r.x(), r.y() + fontMetrics.getAscent());

		GrayChar chara = (GrayChar)r.getUserData();
		chara.advance = getWidth(cha);
		chara.w = r.w();
		chara.h = r.h();
		
		fCharHashMap.put(cha, chara);
		
		return chara;
	}

	public GrayChar get(char cha)
	{
		return (GrayChar)fCharHashMap.get(cha);
	}

	public static class GrayChar
	{
		public int w;
		public int h;
		public int advance;
		public byte gray[];
		public GlyphCache.GlyphCell fCache;
		public long lastRender;
	};

	/**
	 * Returns a rectangle of the font's maximum advance by its line height, carrying a new
	 * GrayChar as user data, or null for zero-width characters.
	 */
	public Rect getPackRectBounds(char c)
	{
		if(fontMetrics.charWidth(c) > 0)
		{
			GrayChar chara = new GrayChar();
			chara.advance = getWidth(c);
			chara.w = fontMetrics.getMaxAdvance();
			chara.h = fontMetrics.getHeight();	
			
			return new Rect(0, 0, fontMetrics.getMaxAdvance(), fontMetrics.getHeight(), chara);
		}
		return null;		
	}

}
