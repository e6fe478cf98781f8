/*
 * Describes a video playback state change, with shared instances for the five states and an
 * optional percentage for events built with the two-argument constructor.
 */
package com.ralretia.video;

public class VideoEvent {
	public static final int PLAY = 1;
	public static final int PAUSED = 2;
	public static final int STOPPED = 3;
	public static final int BUFFERING = 4;
	public static final int ENDED = 5;
	
	/**
	 * Reusable events that carry no percentage.
	 */
	public static final VideoEvent PLAY_EVENT = new VideoEvent(PLAY);
	public static final VideoEvent PAUSED_EVENT = new VideoEvent(PAUSED);
	public static final VideoEvent STOPPED_EVENT = new VideoEvent(STOPPED);
	public static final VideoEvent BUFFERING_EVENT = new VideoEvent(BUFFERING);
	public static final VideoEvent ENDED_EVENT = new VideoEvent(ENDED);
	
	private int fType;
	/**
	 * Stays 0 unless the two-argument constructor sets it.
	 */
	private int fPercent;
	
	public VideoEvent(int type) {
		fType = type;
	}
	
	public VideoEvent(int type, int percent) {
		fType = type;
		fPercent = percent;
	}
	
	public int getType() {
		return fType;
	}
	
	public int getPercent() {
		return fPercent;
	}
}
