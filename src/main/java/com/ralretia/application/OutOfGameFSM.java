package com.ralretia.application;

import com.ralretia.applet.VideoView;
import com.ralretia.views.OnlineScreens;

/**
 * The screens outside a game: the movie named in config (key movie), if any, then the menu, which
 * stays until the user quits.
 */
public class OutOfGameFSM extends AbstractOutOfGameFSM {

	private final DesktopApplication fApplication;

	public OutOfGameFSM(DesktopApplication application) {
		fApplication = application;
	}

	@Override
	protected State getInitialState() {
		// The movie state runs only when the config has a movie key.
		return fApplication.getConfig().getProperty("movie") != null ? movie : menu;
	}

	/**
	 * Plays the movie until its end, a key or a click; quitting wakes it too.
	 */
	protected final State movie = new State() {
		public State run() {
			VideoView view = new VideoView(fApplication.getConfig().getProperty("movie"));
			fApplication.installView(view);
			// Blocks until the video is done or dismissed; the menu follows either way.
			view.waitMenu();
			return menu;
		}

		public String toString() {
			return "movie";
		}
	};

	/**
	 * The first screen: the online button leads to the login screen and the lobby; the quit button
 * (or closing the window) ends the application.
	 */
	protected final State menu = new State() {
		public State run() throws InterruptedException {
			MenuView view = new MenuView(fApplication.getImageLibrary());
			fApplication.installView(view);
			String action = view.waitAction();
			// The online screens get the installer and this state to come back to.
			if ("online".equals(action))
				return new OnlineScreens(fApplication.getConfig(), fApplication::installView, this).login();
			if ("quit".equals(action))
				fApplication.handleQuit();
			// Any other action, including null from a shut-down view, runs the menu again with a
			// new view.
			return this;
		}

		public String toString() {
			return "menu";
		}
	};
}
