/*
 * Receives each table list update from dispatch, which ignores the boolean result.
 */
package com.ralretia.client;

import com.ralretia.game.pb.PBGame;

import java.util.List;

public interface TableChangeListener {

    public boolean tableChanged(int nbTables, boolean open, List<PBGame.Table> tables, List<PBGame.Client> clients);
}
