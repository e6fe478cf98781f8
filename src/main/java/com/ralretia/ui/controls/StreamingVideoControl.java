/*
 * Plays a movie streamed over HTTP through an HTTPTheora player placed on the video rectangle, or
 * on the whole control when none is set.
 */
package com.ralretia.ui.controls;

import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;
import com.ralretia.video.HTTPTheora;
import com.ralretia.video.VideoListener;

import java.awt.Rectangle;
import java.io.IOException;
import java.net.URL;

public class StreamingVideoControl extends VideoControl {

	public StreamingVideoControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text) ;
	}
	
	public synchronized void setMovie(boolean[] allowedStreams, VideoListener l, URL movie) throws IOException {
		// fVideoRect takes priority over fZone for the player's position and size.
		Rectangle zone = fVideoRect != null ? fVideoRect : fZone ;
		// The player of the previous movie stops streaming and decoding, as in VideoControl.setMovie.
		if (fTheora != null)
			fTheora.stop();
		fTheora = new HTTPTheora(zone.x, zone.y, zone.width, zone.height) ;
		((HTTPTheora) fTheora).addVideoListener(l);
		((HTTPTheora) fTheora).setAllowedStream(allowedStreams);
		((HTTPTheora) fTheora).play(movie, 200 * 1024);
	}


	
	/**
	 * Draws only while visible and a player exists; being synchronized on this like setMovie, it
	 * never runs during a player switch.
	 */
	public synchronized void paint(GraphicContext gc)
	{
		if (fVisible && fTheora != null)
		{
			super.paint(gc);
		}
	}
}
