package com.ralretia.gamelib.ogg;

import java.io.File;
import java.io.FileNotFoundException;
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
		// Refused here, as AbstractSoundEffectsManager does, so no clip plays without a file.
		if (file != null && !file.canRead())
			throw new FileNotFoundException("Sound file " + file + " doesn't exist or is not readable.");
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
