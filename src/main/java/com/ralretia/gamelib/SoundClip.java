/*
 * Holds a whole sound in memory as raw bytes in its AudioFormat and serves them through a
 * rewindable byte stream, along with gain, pitch and play-state flags. Fades are a tick-driven
 * state machine. setFade records the current gain as the start value, and each update() call moves
 * the gain one step toward the target. update() returns a bit mask of what changed (GAIN, plus the
 * fade's action such as DO_STOP or DO_PAUSE when a fade-out ends). reset() rewinds playback and,
 * for a non-looping clip caught mid-fade, restores the gain from before the fade.
 */
package com.ralretia.gamelib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

public class SoundClip {
	
	public SoundClip() {
	}
	
	/**
	 * Keeps the given array itself rather than a copy, so later writes to it change what is
	 * played.
	 */
	public SoundClip(byte[] data, AudioFormat format) {
		
		fAudio = data;
		fFormat = format;
		fOut = new ByteArrayInputStream(data);
	}
	
	public SoundClip(AudioInputStream in) throws IOException {

		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The buffer is exactly one frame, so each read pulls at most one frame of audio.
		final byte[] buf = new byte[(int) in.getFormat().getFrameSize()];
		int length;

		fFormat = in.getFormat();

		// Reads until the stream reports -1, so the whole sound is loaded into memory before the
		// constructor returns and the source stream is closed.
		while ((length = in.read(buf)) >= 0) {
			out.write(buf, 0, length);
		}
		
		in.close();
		fAudio = out.toByteArray();
		fOut = new ByteArrayInputStream(fAudio);
	}
	
	public void setGain(float gain) {
		
		fGain = gain;
	}
	
	public float getGain() {
		
		return fGain;
	}
	
	public void setPitch(float pitch) {
		
		fPitch = pitch;
	}
	
	public float getPitch() {
		
		return fPitch;
	}	
	
	/**
	 * Reads from the current position and returns -1 once every byte has been read, until reset()
	 * rewinds.
	 */
	public int read(byte[] buffer, int off, int len) throws IOException {

		return fOut.read(buffer, off, len);
	}
	
	/**
	 * Copies up to len - off bytes, so len acts as an end index rather than a count, e.g. off 4,
	 * len 10 copies at most 6 bytes. Only the bytes read are put, -1 at end of stream.
	 */
	public int read(ByteBuffer buffer, int off, int len) throws IOException {

		final byte[] temp = new byte[len - off];
		final int read = fOut.read(temp, 0, len - off);
		if (read > 0) buffer.put(temp, 0, read);
		return read;
	}	
	
	public int available() throws IOException {
		
		return fOut.available();
	}
	
	public void reset() {
		
		// No mark is ever set on this stream, so reset returns to byte 0.
		fOut.reset();

		// Make sure any ongoing fades stop; a looping clip's rewind keeps its fade going.
		if (fFadeTick != 0 && !fLoop) {
			fFadeTick = 0;
			fFadeType = FADE_NONE;
			fGain = fInitialGain;
			fInitialGain = 0;
		}
	}
	
	public boolean isRunning() {
		
		return fStarted;
	}
	
	public void setRunning(boolean run) {
		
		fStarted = run;
		
		// Starting a clip always rewinds it, which also cancels a pending fade on a non-looping
		// clip.
		if (run) reset();
	}

	public boolean isLoop() {

		return fLoop;
	}

	public void setLoop(boolean loop) {

		fLoop = loop;
	}

	public void setFirst(boolean run) {
		
		fFirst = run;
	}
	
	public boolean isFirst() {
		
		return fFirst;
	}

	public void setMusic(boolean run) {
		
		fMusic = run;
	}
	
	public boolean isMusic() {
		
		return fMusic;
	}
	
	public void setPaused(boolean run) {
		
		fPaused = run;
	}
	
	public boolean isPaused() {
		
		return fPaused;
	}
	
	public boolean willPause() {
		
		// Stays true after the fade finishes, because fFadeAction changes only in setFade.
		return (fFadeAction == DO_PAUSE);
	}

	public int getClipIndex() {

		return fClipIndex;
	}
	
	public void setClipIndex(int clipidx) {
		
		fClipIndex = clipidx;
	}
	
	public AudioFormat getFormat() {
		
		return fFormat;
	}
	
	protected void setFade(int duration, float finalGain, int fadetype) {
		
		// A fade without an explicit action stops the clip when it ends.
		setFade(duration, finalGain, fadetype, DO_STOP);
	}
	
	/**
	 * Duration is counted in update() calls. A fadetype other than FADE_IN or FADE_OUT leaves
	 * update() changing nothing. Restarting the tick at 0 lets a new fade interrupt a running one
	 * from its current gain.
	 */
	protected void setFade(int duration, float finalGain, int fadetype, int action) {
		
		fInitialGain = fGain;
		fFadeType = fadetype;
		fFinalGain = finalGain;
		fFadeDuration = duration;
		fFadeTick = 0;
		fFadeAction = action;
	}
	
	/**
	 * Returns 0 when no fade is active; otherwise GAIN, with the fade's action bits added on the
	 * last tick of a fade-out.
	 */
	protected int update() {
		
		boolean updateState = false;
		
		// Cleared on each call so bits reported by an earlier tick are not repeated.
		fUpdate = 0;

		switch (fFadeType) {
		case FADE_IN:

			// Ratio goes 1/d, 2/d, ..., 1, e.g. d = 4 gives .25, .5, .75, 1; the final gain
			// itself is reached on the last tick.
			fGain = interpolate(fInitialGain, fFinalGain, (float) (fFadeTick + 1) / (float) fFadeDuration);
			fFadeTick++;
			fUpdate |= GAIN;
			if (fFadeTick >= fFadeDuration) {
				fFadeType = FADE_NONE;
				// The fade is over: a loop's rewind (reset) keeps the gain it reached.
				fFadeTick = 0;
			}
			break;

		case FADE_OUT:

			// The ratio starts at 0, so with d = 4 the gains are 0, .25, .5, .75 of the way and
			// the action fires on the 4th call. fFadeTick is left at d, so a later reset() of a
			// non-looping clip restores the pre-fade gain.
			fGain = interpolate(fInitialGain, fFinalGain, (float) fFadeTick / (float) fFadeDuration);
			fFadeTick++;
			fUpdate |= GAIN;
			if (fFadeTick >= fFadeDuration) {
				fFadeType = FADE_NONE;
				// Action bits sit above the change flags, so DO_PAUSE with GAIN gives 0x84.
				fUpdate |= fFadeAction;
			}
			break;
		}

		return fUpdate;
	}
	
	/**
	 * Clamps the ratio to [0, 1]: start 1, end .2, ratio .5 gives .6; ratio 1.3 gives .2.
	 */
	public float interpolate(float start, float end, float ratio) {

		if (ratio < 0f) {
			ratio = 0f;
		} else if (ratio > 1f) {
			ratio = 1f;
		}
		return start + ratio * (end - start);
	}

	protected byte[] fAudio;
	
	protected ByteArrayInputStream fOut;
	
	protected AudioFormat fFormat;
	
	protected boolean fStarted;

	protected boolean fLoop;

	protected boolean fFirst;

	protected boolean fPaused;

	/**
	 * Each flag is a distinct bit so several can be combined in fUpdate.
	 */
	protected static final int POSITION = 0x1;

	protected static final int VELOCITY = 0x2;

	protected static final int GAIN = 0x4;

	protected static final int PITCH = 0x8;

	protected static final int STATE = 0x10;

	protected static final int ATTENUATION = 0x20;

	protected static final int DO_STOP = 0x40;

	protected static final int DO_PAUSE = 0x80;

	protected static final int DO_UNPAUSE = 0x100;

	protected int fUpdate;

	protected float fX;

	protected float fY;

	protected float fZ;

	protected float fDx;

	protected float fDy;

	protected float fDz;

	protected float fGain = 1f;

	protected float fPitch = 1f;

	protected boolean fAttenuated;

	/**
	 * Nonzero means reset() treats the clip as mid-fade.
	 */
	protected int fFadeTick;

	protected int fFadeDuration;

	protected float fInitialGain;

	protected float fFinalGain;

	protected int fFadeType;

	protected int fFadeAction;

	public static final int FADE_NONE = 0x0;

	public static final int FADE_IN = 0x1;

	public static final int FADE_OUT = 0x2;

	/**
	 * Stays -1 until setClipIndex assigns a value.
	 */
	protected int fClipIndex = -1;
	
	protected boolean fMusic;
}
