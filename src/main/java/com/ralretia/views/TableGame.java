package com.ralretia.views;

import com.ralretia.applet.BaseGame;
import com.ralretia.applet.Game;
import com.ralretia.client.GameFactory;
import com.ralretia.game.Player;
import com.ralretia.game.pb.PBGame;
import com.ralretia.req.ClientLurkRequest;
import com.ralretia.req.ClientTableRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The game at a table made from the lobby: its players and whether this user only watches.
 */
public class TableGame extends BaseGame {

	/** Makes a TableGame for every table reply; built once, it is the factory the lobby uses. */
	public static class Factory extends GameFactory {
		public Factory() {
			// Each Factory built puts itself in fInstance, so the last one built replaces any
			// earlier one.
			fInstance = this;
		}

		/**
		 * The game data is not read: every reply gets a TableGame.
		 */
		public Game createGame(PBGame.GameData data) {
			return new TableGame();
		}

		public Player createPlayer(PBGame.Player player) {
			return new Player(player.getId(), player.getName());
		}
	}

	/**
	 * This is a copy of the list last set, changed and read only under this object's lock.
	 */
	private final List<PBGame.Player> fPlayers = new ArrayList<PBGame.Player>();
	private boolean fLurking;

	@Override
	public synchronized void setPlayers(List<PBGame.Player> players) {
		super.setPlayers(players);
		fPlayers.clear();
		fPlayers.addAll(players);
	}

	public synchronized List<PBGame.Player> getPlayers() {
		// This hands out a copy, so a caller never sees the list change under it or changes it.
		return new ArrayList<PBGame.Player>(fPlayers);
	}

	public void join(ClientTableRequest req) {
		setTableId(req.getTableID());
	}

	public void create(ClientTableRequest req) {
		setTableId(req.getTableID());
	}

	public void resurrect(ClientTableRequest req) {
		setTableId(req.getTableID());
	}

	public void lurk(ClientLurkRequest req) {
		// fLurking is never cleared, so a game made by lurk stays marked as watched.
		fLurking = true;
		setTableId(req.getMessage().getTableId());
	}

	public boolean isLurking() {
		return fLurking;
	}
}
