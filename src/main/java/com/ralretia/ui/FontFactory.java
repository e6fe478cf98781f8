package com.ralretia.ui;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;

/**
 * A simple class that loads a truetype font from a file.
 */
public class FontFactory {
	private static FontFactory instance;

    /**
     * Returns null until setup has been called; setup replaces the shared instance.
     */
    public static FontFactory getInstance()
    {
        return instance;
    }

    /**
     * Where we should find the font file.
     */
    private final File basedir;

    public FontFactory(final File basedir) {
        this.basedir = basedir;
	}

	/**
	 * Load the requested font.
	 * 
	 * @param name the font name, relative to basedir.
	 * @return The font requested. 
	 */
	public Font loadFont(String name) throws FontFormatException, IOException
    {
        // A missing file gives an IOException, and a file that is not TrueType gives a
        // FontFormatException.
        return Font.createFont(Font.TRUETYPE_FONT, new File(basedir, name));
	}

    public static void setup(final File basedir) {
        instance = new FontFactory(basedir);
    }
}
