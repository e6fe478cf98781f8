package com.ralretia.application;

/**
 * The screens outside a game: the menu, which stays until the user quits.
 */
public class OutOfGameFSM extends AbstractOutOfGameFSM {

	private final DesktopApplication fApplication;

	public OutOfGameFSM(DesktopApplication application) {
		fApplication = application;
	}

	@Override
	protected State getInitialState() {
		return menu;
	}

	/**
	 * The first screen: the quit button (or closing the window) ends the application.
	 */
	protected final State menu = new State() {
		public State run() throws InterruptedException {
			MenuView view = new MenuView(fApplication.getImageLibrary());
			fApplication.installView(view);
			if ("quit".equals(view.waitAction()))
				fApplication.handleQuit();
			return this;
		}

		public String toString() {
			return "menu";
		}
	};
}
