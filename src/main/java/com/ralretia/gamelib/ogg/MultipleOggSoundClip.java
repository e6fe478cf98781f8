/*
 * Plays a list of Ogg files one after another and wraps back to the first after the last. Each
 * setup closes the open stream and opens the next file in turn. Reads that hit end of stream
 * switch to the next file and read again, so callers see one continuous stream.
 */
package com.ralretia.gamelib.ogg;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Same as {@link OggSoundClip} but rollover multiple OGG files 
 * 
 *
 */
public class MultipleOggSoundClip extends AbstractOggSoundClip {
    private static final Logger log = LoggerFactory.getLogger(MultipleOggSoundClip.class);
    
    private File[] files;
    private int current;
    
    
    public MultipleOggSoundClip(File[] files) throws IOException {
        super();
        this.files = files;
    }

    @Override
    protected void setup() throws IOException {
        stop();
        // The counter picks files in rotation: with three files, calls use indexes 0, 1, 2, 0 and
        // so on.
        File file = files[(current++) % files.length]; 
        log.info("playing next file: {}", file.getName());
        setupFile(file);
    }

    public int read(byte[] buffer, int off, int len) throws IOException 
    {
        int readnb = fOggIn.read(buffer, off, len);
        // End of the current file is hidden from the caller by opening the next file before
        // returning data.
        if (readnb == -1) {
            setup();
            // recursive call
            return read(buffer, off, len);
        }
        return readnb;
    }
    
    public int read(ByteBuffer buffer, int off, int len) throws IOException 
    {
        int readnb = fOggIn.read(buffer, off, len);
        if (readnb == -1) {
            setup();
            // recursive call
            return read(buffer, off, len);
        }
        return readnb;
    }

}
