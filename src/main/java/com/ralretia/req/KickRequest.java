/*
 * Builds a kick message from a Player, or parses one from a raw request's payload. Either way the
 * player ID is copied into a field, so getPlayerID needs no further parsing.
 */
package com.ralretia.req;

import com.ralretia.game.Player;
import com.ralretia.game.pb.PBRequest;

import java.io.IOException;

/**
 * Asks to remove a player from the table.
 */
public class KickRequest extends GameRequest {

	public static final int TYPE = 18;

	private final int fPlayerID;

	public KickRequest(Player p) {
		super(TYPE, PBRequest.KickRequest.newBuilder().setPlayerId(p.getID()).build());
		fPlayerID = p.getID();
	}

	public KickRequest(GameRequest raw) throws IOException {
		this(raw, PBRequest.KickRequest.parseFrom(raw.getPayload()));
	}

	private KickRequest(GameRequest raw, PBRequest.KickRequest kick) {
		super(raw, kick);
		fPlayerID = kick.getPlayerId();
	}

	public int getPlayerID() {
		return fPlayerID;
	}
}
