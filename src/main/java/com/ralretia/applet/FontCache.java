package com.ralretia.applet;

import com.ralretia.ui.FontFactory;
import com.ralretia.util.UIProperties;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FontCache caches font definition for efficiency.
 * 
 */
public class FontCache
{
	private static final Logger log = LoggerFactory.getLogger(FontCache.class);

	/**
	 * Primary font
	 */
	private Font fFont;

	/**
	 * Italic version of primary font
	 */
	private Font fItalicFont;

	/**
	 * Bold version of primary font
	 */
	private Font fBoldFont;

	/**
	 * Secondary font
	 */
	private Font fSmallFont;

	/**
	 * Medium font
	 */
	private Font fMediumFont;
	
	private Font fTinyBoldFont;
	
	private Font fSmallBoldFont;
	
	private Font fBigBoldFont;
	
	private Font fLargeBoldFont;

	private String[] fFonts;
	
	private Map<String, Font> fFontMap = new HashMap<String, Font>();

	/**
	 * Initialize a cache of fonts
	 * @param scale the global scale
	 */
	public FontCache(float scale)
	{
		// Fonts are built before the family list is read, so getFont works for the fixed names
		// right after construction.
		rescale(scale);
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		fFonts = ge.getAvailableFontFamilyNames();
	}

	public void readProperties(UIProperties properties)
	{
		Enumeration<String> e = properties.getKeys();
		while (e.hasMoreElements())
		{
			String key = e.nextElement();
			if (key.startsWith("font."))
			{
				// We matched a font key
				String fontKey = key.replaceFirst("font\\.(.+)\\s*$", "$1");
				String fontpath = properties.getString(key);
				try
				{
					Font font = FontFactory.getInstance().loadFont(fontpath);
					// Loaded fonts are normalised to 12 points and are not affected by rescale.
					font = font.deriveFont(12.0f);
					fFontMap.put(fontKey, font);
				}
				catch (FontFormatException e1)
				{
					log.error("Exception caught while loading font: " + fontpath, e1);
				}
				catch (IOException e2)
				{
					log.error("Exception caught", e2);
				}
			}
		}
	}

	/**
	 * Returns the font specified by the key, if understood, or a default font.
	 * @param font the string key to the font
	 * @return the font, or a default font
	 */
	public Font getFont(String font)
	{
	    // Fixed names are matched case-insensitively and win over properties-defined keys of the
	    // same name; map and family lookups are case-sensitive.
	    if (font.equalsIgnoreCase("standard"))
	    {
	        return getStandardFont();
	    }
	    else if (font.equalsIgnoreCase("smallbold"))
	    {
	        return getSmallBoldFont();
	    }
	    else if (font.equalsIgnoreCase("medium"))
	    {
	        return getMediumFont();
	    }
	    else if (font.equalsIgnoreCase("small"))
	    {
	        return getSmallFont();
	    }
	    else if (font.equalsIgnoreCase("bold"))
	    {
	        return getBoldFont();
	    }
	    else if (font.equalsIgnoreCase("bigbold"))
	    {
	        return getBigBoldFont();
	    }
		else if (fFontMap.containsKey(font))
		{
			return fFontMap.get(font);
		}
	    else if (ArrayUtils.contains(fFonts, font))
	    {
	    	// A system family is returned at size 1, so callers must derive a usable size
	    	// themselves.
	    	return new Font(font, Font.PLAIN, 1);
	    }
	    else
	    {
	    	// Unknown keys fall back to the standard font rather than null; a null key throws.
	    	return getStandardFont();
	    }
	}

	public Font getFont()
	{
		return getStandardFont();
	}

	/**
	 * Returns the standard text font (12 in size)
	 * @return a font
	 */
	public Font getStandardFont()
	{
		return fFont;
	}

	/**
	 * Returns the small text font (10 in size)
	 * @return a font
	 */
	public Font getSmallFont()
	{
		return fSmallFont;
	}

	/**
	 * Returns the medium text font (11 in size)
	 * @return a font
	 */
	public Font getMediumFont()
	{
		return fMediumFont;
	}

	/**
	 * Returns the italic font (12 in size)
	 * @return a font
	 */
	public Font getItalicFont()
	{
		return fItalicFont;
	}

	/**
	 * Returns the bold font (12 in size)
	 * @return a font
	 */
	public Font getBoldFont()
	{
		return fBoldFont;
	}

	/**
	 * Returns the tiny bold font (10 in size)
	 * @return a font
	 */
	public Font getTinyBoldFont()
	{
		return fTinyBoldFont;
	}

	/**
	 * Returns the big bold font (18 in size)
	 * @return a font
	 */
	public Font getBigBoldFont()
	{
		return fBigBoldFont;
	}

	/**
	 * Returns the large bold font (14 in size)
	 * @return a font
	 */
	public Font getLargeBoldFont()
	{
		return fLargeBoldFont;
	}
	
	/**
	 * Returns the small bold font (11 in size)
	 * @return a font
	 */
	public Font getSmallBoldFont()
	{
		return fSmallBoldFont;
	}

	/**
	 * Rescale fonts so that they match a given global rescale factor
	 * @param scale the global rescale of fonts
	 */
	public void rescale(float scale)
	{
		// Sizes are divided by the scale and truncated, so scale 1.5 gives 12/1.5 = 8 points;
		// scale 0 yields a size from an infinite float, which casts to Integer.MAX_VALUE.
		fFont = new Font("SansSerif", Font.PLAIN, (int) (12.0f / scale));
		fItalicFont = new Font("SansSerif", Font.ITALIC, (int) (12.0f / scale));
		fSmallFont = new Font("SansSerif", Font.PLAIN, (int) (10.0f / scale));
		fTinyBoldFont = new Font("SansSerif", Font.BOLD, (int) (10.0f / scale));
		fMediumFont = new Font("SansSerif", Font.PLAIN, (int) (11.0f / scale));
		fSmallBoldFont = new Font("SansSerif", Font.BOLD, (int) (11.0f / scale));
		fBoldFont = new Font("SansSerif", Font.BOLD, (int) (12.0f / scale));
		fLargeBoldFont = new Font("SansSerif", Font.BOLD, (int) (14.0f / scale));
		fBigBoldFont = new Font("SansSerif", Font.BOLD, (int) (18.0f / scale));
	}

}
