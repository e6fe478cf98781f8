package com.ralretia.client;

import com.ralretia.game.pb.PBGame;

/**
 * Filters games that may be resumed.
 */
public interface GameResumableFilter {

    /**
     * Provides a match algorithm that determines if
     * a game may be resumed.
     * @param data The game to test
     * @return {@code true} if game may be resumed
     */
	public boolean accept(PBGame.Table data);
}
