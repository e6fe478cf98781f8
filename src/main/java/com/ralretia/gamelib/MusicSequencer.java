/*
 * Keeps a table of music clips by id, each built from one Ogg file or a sequence of them, and
 * switches between them on the shared SoundEngine with optional fades. play fades out the current
 * clip, registers the new clip with the engine on first use, then starts it looping or unpauses
 * it. stop and pause fade out the current clip. setSoundEngine must be called before play, stop or
 * pause.
 */
package com.ralretia.gamelib;

import com.ralretia.gamelib.ogg.MultipleOggSoundClip;
import com.ralretia.gamelib.ogg.OggSoundClip;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MusicSequencer {
    
    private static final Logger log = LoggerFactory.getLogger(MusicSequencer.class);
    
    
    private Map<String, SoundClip> clips = new HashMap<String, SoundClip>();
    
    private SoundEngine soundEngine;
    /**
     * The clip last started by play; pause keeps it so a later play of the same id resumes it,
     * while stop clears it.
     */
    private SoundClip currentlyPlaying;

    public void register(String id, String musicFile) {
        File music = new File(musicFile);
        
        try {
            // Registering an id again replaces its clip; an IOException is logged and rethrown
            // unchecked.
            clips.put(id, newClip(music));
        } catch (IOException e) {
            log.error("Exception caught", e);
            throw new RuntimeException(e);
        }
    }

    public void register(String id, String[] musicFile) {
        
        try {
            clips.put(id, newClipSequence(musicFile));
        } catch (IOException e) {
            log.error("Exception caught", e);
            throw new RuntimeException(e);
        }
    }
    
    protected SoundClip newClip(File music) throws IOException {
        return new OggSoundClip(music);
    }
    
    protected SoundClip newClipSequence(String[] music) throws IOException {
        File[] files = new File[music.length];
        int i = 0;
        for (String file: music) {
            // The files keep the order of the given paths.
            files[i++] = new File(file);
        }
        return new MultipleOggSoundClip(files);
    }
    
    
    public void start(String id) {
        
    }
    
    public boolean isRegistered(String id) {
        return clips.containsKey(id);
    }
    
    public void unregister(String id) {
        // FIXME: what to do if currently playing
        clips.remove(id);
    }
    
    public void play(String id) {
        play(id, 0);
    }

    public void stop(int fadeDuration) {
        if (currentlyPlaying != null) {
            log.debug("stopping {} for {}", currentlyPlaying.getClipIndex(), fadeDuration);
            // Fades to 0 with the stop flag set and forgets the clip, so the next play treats any
            // clip as new.
            soundEngine.setFade(currentlyPlaying.getClipIndex(), fadeDuration, 0.0f, true);
            currentlyPlaying = null;
        }
    }

    public void pause(int fadeDuration) {
        if (currentlyPlaying != null) {
            log.debug("pausing {} for {}", currentlyPlaying.getClipIndex(), fadeDuration);
            soundEngine.fadeOutToPause(currentlyPlaying.getClipIndex(), fadeDuration);
        }
    }
    
    public void play(String id, int fadeDuration) {
        if(!isRegistered(id)) {
            throw new NoSuchElementException("no music: "  +id);
        }
        SoundClip music = id != null ? clips.get(id) : null;
        // Asking for the clip that is already playing, and neither pausing nor paused, changes
        // nothing.
        if (currentlyPlaying == music &&  ! currentlyPlaying.willPause() && !currentlyPlaying.isPaused()) {
            log.debug("play: playing same music");
            return;
        }
        
        // With music muted nothing starts, and the current clip is left as it is.
        if (soundEngine.getMusicMute()) {
            return;
        }

        boolean xfade = (currentlyPlaying != music);
        
        // Only a different clip that is still audible is faded to 0 and stopped; a paused or
        // pausing one is left alone.
        if (xfade && currentlyPlaying != null && ! currentlyPlaying.willPause() && !currentlyPlaying.isPaused()) {
            log.debug("play: fading out to stop currently playing {}", currentlyPlaying.getClipIndex());
            soundEngine.setFade(currentlyPlaying.getClipIndex(), fadeDuration, 0.0f, true);
        }
        
        // A clip index of -1 means the engine has not registered this clip yet.
        if (music.getClipIndex() == -1) {
            soundEngine.registerMusic(music);
        }
        
        currentlyPlaying = music;
        if (fadeDuration > 0) {
            log.debug("play: fading in playing {}", currentlyPlaying.getClipIndex());
            // A new clip fades in from 0 to 1 over fadeDuration; the same clip resuming starts at
            // full gain.
            music.setGain(xfade ? 0.0f : 1.0f);
            soundEngine.setFade(music.getClipIndex(), fadeDuration, 1.0f, false);
        } else {
            music.setGain(1.0f);
        }
        
        // A paused clip is unpaused to continue where it stopped; otherwise it is started looping.
        if (currentlyPlaying.isPaused()) {
            log.debug("play: unpausing {}", currentlyPlaying.getClipIndex());
            soundEngine.unpause(music.getClipIndex());
        } else {
            log.debug("play: playing {}", currentlyPlaying.getClipIndex());
            soundEngine.play(music.getClipIndex(), true);
        }
    }

    public void setSoundEngine(SoundEngine engine) {
        soundEngine = engine;
    }

    public SoundEngine getSoundEngine() {
        return soundEngine;
    }
    
}
