/*
 * Carries the server's table list as type 110: a count, an open flag, the tables and the lobby's
 * clients, each getter reading straight from the wrapped TableListRequest, whether it was built or
 * parsed from a received frame.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;

import java.io.IOException;
import java.util.List;

/**
 * The table list with the lobby's clients.
 */
public class ClientCompressedTableListRequest extends GameRequest {

	public static final int TYPE = 110;

	private final PBRequest.TableListRequest fList;

	public ClientCompressedTableListRequest(PBRequest.TableListRequest list) {
		super(TYPE, list);
		fList = list;
	}

	public ClientCompressedTableListRequest(GameRequest raw) throws IOException {
		this(raw, PBRequest.TableListRequest.parseFrom(raw.getPayload()));
	}

	private ClientCompressedTableListRequest(GameRequest raw, PBRequest.TableListRequest list) {
		super(raw, list);
		fList = list;
	}

	/**
	 * The count comes from its own field, so it need not equal the size of getList.
	 */
	public int getNbTables() {
		return fList.getNbTables();
	}

	public boolean isOpen() {
		return fList.getOpen();
	}

	public List<PBGame.Table> getList() {
		return fList.getTablesList();
	}

	public List<PBGame.Client> getClients() {
		return fList.getClientsList();
	}
}
