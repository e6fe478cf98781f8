package com.ralretia.application;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The screens shown outside a game and their order. Each state shows its screen, waits for the
 * user and names the state to go to next; run goes from state to state until one names none or
 * startShutdown is called.
 */
public abstract class AbstractOutOfGameFSM {

	private static Logger log = LoggerFactory.getLogger(AbstractOutOfGameFSM.class);

	public interface State {
		/**
		 * Shows this state's screen and returns the next state, or null to end.
		 */
		State run() throws Exception;
	}

	/**
	 * Volatile so that a write from the quitting thread is seen by the thread running the loop.
	 */
	private volatile boolean fShutdown;

	/**
	 * The first screen.
	 */
	protected abstract State getInitialState();

	/**
	 * Runs the states on the calling thread; returns once a state names no next state, one
	 * fails, or shutdown has started.
	 */
	public void run() {
		State state = getInitialState();
		// The flag is checked only between states, so a state already running finishes its screen
		// before the loop stops.
		while (state != null && !fShutdown) {
			log.info("out of game state: {}", state);
			try {
				state = state.run();
			} catch (Exception e) {
				log.error("out of game state failed: " + state, e);
				// A failing state ends the whole run; no state is retried or entered after it.
				state = null;
			}
		}
	}

	/**
	 * Called when the application quits: no further state is entered.
	 */
	public void startShutdown() {
		fShutdown = true;
	}
}
