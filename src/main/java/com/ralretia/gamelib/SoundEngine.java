/*
 * Contract for a sound engine that takes SoundClip objects through register or registerMusic and
 * returns integer ids. Clips are then played, faded, paused and stopped by that id. Music and
 * sound effects have separate gain and mute settings.
 */
package com.ralretia.gamelib;

public interface SoundEngine {
	
	public void setMusicGain(float gain);
	
	public void setSFXGain(float gain);
	
	public float getSFXGain();
	
	public float getMusicGain();
	
	public boolean getMusicMute();
	
	public boolean getSFXMute();
	
	public void changeMuteMusic();
	
	public void muteMusic(boolean mute);
	
	public void changeMuteSFX();
	
	public void muteSFX(boolean mute);

	public void release();
	
	public void init();
	
	public int register(SoundClip clip);
	
	public int registerMusic(SoundClip clip);
	
	public void playAndWait(int id) throws InterruptedException;

	public void synchronize(int id) throws InterruptedException;

	public void play(int id, boolean loop);

	public void setFade(int id, int duration, float finalGain, boolean fadeOut);
	
	public void fadeOutToPause(int id, int duration);

	public void fadeInFromPause(int id, int duration);

	public void stop(int id);
	
	public void pause(int id);

	public void unpause(int id);

	public void shutdown();
	
	public void renderSoundFrame();
	
	public void tick();
}
