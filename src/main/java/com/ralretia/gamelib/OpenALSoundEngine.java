/*
 * Plays sound clips through OpenAL by streaming each clip into two alternating buffers on its own
 * source. init opens a device and context and sets up the listener. play builds a source for a
 * clip slot, fills and queues both buffers and starts it. renderSoundFrame drives update, which
 * refills processed buffers, loops or finishes clips, and frees their AL objects. Clip slots from
 * the base class are paired by index with fSources, and the static NO_AUDIO flag turns most public
 * calls into no-ops after a failed initialization.
 */
package com.ralretia.gamelib;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.sound.sampled.AudioFormat;

import com.jogamp.common.nio.Buffers;
import com.jogamp.openal.AL;
import com.jogamp.openal.ALC;
import com.jogamp.openal.ALCcontext;
import com.jogamp.openal.ALCdevice;
import com.jogamp.openal.ALException;
import com.jogamp.openal.ALFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenALSoundEngine extends AbstractSoundEngine {
	/**
	 * Single 32 KB direct staging buffer shared by every clip. stream fills it and hands it to
	 * alBufferData, and stream's callers here (play and update) are synchronized on the engine, so
	 * fills do not overlap.
	 */
	private ByteBuffer			dataBuffer;
	/**
	 * Per-slot streaming state, indexed like fClips. play sets a slot only once its source is
	 * playing, and stop clears it.
	 */
	private ALSource			fSources[];
	private static boolean NO_AUDIO;
    private static final Logger log = LoggerFactory.getLogger(OpenALSoundEngine.class);
    
    /**
     * fSource is the AL source name and fAllocatedBuffers holds the two buffer names it alternates
     * between. fNbBuffers is how many were filled at the last start, fInQueue is how many are
     * queued now, and fExhausted records that the clip has no more data to stream.
     */
    private static class ALSource {
        public int fSource;
        public int fAllocatedBuffers[] = new int[2];
        public int fNbBuffers;
        public int fInQueue;
        public boolean fExhausted;
    };

	private OpenALSoundEngine() {
		super();
        dataBuffer = ByteBuffer.allocateDirect(32768);
		fSources = new ALSource[256];
	}
	
	/**
	 * Installs a fresh engine as the shared instance; init still has to run before any clip is
	 * played, because it creates the al binding that play uses.
	 */
	public static void setup() {
		fInstance = new OpenALSoundEngine();
	}

	/**
	 * alGetError returns and resets the pending error, so this discards a stale error before a
	 * sequence whose result check will inspect.
	 */
	protected void clearError() {
		al.alGetError();
	}

	/**
	 * Turns the pending AL error into a RuntimeException. Reading the error clears it, so each
	 * call reports only errors raised since the previous read.
	 */
	protected void check() {
		int errorCode = al.alGetError();

		if (errorCode != AL.AL_NO_ERROR) {
		  log.error("OpenAL error errorCode=" + errorCode);
			throw new RuntimeException("OpenAL error errorCode=" + errorCode);
		}
	}

	/**
	 * Reapplies the combined gain to running music clips: clip gain × music gain, or 0 when music
	 * is muted; e.g. 0.5 × 0.8 gives 0.4. Clips that are not running pick up the new value when
	 * play sets their gain.
	 */
	public void setMusicGain(float gain) {
		log.debug("SET MUSIC GAIN: " + gain);
		fMusicGain = gain;
		for (int i = 0; i < fClips.length; i++) {
			if ((fClips[i] != null) && (fClips[i].isRunning()) && (fClips[i].isMusic())) {
				al.alSourcef(fSources[i].fSource, AL.AL_GAIN, fClips[i].getGain() * fMusicGain * (fMuteMusic ? 0 : 1));
			}
		}
	}

	/**
	 * Same rule as setMusicGain, applied to non-music clips with the SFX gain and SFX mute flag.
	 */
	public void setSFXGain(float gain) {
		log.debug("SET SFX GAIN: " + gain);
		fSFXGain = gain;
		for (int i = 0; i < fClips.length; i++) {
			if ((fClips[i] != null) && (fClips[i].isRunning()) && (!fClips[i].isMusic())) {
				al.alSourcef(fSources[i].fSource, AL.AL_GAIN, fClips[i].getGain() * fSFXGain * (fMuteSFX ? 0 : 1));
			}
		}
	}

	/**
	 * Applies the mute flag at once to running music clips by multiplying their gain by 0 or 1,
	 * leaving the stored music gain unchanged so unmuting restores it.
	 */
	public void muteMusic(boolean m) {
		log.debug("MUTE MUSIC: " + m);
		fMuteMusic = m;
		for (int i = 0; i < fClips.length; i++) {
			if ((fClips[i] != null) && (fClips[i].isRunning()) && (fClips[i].isMusic())) {
				al.alSourcef(fSources[i].fSource, AL.AL_GAIN, fClips[i].getGain() * fMusicGain * (fMuteMusic ? 0 : 1));
			}
		}
	}

	/**
	 * Same as muteMusic for non-music clips, using the SFX gain.
	 */
	public void muteSFX(boolean m) {
		log.debug("MUTE SFX: " + m);
		fMuteSFX = m;
		for (int i = 0; i < fClips.length; i++) {
			if ((fClips[i] != null) && (fClips[i].isRunning()) && (!fClips[i].isMusic())) {
				al.alSourcef(fSources[i].fSource, AL.AL_GAIN, fClips[i].getGain() * fSFXGain * (fMuteSFX ? 0 : 1));
			}
		}
	}

	/**
	 * On Windows, tries each enumerated device name in order and returns the first that opens. It
	 * falls back to the default device (null name) when enumeration is empty or every name fails;
	 * elsewhere the default device is opened directly. May return null.
	 */
	static ALCdevice findDevice() {
	  String selector[];
		if (Platform.isWindows()) {
			selector = alc.alcGetDeviceSpecifiers();
			if ((selector == null) || (selector.length == 0)) {
                log.info("Enumeration reported no devices!");
			    log.info("Trying default device");
				return alc.alcOpenDevice(null);
			}
			ALCdevice d = null;
			// Let's try each device!
			for (int i = 0; i < selector.length; i++) {
                log.info("trying creation of audio device: " + selector[i]);
				d = alc.alcOpenDevice(selector[i]);
				if (d != null) {
					return d;
				}
			}
            log.info("No device could be open");
			log.info("Trying open of default device");
			return alc.alcOpenDevice(null);
		} else {
			return alc.alcOpenDevice(null);
		}
	}

	static ALC alc;
	static AL al;

	/**
	 * Creates the AL and ALC bindings, opens a device, creates a context and makes it current.
	 * Returns AL_TRUE on success and AL_FALSE otherwise, setting NO_AUDIO when no device or
	 * context could be created.
	 */
	static int initOpenAL() throws ALException {
		alc = ALFactory.getALC();
		al = ALFactory.getAL();

		// Begin initialization
		ALCdevice theDevice;
		ALCcontext theContext;
		String deviceType = "DirectSound3D";

		log.info("Looking for audio device...");
		theDevice = findDevice();

		if (theDevice == null) {
			log.error("couldn't create device, NO AUDIO");
			NO_AUDIO = true;
			return AL.AL_FALSE;
		}

		if (Platform.isWindows()) {
			String devname = alc.alcGetString(theDevice, ALC.ALC_DEVICE_SPECIFIER);
			log.info("Using device " + devname);
		}
		
		theContext = alc.alcCreateContext(theDevice, null);
		if (theContext == null) {
			log.error("couldn't create context, NO AUDIO");
			NO_AUDIO = true;
			return AL.AL_FALSE;
		}

		// The context must be current before any al call, including the listener setup in init.
		alc.alcMakeContextCurrent(theContext);

		if (alc.alcGetError(theDevice) != AL.AL_NO_ERROR) {
			log.error("context error:" + alc.alcGetError(theDevice));
			return AL.AL_FALSE;
		}
		return AL.AL_TRUE;

	}

	/**
	 * Reads the device from the context while the context still exists, unbinds the context before
	 * destroying it, then closes the device.
	 */
	static void exitOpenAL() {
		ALCcontext curContext = alc.alcGetCurrentContext();
		ALCdevice curDevice = alc.alcGetContextsDevice(curContext);
		alc.alcMakeContextCurrent(null);
		alc.alcDestroyContext(curContext);
		alc.alcCloseDevice(curDevice);
	}

	/**
	 * The listener sits still at the origin, looking down -Z with +Y up. Sources are created
	 * listener-relative with zero rolloff, so these values do not attenuate clips.
	 */
	static float listenerPos[] = { 0.0f, 0.0f, 0.0f };
	static float listenerVel[] = { 0.0f, 0.0f, 0.0f };
	static float listenerOri[] = { 0.0f, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f };

	static void setListenerValues() {
		al.alListenerfv(AL.AL_POSITION, listenerPos, 0);
		al.alListenerfv(AL.AL_VELOCITY, listenerVel, 0);
		al.alListenerfv(AL.AL_ORIENTATION, listenerOri, 0);
	}

	/**
	 * After setting NO_AUDIO, throws RuntimeException when OpenAL cannot start. setListenerValues
	 * runs only once a context is current.
	 */
	public void init() {
		try {
			if (initOpenAL() == AL.AL_FALSE) {
				log.error("OpenAL could not initialize");
				NO_AUDIO = true;
				throw new RuntimeException("Could not initialize OpenAL");
			}
		} catch (ALException e) {
			log.error("OpenAL init exception", e);
			NO_AUDIO = true;
			throw new RuntimeException(e.getMessage());
		}

		setListenerValues();
	}

	/**
	 * Stops every filled clip slot, ignoring per-clip failures so one bad source does not keep the
	 * device open, then tears down the context and device.
	 */
	public void release() {
		if (NO_AUDIO) {
			return;
		}

		for (int i = 0; i < fClips.length; i++) {
			if (fClips[i] != null) {
				try {
					stop(i);
				} catch (Exception err) {
				}
			}
		}
		exitOpenAL();
	}

	/**
	 * Blocks until the clip stops running. Waiters are woken by the notifyAll calls in update,
	 * stop and play's failure path, and the 5 s wait timeout makes the loop recheck isRunning even
	 * if a notification is missed.
	 */
	public void synchronize(int clip) throws InterruptedException {
		if (NO_AUDIO) {
			return;
		}

		synchronized (fClips[clip]) {
			log.trace("OpenALSoundEngine: synchronize on " + clip);
			while ((fClips[clip] != null) && (fClips[clip].isRunning())) {
				log.trace("OpenALSoundEngine: synchronize on " + clip + " before wait");
				fClips[clip].wait(5000);
				log.trace("OpenALSoundEngine: synchronize on " + clip + " after wait");
			}

		}
		log.trace("OpenALSoundEngine: synchronize on " + clip + " out ");

	}

	/**
	 * Does nothing if the slot is empty or already running. Looping is done by update rather than
	 * AL_LOOPING, since a streamed source only ever holds two chunks of the clip.
	 */
	public synchronized void play(int clip, boolean loop) {
		if (NO_AUDIO) {
			return;
		}

		if (fClips[clip] == null) {
			return;
		}
		if (fClips[clip].isRunning()) {
			return;
		}

		SoundClip soundClip = fClips[clip];
		// Returns early if the clip does not report running after setRunning(true).
		soundClip.setRunning(true);
		if (!soundClip.isRunning()) {
			return;
		}
		soundClip.setLoop(loop);

		ALSource source = new ALSource();
		try {
		// Buffers and source are generated inside the try so the catch can delete them if any
		// later step fails.
		al.alGenBuffers(source.fAllocatedBuffers.length, source.fAllocatedBuffers, 0);
		check();

		int tmp[] = new int[1];
		al.alGenSources(1, tmp, 0);
		check();
		source.fSource = tmp[0];

		al.alSource3f(source.fSource, AL.AL_POSITION, 0.0f, 0.0f, 0.0f);
		al.alSource3f(source.fSource, AL.AL_VELOCITY, 0.0f, 0.0f, 0.0f);
		al.alSource3f(source.fSource, AL.AL_DIRECTION, 0.0f, 0.0f, 0.0f);
		al.alSourcef(source.fSource, AL.AL_ROLLOFF_FACTOR, 0.0f);
		// Listener-relative at the origin with zero rolloff, so playback is neither positioned nor
		// attenuated by distance.
		al.alSourcei(source.fSource, AL.AL_SOURCE_RELATIVE, AL.AL_TRUE);
		al.alSourcei(source.fSource, AL.AL_LOOPING, AL.AL_FALSE);
		al.alSourcef(source.fSource, AL.AL_GAIN, fClips[clip].getGain() *
				(fClips[clip].isMusic() ? fMusicGain : fSFXGain) * ((fClips[clip].isMusic() ? fMuteMusic : fMuteSFX) ? 0 : 1));

		log.debug("GAIN: " + clip + " = " + getSourcef(source.fSource, AL.AL_GAIN));

		// Assumes both buffers get data, and the loop trims the counts. With a clip shorter than
		// 32768 bytes, buffer 0 gets data and buffer 1 reads 0, so one buffer is queued and
		// fExhausted stays false. A -1 result marks exhaustion at once.
		source.fInQueue = source.fNbBuffers = source.fAllocatedBuffers.length;
		for (int i = 0; i < source.fNbBuffers; i++) {
			int res = stream(clip, fClips[clip], source.fAllocatedBuffers[i]);
			if (res == -1) {
				source.fExhausted = true;
				source.fNbBuffers = i;
				source.fInQueue = i;
				log.trace("premature exhaustion on buffer (eos): {} for clip {}", i, clip);
				break;
			} else if (res == 0) {
				if (i == 0) {
					// Nothing at all could be read, so the source is marked exhausted with zero
					// buffers queued, and update finishes it on a later frame.
					source.fExhausted = true;
				}
				source.fNbBuffers = i;
				source.fInQueue = i;
				log.trace("premature exhaustion on buffer: {} for clip {}", i, clip);
				break;
			}
		}
		

		log.trace("Queueing: {} buffers {}", clip, source.fNbBuffers);
		al.alSourceQueueBuffers(source.fSource, source.fNbBuffers, source.fAllocatedBuffers, 0);
		check();

		log.debug("Playing ", clip);
		al.alSourcePlay(source.fSource);
		check();

		// The slot is published only after playback starts. If any check() before this throws, the
		// clip is marked stopped and its AL objects are released.
		fSources[clip] = source;
		} catch (RuntimeException e) {
			// Releases waiters in synchronize and frees the half-built source and buffers.
			// clearError drops errors raised by this cleanup, and the original exception is
			// rethrown.
			synchronized (soundClip) {
				soundClip.setRunning(false);
				soundClip.notifyAll();
			}
			al.alDeleteSources(1, new int[] { source.fSource }, 0);
			al.alDeleteBuffers(source.fAllocatedBuffers.length, source.fAllocatedBuffers, 0);
			clearError();
			throw e;
		}
	}

	/**
	 * Reads up to 32768 bytes of the clip into dataBuffer and uploads them into the given AL
	 * buffer. Returns the byte count, 0 when nothing was read, and -1 when audio is off or reading
	 * throws IOException; callers treat negative results as exhaustion.
	 */
	protected int stream(int clipnb, SoundClip clip, int buffer) {
		if (NO_AUDIO) {
			return -1;
		}

		try {
			if (clipnb != 0) {
				log.trace("before read " + clipnb + " databuffer: " + dataBuffer);

			}
			int bytes = clip.read(dataBuffer, 0, dataBuffer.capacity());
			if (bytes > 0) {
				if (clipnb != 0) {
					log.trace("dataBuffer " + clipnb + " bytes: " + bytes + " databuffer: " + dataBuffer);
				}

				// Fills the slots after the read data with zeros and rewinds so alBufferData reads
				// from the start; only the first bytes bytes are uploaded.
				for (int i = bytes; i < dataBuffer.capacity(); i++) {
					dataBuffer.put((byte) 0);
				}
				dataBuffer.rewind();
				
				AudioFormat audioFormat = clip.getFormat();
				final boolean mono = audioFormat.getChannels() == 1;
				// Samples are uploaded as 16-bit PCM, mono for one channel and stereo otherwise,
				// at the clip's frame rate.
				final int format = mono ? AL.AL_FORMAT_MONO16 : AL.AL_FORMAT_STEREO16;
					
				al.alBufferData(buffer, format, dataBuffer, bytes, (int) audioFormat.getFrameRate());

				if (clipnb != 0) {
					log.trace("Buffering DATA to " + clipnb + " bytes: " + bytes + " databuffer: " + dataBuffer);
				}

				check();
			}

			if (bytes == 0) {
				log.trace("OpenALSoundEngine: read NOTHING " + clipnb);
			}

			return bytes;
		} catch (IOException ioe) {
			log.error("Reading sound file exception", ioe);
			log.trace("OpenALSoundEngine: stream exhaustion " + clipnb);
			return -1;
		}
	}

	/**
	 * Reads one integer source property through a one-element direct buffer, as the AL binding
	 * requires.
	 */
	private int getSourcei(int src, int param) {
		IntBuffer result = Buffers.newDirectIntBuffer(1);
		al.alGetSourcei(src, param, result);
		return result.get();
	}

	private float getSourcef(int src, int param) {
		FloatBuffer result = Buffers.newDirectFloatBuffer(1);
		al.alGetSourcef(src, param, result);
		return result.get();
	}

	/**
	 * Runs once per sound frame for each running, unpaused clip. Processed buffers are unqueued
	 * one at a time, then refilled and requeued while data remains. fInQueue counts the buffers
	 * still queued, so with two buffers it goes 2 → 1 on unqueue and back to 2 on requeue. Once
	 * the clip is exhausted and its queue empties, the source is stopped and either refilled for a
	 * loop or deleted with its buffers after waiters are woken.
	 */
	private synchronized void update() throws IOException {
		if (NO_AUDIO) {
			return;
		}

		for (int i = 0; i < fClips.length; i++) {
			if ((fClips[i] != null) && (fClips[i].isRunning()) && (!fClips[i].isPaused())) {

				int processed = getSourcei(fSources[i].fSource, AL.AL_BUFFERS_PROCESSED);
				check();

				int queued = getSourcei(fSources[i].fSource, AL.AL_BUFFERS_QUEUED);
				check();

				if (processed > 0) {

					int state = getSourcei(fSources[i].fSource, AL.AL_SOURCE_STATE);

					// A source that ran out of queued data stops by itself; this flag restarts it
					// after refilling, unless a branch below already stopped or restarted it.
					boolean stopped = state == AL.AL_STOPPED;

					while (processed > 0) {

						int[] buffer = new int[1];
						al.alSourceUnqueueBuffers(fSources[i].fSource, 1, buffer, 0);
						check();
						fSources[i].fInQueue--;
						if (!fSources[i].fExhausted) {
							int ret = 0;

							if ((ret = stream(i, fClips[i], buffer[0])) < 0) {
								fSources[i].fExhausted = true;

							}
							// A read of 0 leaves this buffer out of the queue without marking
							// exhaustion, so fInQueue drops by one.
							if ((!fSources[i].fExhausted) && (ret > 0)) {
								log.trace("OpenALSoundEngine: updating: " + i + " queueing buffer " + buffer[0]);
								al.alSourceQueueBuffers(fSources[i].fSource, 1, buffer, 0);
								fSources[i].fInQueue++;
								check();
							}

							// For a looping clip, exhaustion rewinds the clip and refills the
							// buffer just freed, so the loop continues without stopping the
							// source.
							if (fSources[i].fExhausted && fClips[i].isLoop()) // exhausted
																				// buffer
							{
								log.trace("OpenALSoundEngine: updating: " + i + " asked to loop ");
								fClips[i].setRunning(false);
								fClips[i].reset();
								fClips[i].setRunning(true);
								fSources[i].fExhausted = false;
								fSources[i].fInQueue++;
								stream(i, fClips[i], buffer[0]);
								al.alSourceQueueBuffers(fSources[i].fSource, 1, buffer, 0);
								check();
								log.trace("OpenALSoundEngine: updating: " + i + " buffer queued ");
							}
							processed--;
						} else {
							log.trace("OpenALSoundEngine: updating: " + i + " exhausted: " + fSources[i].fInQueue);
							processed--;
							// Every buffer has been played, so the source is stopped and the clip
							// reset. A looping clip is then refilled from the start and replayed;
							// any other clip wakes its waiters and frees the source and buffers.
							if (fSources[i].fInQueue == 0) {
								log.trace("OpenALSoundEngine: updating: " + i + " all buffers have been played ");
								al.alSourceStop(fSources[i].fSource);
								check();
								synchronized (fClips[i]) {
									fClips[i].setRunning(false);
								}
								fClips[i].reset();
								if (fClips[i].isLoop()) {
									log.trace("OpenALSoundEngine: updating: " + i + " asked to loop ");
									synchronized (fClips[i]) {
										fClips[i].setRunning(true);
									}
									fSources[i].fExhausted = false;
									// Same refill rule as play, except that only a -1 result trims
									// the count.
									fSources[i].fInQueue = fSources[i].fNbBuffers = fSources[i].fAllocatedBuffers.length;
									for (int buf = 0; buf < fSources[i].fNbBuffers; buf++) {
										if (stream(i, fClips[i], fSources[i].fAllocatedBuffers[buf]) == -1) {
											fSources[i].fExhausted = true;
											fSources[i].fNbBuffers = buf;
											fSources[i].fInQueue = buf;
											log.trace("OpenALSoundEngine: premature exhaustion on buffer: " + buf + " for clip " + i);
											break;
										}
									}

									// Clearing stopped skips the generic restart after the loop,
									// since this branch has already handled the source.
									if (stopped) {
										stopped = false;
									}
									log.trace("OpenALSoundEngine: Queueing: " + i + " buffers nb: " + fSources[i].fNbBuffers);
									al.alSourceQueueBuffers(fSources[i].fSource, fSources[i].fNbBuffers,
											fSources[i].fAllocatedBuffers, 0);
									check();
									al.alSourcePlay(fSources[i].fSource);
									check();
									fSources[i].fInQueue = fSources[i].fNbBuffers;
									continue;
								} else {
									if (stopped) {
										stopped = false;
									}
									log.trace("OpenALSoundEngine: updating: " + i + " exhausted: closing source ");
									synchronized (fClips[i]) {
										log.trace("OpenALSoundEngine: updating: " + i + " exhausted: notify ");
										fClips[i].notifyAll();
										log.trace("OpenALSoundEngine: updating: " + i + " exhausted: after notify ");
									}
									log.trace("OpenALSoundEngine: updating: " + i + " exhausted: deleting " + fSources[i].fNbBuffers);
									al.alDeleteBuffers(fSources[i].fAllocatedBuffers.length, fSources[i].fAllocatedBuffers, 0);
									check();
									int tmp[] = new int[1];
									tmp[0] = fSources[i].fSource;
									al.alDeleteSources(1, tmp, 0);
									check();
								}
							}
						}
					}

					if (stopped) {
						log.trace("OpenALSoundEngine: updating: " + i + " buffers exhausted: source might be stopped ");
						al.alSourcePlay(fSources[i].fSource);
						check();
					}

				} else if ((fSources[i].fInQueue == 0) && (fSources[i].fExhausted)) {
					al.alSourceStop(fSources[i].fSource);
					check();
					synchronized (fClips[i]) {
						fClips[i].setRunning(false);
					}
					fClips[i].reset();
					log.debug("OpenALSoundEngine: updating: " + i + " inqueue==0 !!!!");
					log.trace("OpenALSoundEngine: updating: " + i + " exhausted: closing source ");
					synchronized (fClips[i]) {
						log.trace("OpenALSoundEngine: updating: " + i + " exhausted: notify ");
						fClips[i].notifyAll();
						log.trace("OpenALSoundEngine: updating: " + i + " exhausted: after notify ");
					}

					log.trace("OpenALSoundEngine: updating: " + i + " exhausted: deleting " + fSources[i].fNbBuffers);
					al.alDeleteBuffers(fSources[i].fAllocatedBuffers.length, fSources[i].fAllocatedBuffers, 0);
					check();
					int tmp[] = new int[1];
					tmp[0] = fSources[i].fSource;
					al.alDeleteSources(1, tmp, 0);
					check();
				}
			}
		}
	}

	/**
	 * Requires a non-null clip in the slot. It marks the clip stopped, resets it and wakes
	 * synchronize waiters first. If the source is still playing, it stops it and unqueues its
	 * buffers, then deletes the source and buffers and clears the slot.
	 */
	public synchronized void stop(int clip) {
		if (NO_AUDIO) {
			return;
		}

		// Drops any pending error so the check calls below report only failures of this stop.
		clearError();

		SoundClip soundClip = fClips[clip];
		if (soundClip.isRunning()) {
			log.trace("OpenALSoundEngine: stop: " + clip);

			soundClip.setRunning(false);
			soundClip.reset();
			log.trace("OpenALSoundEngine: stop: " + clip);
			synchronized (soundClip) {
				log.trace("OpenALSoundEngine: stop: " + clip + " exhausted: notify ");
				soundClip.notifyAll();
				log.trace("OpenALSoundEngine: stop: " + clip + " exhausted: after notify ");
			}
			if (fSources[clip] != null) {

				int state = getSourcei(fSources[clip].fSource, AL.AL_SOURCE_STATE);
				if (state != AL.AL_STOPPED) {
					al.alSourceStop(fSources[clip].fSource);
					check();

					int queued = getSourcei(fSources[clip].fSource, AL.AL_BUFFERS_QUEUED);
					check();

					log.trace("OpenALSoundEngine: stop: queued" + queued);
					while (queued-- > 0) {
						int[] buffer = new int[1];
						al.alSourceUnqueueBuffers(fSources[clip].fSource, 1, buffer, 0);
						log.trace("OpenALSoundEngine: stop: unqueued" + buffer[0]);
						check();
					}

				}

				int tmp[] = new int[1];
				tmp[0] = fSources[clip].fSource;
				al.alDeleteSources(1, tmp, 0);
				check();
				log.trace("OpenALSoundEngine: stop: source deleted");

				al.alDeleteBuffers(fSources[clip].fAllocatedBuffers.length, fSources[clip].fAllocatedBuffers, 0);
				check();
				log.trace("OpenALSoundEngine: stop: allocated buffer deleted");

			}

			fSources[clip] = null;
		}
	}

	/**
	 * Pauses only a running, unpaused clip with a live source. The paused flag is set after AL
	 * accepts the pause, and update then skips the clip.
	 */
	public synchronized void pause(int clip) {
		if (NO_AUDIO) {
			return;
		}

		if ((clip >= 0) && (clip < fClips.length) && (fClips[clip].isRunning()) && (!fClips[clip].isPaused())) {
			if (fSources[clip] != null) {
				int state = getSourcei(fSources[clip].fSource, AL.AL_SOURCE_STATE);
				if (state != AL.AL_PAUSED) {
					al.alSourcePause(fSources[clip].fSource);
					check();
					fClips[clip].setPaused(true);
				} else {
					fClips[clip].setPaused(false);
				}
			}
		}
	}

	/**
	 * Resumes only when AL reports the source paused. The paused flag is cleared first, so update
	 * streams the clip again on the next frame.
	 */
	public synchronized void unpause(int clip) {
		if (NO_AUDIO) {
			return;
		}

		if ((clip >= 0) && (clip < fClips.length) && (fClips[clip].isRunning()) && (fClips[clip].isPaused())) {
			if (fSources[clip] != null) {
				int state = getSourcei(fSources[clip].fSource, AL.AL_SOURCE_STATE);
				if (state == AL.AL_PAUSED) {
					fClips[clip].setPaused(false);
					al.alSourcePlay(fSources[clip].fSource);
					check();
				} else {
					fClips[clip].setPaused(true);
				}
			}
		}
	}

	public synchronized void shutdown() {
	}

	/**
	 * Uses the same gain rule as play. It requires a live source in the slot, because
	 * fSources[clip] is dereferenced directly.
	 */
	@Override
	protected void setClipGain(int clip) {
		al.alSourcef(fSources[clip].fSource, AL.AL_GAIN, fClips[clip].getGain() *
				(fClips[clip].isMusic() ? fMusicGain : fSFXGain) * ((fClips[clip].isMusic() ? fMuteMusic : fMuteSFX) ? 0 : 1));

		log.debug("SET GAIN: " + clip + " = " + getSourcef(fSources[clip].fSource, AL.AL_GAIN));

	}

	@Override
	protected void setClipPitch(int clip) {
		al.alSourcef(fSources[clip].fSource, AL.AL_PITCH, fClips[clip].getPitch());
	}

  /**
   * Per-frame pump: exceptions from update (AL errors or IOException) are logged and swallowed so
   * a sound failure does not end the caller's frame.
   */
  public void renderSoundFrame()
  {
    try
    {
      update();
    }
    catch (Exception e) {
      log.error("rendering sound frame exception", e);
    }
  }

}
