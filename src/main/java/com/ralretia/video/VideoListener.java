/*
 * Callback interface that receives each VideoEvent when playback state changes.
 */
package com.ralretia.video;

public interface VideoListener {
	
	public void stateChanged(VideoEvent event);
}
