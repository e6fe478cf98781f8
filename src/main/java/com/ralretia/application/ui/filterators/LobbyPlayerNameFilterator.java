/*
 * Supplies the text GlazedLists filters against for a lobby client: only its player's name, so
 * typing in the filter narrows a lobby list by player name alone.
 */
package com.ralretia.application.ui.filterators;

import ca.odell.glazedlists.TextFilterator;

import com.ralretia.views.PBLobby;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LobbyPlayerNameFilterator implements TextFilterator<PBLobby.LobbyClient> {
	
	@SuppressWarnings("unused")
	private static final Logger log = LoggerFactory.getLogger(LobbyPlayerNameFilterator.class);
	
	public LobbyPlayerNameFilterator() {
	}

    @Override
    /**
     * Lobby client glazedlist filterator that reads the player name
     */
    public void getFilterStrings(List<String> baseList, PBLobby.LobbyClient element) {
        // The getter chain expects every lobby client to carry a player.
        final String name = element.getClient().getPlayer().getName();
        baseList.add(name);
    }
}
