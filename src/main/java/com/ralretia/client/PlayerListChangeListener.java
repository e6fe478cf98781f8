package com.ralretia.client;

import com.ralretia.game.Player;

import java.util.List;

/**
 * Notified when the list of players changes.
 */
public interface PlayerListChangeListener {

    /**
     * Receives notification that the list of players has changed.
     *
     * The implementations of this interface should not try to hold playerList
     * for too long, or to modify it.
     *
     * @param playerList the updated list of players
     */
    public void playerChanged(List<Player> playerList);

}
