/*
 * Builds a TableRequest whose Type field chooses the action: CREATE with full details, JOIN by id
 * with name and password, JOIN_OR_CREATE from game data alone, or JOIN or RESURRECT from a table
 * id given as a string. The answer, parsed by the raw constructor, is read back through the table
 * id, game data, players and player id getters.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBGame.GameData;
import com.ralretia.game.pb.PBGame.PlayerPreferences;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.game.pb.PBRequest.TableRequest.GameDetail;
import com.ralretia.game.pb.PBRequest.TableRequest.Type;

import java.io.IOException;
import java.util.List;

/**
 * Creates, joins, joins-or-creates, resurrects or leaves a table; the server answers with the
 * table's id, game data, players and the player's seat.
 */
public class ClientTableRequest extends GameRequest {

	public static final int TYPE = 12;

	private final PBRequest.TableRequest fTable;

	public ClientTableRequest(GameDetail detail, GameData data, PlayerPreferences prefs) {
		this(PBRequest.TableRequest.newBuilder().setType(Type.CREATE).setDetail(detail).setData(data).setPreferences(prefs).build());
	}

	/**
	 * Only the name goes into the game detail; setDetail builds the detail builder it is given.
	 */
	public ClientTableRequest(String name, String password, int tableId, PlayerPreferences prefs) {
		this(PBRequest.TableRequest.newBuilder().setType(Type.JOIN).setDetail(GameDetail.newBuilder().setName(name)).setPassword(password).setTableId(tableId).setPreferences(prefs).build());
	}

	public ClientTableRequest(GameData data, PlayerPreferences prefs) {
		this(PBRequest.TableRequest.newBuilder().setType(Type.JOIN_OR_CREATE).setData(data).setPreferences(prefs).build());
	}

	/**
	 * The string id goes through Integer.parseInt, so a non-numeric or null id throws
	 * NumberFormatException before anything is built; for example "42" with resurrect true sends a
	 * RESURRECT request for table 42.
	 */
	public ClientTableRequest(String tableId, String name, String password, boolean resurrect, PlayerPreferences prefs) {
		this(PBRequest.TableRequest.newBuilder().setType(resurrect ? Type.RESURRECT : Type.JOIN).setDetail(GameDetail.newBuilder().setName(name)).setPassword(password).setTableId(Integer.parseInt(tableId)).setPreferences(prefs).build());
	}

	public ClientTableRequest(PBRequest.TableRequest table) {
		super(TYPE, table);
		fTable = table;
	}

	public ClientTableRequest(GameRequest raw) throws IOException {
		this(raw, PBRequest.TableRequest.parseFrom(raw.getPayload()));
	}

	private ClientTableRequest(GameRequest raw, PBRequest.TableRequest table) {
		super(raw, table);
		fTable = table;
	}

	public PBRequest.TableRequest getMessage() {
		return fTable;
	}

	public Type getTableRequestType() {
		return fTable.getType();
	}

	public GameData getTableData() {
		return fTable.getData();
	}

	public List<PBGame.Player> getPlayers() {
		return fTable.getPlayersList();
	}

	public int getPlayerID() {
		return fTable.getPlayerId();
	}

	public int getTableID() {
		return fTable.getTableId();
	}
}
