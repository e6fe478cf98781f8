/*
 * Supplies the text GlazedLists matches when filtering tables: the table's name, then each listed
 * player's name, so a search finds a table either by its own name or by any player at it.
 */
package com.ralretia.application.ui.filterators;

import ca.odell.glazedlists.TextFilterator;

import com.ralretia.game.pb.PBGame;

import java.util.List;

public class TableAndPlayersNamesFilterator implements TextFilterator<PBGame.Table> {
	
	public TableAndPlayersNamesFilterator() {
	}

	@Override
    /**
     * Table/player glazedlist filterator that reads the table name AND the players names
     */
    public void getFilterStrings(List<String> baseList, PBGame.Table element) {
        final String tableName = element.getName();
        baseList.add(tableName);
        final List<PBGame.Player> playersList = element.getPlayersList();
        for(PBGame.Player player: playersList) {
            baseList.add(player.getName());
        }
    }
}
