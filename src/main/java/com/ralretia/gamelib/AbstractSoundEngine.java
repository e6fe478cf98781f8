/*
 * Keeps a table of up to 256 sound clips, where each clip's id is its slot index, plus music and
 * effect gain and mute state for backend subclasses. Registering a clip stores it in the next slot
 * and writes that slot back into the clip. Fades are passed on to the clip. tick() then turns each
 * running clip's update flags into calls to the abstract gain, pitch, stop, pause and unpause
 * hooks. getInstance only reads fInstance, so it returns null until a subclass assigns it.
 */
package com.ralretia.gamelib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSoundEngine implements SoundEngine {
	private static final Logger log = LoggerFactory.getLogger(AbstractSoundEngine.class);

	/**
	 * Slots are filled in order from fLastClip; with 256 slots, a register call made when
	 * fLastClip is already 256 throws ArrayIndexOutOfBoundsException.
	 */
	protected SoundClip[] fClips = new SoundClip[256];

	/**
	 * Next free slot, which is also the number of clips registered so far.
	 */
	protected int fLastClip;
	protected long fLastRun;

	/**
	 * Both gains start at 0.5; callers change them through the abstract setters.
	 */
	protected float fMusicGain = 0.5f;
	protected float fSFXGain = 0.5f;

	protected boolean fMuteMusic;
	protected boolean fMuteSFX;

	protected static SoundEngine fInstance;
	

	protected AbstractSoundEngine() {
		// cannot be instanciated by anyone but his inheritants
	}
	
	public static SoundEngine getInstance() {
		return fInstance;
	}

	public float getSFXGain() {
		return fSFXGain;
	}

	public float getMusicGain() {
		return fMusicGain;
	}

   public boolean getMusicMute() {
      return fMuteMusic;
	   }

   public boolean getSFXMute() {
      return fMuteSFX;
   }
   
   /**
    * The flag is flipped before the backend call, so muteMusic receives the new state: false
    * becomes true and muteMusic(true) runs.
    */
   public void changeMuteMusic() {
	   fMuteMusic = !fMuteMusic;
	   muteMusic(fMuteMusic);
   }
   
   public void changeMuteSFX() {
	   fMuteSFX = !fMuteSFX;
	   muteSFX(fMuteSFX);
   }

	public abstract void setMusicGain(float gain);

	public abstract void setSFXGain(float gain);

	public abstract void muteMusic(boolean mute);

	public abstract void muteSFX(boolean mute);

	public abstract void release();

	public abstract void init();

	/**
	 * Synchronized so two threads cannot take the same slot; returns the slot used, then advances.
	 * The first call stores the clip at 0, returns 0 and leaves fLastClip at 1.
	 */
	public synchronized int register(SoundClip clip) {
		log.debug("registering:" + clip + " lc " + fLastClip);
		
		fClips[fLastClip] = clip;
		clip.setClipIndex(fLastClip);

		return fLastClip++;
	}
	
	/**
	 * Shares the counter with register, so music and effect ids never collide; it also marks the
	 * clip as music.
	 */
	public synchronized int registerMusic(SoundClip clip) {
		
		fClips[fLastClip] = clip;
		clip.setClipIndex(fLastClip);
		clip.setMusic(true);
		
		return fLastClip++;
	}

	/**
	 * Plays once without looping, then blocks in the backend's synchronize for that id; an
	 * InterruptedException from it reaches the caller.
	 */
	public void playAndWait(int clip) throws InterruptedException {
		play(clip, false);
		synchronize(clip);
	}

	public abstract void synchronize(int clip) throws InterruptedException;

	public abstract void play(int clip, boolean loop);

	/**
	 * Unregistered ids are ignored; an id outside 0..255 still throws. The fade is a fade-out
	 * when the clip should stop at the end of the fade, otherwise a fade-in.
	 */
	public void setFade(int clip, int duration, float finalGain,
			boolean stopAtEnd) {
		if (fClips[clip] == null) {
			return;
		}
		fClips[clip].setFade(duration, finalGain,
				stopAtEnd ? SoundClip.FADE_OUT : SoundClip.FADE_IN);
	}

	public void fadeOutToPause(int clip, int duration) {
		if (fClips[clip] == null) {
			return;
		}
		// The pause flag is checked by tick(), so the clip is paused once it has faded to silence.
		fClips[clip].setFade(duration, 0f, SoundClip.FADE_OUT, SoundClip.DO_PAUSE);
	}

	public void fadeInFromPause(int clip, int duration) {
		if (fClips[clip] == null) {
			return;
		}
		// The unpause flag is checked by tick(); the fade rises to full gain.
		fClips[clip].setFade(duration, 1f, SoundClip.FADE_IN, SoundClip.DO_UNPAUSE);
	}

	public abstract void stop(int clip);

	public abstract void pause(int clip);

	public abstract void unpause(int clip);

	public abstract void shutdown();

	public abstract void renderSoundFrame();

	protected abstract void setClipGain(int clip);

	protected abstract void setClipPitch(int clip);

	/**
	 * Holds the same lock as register, so slots cannot change during the scan. Flags are tested
	 * independently and in a fixed order: gain, pitch, stop, pause, unpause. A result of
	 * GAIN|DO_STOP calls setClipGain(i) and then stop(i).
	 */
	public synchronized void tick() {
		for (int i = 0; i < fClips.length; i++) {
			SoundClip clip = fClips[i];
			if (clip == null || !clip.isRunning()) {
				continue;
			}

			int res = clip.update();

			if ((res & SoundClip.GAIN) == SoundClip.GAIN) {
				setClipGain(i);
			}
			if ((res & SoundClip.PITCH) == SoundClip.PITCH) {
				setClipPitch(i);
			}

			if ((res & SoundClip.DO_STOP) == SoundClip.DO_STOP) {
				stop(i);
			}
			if ((res & SoundClip.DO_PAUSE) == SoundClip.DO_PAUSE) {
				pause(i);
			}
			if ((res & SoundClip.DO_UNPAUSE) == SoundClip.DO_UNPAUSE) {
				unpause(i);
			}
		}
	}

}
