/*
 * Maps caller-chosen keys of type T to OGG sound clips loaded from files under one directory. Each
 * clip is registered with a SoundEngine when it is added. play, playAndWait, synchronize, stop and
 * fade look up the clip by key and pass its clip index to the engine. A key must be registered
 * before it is used, because an unknown key is logged and rejected with IllegalArgumentException.
 */
package com.ralretia.gamelib;

import com.ralretia.gamelib.ogg.OggSoundClip;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSoundEffectsManager<T> implements SoundEffectsManager<T>
{
	private static final Logger log = LoggerFactory.getLogger(AbstractSoundEffectsManager.class);
	
	private SoundEngine engine;
	private File soundsPath;
	/**
	 * Registering a key again replaces its map entry. The earlier clip stays registered with the
	 * engine.
	 */
	private Map<T, SoundClip> sounds = new HashMap<T, SoundClip>();
	
	public AbstractSoundEffectsManager(File soundsPath, SoundEngine engine) {
		this.engine = engine;
		this.soundsPath = soundsPath;
	}

	public void register(T soundname, String filename) throws IOException {
		register(soundname, filename, 1);
	}

	/**
	 * The clip is created and its gain is set before engine registration and the map insert. If
	 * createSoundClip throws, neither the engine nor the map is changed.
	 */
	public void register(T soundname, String filename, float gain) throws IOException {
		SoundClip clip = createSoundClip(filename);
		clip.setGain(gain);
		engine.register(clip);
		sounds.put(soundname, clip);
	}

	/**
	 * Create a sound clip from a filename.
	 * Extension class can redefine this method to add a mapping file or redirection.
	 * 
	 * @param filename
	 * @return a new sound clip
	 * @throws IOException
	 */
	public SoundClip createSoundClip(String filename) throws IOException  {
		File sound = new File(soundsPath, filename);
		// A missing or unreadable file becomes a FileNotFoundException naming the resolved path,
		// instead of failing later inside the clip loader.
		if(sound.exists() && sound.canRead()) {
			return new OggSoundClip(sound);
		}
		else throw new FileNotFoundException("Sound file "+sound+" doesn't exist or is not readable.");
	}
	
	public void play(T sound) {
		SoundClip clip = getSound(sound);
		engine.play(clip.getClipIndex(), false);

	}

	public void playAndWait(T sound) throws InterruptedException {
		SoundClip clip = getSound(sound);
		engine.playAndWait(clip.getClipIndex());
	}

	public void synchronize(T sound) throws InterruptedException {
		SoundClip clip = getSound(sound);
		engine.synchronize(clip.getClipIndex());
	}
	
	public void stop(T sound) {
		SoundClip clip = getSound(sound);
		engine.stop(clip.getClipIndex());
	}

	public void fade(T sound, int duration, float finalGain, boolean stopAtEnd) {
		SoundClip clip = getSound(sound);
		engine.setFade(clip.getClipIndex(), duration, finalGain, stopAtEnd);
	}

	public SoundEngine getEngine() {
		return engine;
	}

	public void setEngine(SoundEngine engine) {
		this.engine = engine;
	}

	/**
	 * Shared lookup for every playback method, so an unregistered key fails here before the engine
	 * is called.
	 */
	private SoundClip getSound(T sound) {
		SoundClip clip = sounds.get(sound);
		if(clip == null) {
			log.error("Given sound {} hasn't been registered", sound);
			throw new IllegalArgumentException("No such sound registered: "+sound);
		}
		return clip;
	}

}
