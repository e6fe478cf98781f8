package com.ralretia.client;

import com.ralretia.applet.Game;
import com.ralretia.game.Player;
import com.ralretia.game.pb.PBGame;

/**
 * A factory to create game instances.
 *
 */
public abstract class GameFactory {
	
	protected static GameFactory fInstance; // TODO: Need sort of init function when several games 

	protected GameFactory () {
		super();
	}
	
	/**
	 * Returns whatever a subclass has stored in fInstance; null until one does.
	 */
	public static GameFactory getInstance() {
		return fInstance;
	}

	/**
	 * Creates a brand new game instance
	 * @return A game instance
	 */
	public abstract Game createGame(PBGame.GameData data);
	

	/**
	 * Creates a player instance
	 * @return A player instance
	 */
	public abstract Player createPlayer(com.ralretia.game.pb.PBGame.Player player);
	
}
