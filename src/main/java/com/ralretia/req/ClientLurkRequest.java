/*
 * Sends a TableRequest holding only the id of the table to watch, and reads the reply's game data,
 * players and player id from the same message type.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;

import java.io.IOException;
import java.util.List;

/**
 * Watches a table; the reply carries the table's game data and players.
 */
public class ClientLurkRequest extends GameRequest {

	public static final int TYPE = 10;

	private final PBRequest.TableRequest fTable;

	/**
	 * Only the table id is set; the other fields are left for the reply to fill.
	 */
	public ClientLurkRequest(int tableId) {
		this(PBRequest.TableRequest.newBuilder().setTableId(tableId).build());
	}

	public ClientLurkRequest(PBRequest.TableRequest table) {
		super(TYPE, table);
		fTable = table;
	}

	/**
	 * Parses the received payload and keeps the frame's id, the id a reply carries to match its
	 * request.
	 */
	public ClientLurkRequest(GameRequest raw) throws IOException {
		this(raw, PBRequest.TableRequest.parseFrom(raw.getPayload()));
	}

	private ClientLurkRequest(GameRequest raw, PBRequest.TableRequest table) {
		super(raw, table);
		fTable = table;
	}

	public PBRequest.TableRequest getMessage() {
		return fTable;
	}

	public PBGame.GameData getGameData() {
		return fTable.getData();
	}

	public List<PBGame.Player> getPlayers() {
		return fTable.getPlayersList();
	}

	public int getPlayerID() {
		return fTable.getPlayerId();
	}
}
