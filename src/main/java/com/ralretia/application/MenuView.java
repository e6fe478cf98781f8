package com.ralretia.application;

import com.ralretia.applet.Control;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.util.UIProperties;
import com.ralretia.views.RespectAspectRatioView;

import java.awt.event.InputEvent;

/**
 * The first screen, laid out at 1024x768 and scaled to the window; its controls come from
 * menu.ui. waitAction hands the action of a clicked control to the out-of-game state machine.
 */
public class MenuView extends RespectAspectRatioView {

	/**
	 * Never cleared, so once a control has fired, every later waitAction on this view returns that
	 * action at once.
	 */
	private String fAction;

	/**
	 * Set by shutdown so a blocked waitAction stops waiting; read with fAction under the view's
	 * lock.
	 */
	private boolean fShutdown;

	public MenuView(ImageLibrary library) {
		super(DesktopApplication.VIEW_SIZE, DesktopApplication.VIEW_SIZE, library);
	}

	@Override
	public synchronized void actionPerformed(Object source, String action, InputEvent evt) {
		fAction = action;
		notifyAll();
	}

	@Override
	public Control createControlImpl(String type, String name, UIProperties ui, UIProperties text) {
		return null;
	}

	@Override
	public String getUIFile() {
		return getUIFile("menu");
	}

	@Override
	public String getMessageFile() {
		return getMessageFile("menu");
	}

	/**
	 * Blocks until a control reports an action; null once the view is shut down.
	 */
	public synchronized String waitAction() throws InterruptedException {
		// A loop, not an if, because wait can wake without a notify.
		while (fAction == null && !fShutdown)
			wait();
		return fAction;
	}

	@Override
	public synchronized void shutdown() {
		// Set before notifyAll so a woken waitAction sees it and returns null.
		fShutdown = true;
		notifyAll();
		super.shutdown();
	}
}
