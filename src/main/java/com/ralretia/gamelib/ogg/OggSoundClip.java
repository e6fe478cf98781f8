package com.ralretia.gamelib.ogg;

import java.io.File;
import java.io.IOException;

/**
 * read file ogg
 */
public class OggSoundClip extends AbstractOggSoundClip
{	
	protected File fFile;

	public OggSoundClip(File file) throws IOException
	{
		super();
		fFile = file;
	}

	/**
	 * With a null file nothing is opened, and fOggIn stays null.
	 */
	protected void setup() throws IOException
	{
		if (fFile != null)
		    setupFile(fFile);
	}

}
