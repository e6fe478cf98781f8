/*
 * Provides shared playback for Vorbis clips: a subclass's setup opens an OggInputStream, and reads
 * and available delegate to it. Running state drives the stream, because setRunning(true) opens it
 * through start and setRunning(false) closes it through stop. The audio format is built from the
 * stream's rate and channel count when the file opens.
 */
package com.ralretia.gamelib.ogg;

import com.ralretia.gamelib.SoundClip;
import com.ralretia.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractOggSoundClip extends SoundClip
{
    private static final Logger log = LoggerFactory.getLogger(AbstractOggSoundClip.class);
    
    protected OggInputStream fOggIn;
    
    protected void setupFile(File file) throws FileNotFoundException {
        fOggIn = new OggInputStream(new BufferedInputStream(new FileInputStream(file)));
        log.debug("vorbis file " + file + " : {}, {}", fOggIn.getRate(), fOggIn.getFormat());
        // Describes 16-bit signed samples with the stream's channel count, in the platform's
        // native byte order.
        fFormat = new AudioFormat(fOggIn.getRate(), 16, fOggIn.getFormat(), true, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
        
    }
    
	public int read(byte[] buffer, int off, int len) throws IOException 
	{
		return fOggIn.read(buffer, off, len);
	}
	
	public int read(ByteBuffer buffer, int off, int len) throws IOException {
		return fOggIn.read(buffer, off, len);
	}
	
	@Override
	public int available() throws IOException {
		return fOggIn.available();
	}
	
	protected abstract void setup() throws IOException;
	
	/**
	 * Opening errors are logged and the clip is then marked as not running.
	 */
	public void start()
	{
		try
		{
			setup();
		}
		catch(IOException | UncheckedIOException ioe) {
			Log.logDebug(ioe);
			log.error("could not open sound clip", ioe);
			// Calls the superclass directly because this class's setRunning(false) would also call
			// stop.
			super.setRunning(false);
		}
	}
	
	public void stop()
	{
		
		if (fOggIn != null)
		{
			try
			{
				fOggIn.close();
			}
			catch(IOException ioe) {
			}
			
			fOggIn = null;
		}
		
	}
	
	public void setRunning(boolean run)
	{
		super.setRunning(run);
		
		// The flag is stored before the stream is opened, so a failed start can overwrite it with
		// false.
		if (run == true)
			start();
		else
			stop();
	}

	/**
	 * Cancels any fade in progress by restoring the gain it started from; a looping clip's
	 * rewind keeps its fade going.
	 */
	public void reset() {
		if (fFadeTick!=0 && !fLoop) {
			fFadeTick = 0;
			fFadeType = FADE_NONE;
			fGain = fInitialGain;
			fInitialGain = 0;
			fFadeAction = 0;
		}
	}

}
