/*
 * Plays a video file at full view size and lets another thread block until the view produces a
 * result code. paint draws each frame over black, and when playback ends it records 2 and wakes
 * waiters; a UI action or shutdown records 1. Key and mouse input only stop the player. init must
 * run before paint and layout, because both read the size it sets.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.jogl.JOGLGraphicContext;
import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;
import com.ralretia.video.Theora;
import com.ralretia.views.SleepTimer;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.io.IOException;

public class VideoView extends View {
	
	private String fPath;

	/**
	 * Result code read by waitMenu; -1 means no result yet.
	 */
	private int fMenuItem = -1;
	
	private Theora fTheora;
	
	private Dimension size;

	protected Thread fDragOverThread;

	protected SleepTimer fTimer;

	public VideoView(String path) {
		super(1024, 768);
		fPath = path;
	}

	public String getUIFile() {
		return null;
	}

	public Control createControlImpl(String type, String name, UIProperties ui, UIProperties text) {
		return null;
	}

	@Override
	public void init() throws IOException {
		Log.logDebug("VideoView init");
		super.init();
		this.size = getContainerSize();
		
		this.fTheora = new Theora(fPath, 0, 0, size.width, size.height);
	}

	public void paint(GraphicContext g) {						
		
		Color old = g.getColor();
		g.setColor(Color.black);
		g.fillRect(0, 0, size.width, size.height);
		
		// The cast requires the JOGL graphic context; any other context throws here.
		JOGLGraphicContext glgc = (JOGLGraphicContext) g;
		
		if ((fTheora != null)) {
		    if (!fTheora.renderFrame(glgc)) {
		    	fTheora.stop();
		    	fTheora = null;
		    	// video finished: report menu item 2
				fMenuItem = 2;
				// paint is not synchronized, so the monitor must be taken here for notifyAll to be
				// legal.
				synchronized (this) {
					notifyAll();
				}
		    }
		}
		
		g.setColor(old);
	}

	public void installUI() throws IOException {
		fStrings = new UIProperties();
		fUI = new UIProperties();
	}
	
	public synchronized void actionPerformed(Object e, String command, InputEvent event) {
		fMenuItem = 1;
		notifyAll();
	}
	
	public void keyPressed(KeyEvent evt) {
		if (fTheora != null) fTheora.stop();
	} 

	public void mouseReleased(MouseEvent evt) {
		if (fTheora != null) fTheora.stop();
	} 

	public synchronized int waitMenu() {
		while (fMenuItem == -1) {
			try {
				wait();
			} catch (InterruptedException ie) {
				// On interrupt the loop ends and the current code is returned, which may still be
				// -1.
				break;
			}
		}
		return fMenuItem;
	}

	@Override
	public synchronized void shutdown() {
		fTheora = null;
		fMenuItem = 1;
		notifyAll();
		killDialog();
		super.shutdown();
	}

	@Override
	public void layout() {
		super.layout();
		this.size = getContainerSize();
		
		if (fTheora != null) {
			fTheora.setBounds(0, 0, size.getWidth(), size.getHeight());
		}
	}

}
