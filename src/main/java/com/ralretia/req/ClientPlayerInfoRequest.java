/*
 * Sends a player id with a ring flag in a PlayerInfoRequest, and reads the player's details back
 * from the same message type when the answer arrives.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;

import java.io.IOException;

/**
 * Asks for a player's information, or rings the player.
 */
public class ClientPlayerInfoRequest extends GameRequest {

	public static final int TYPE = 11;

	private final PBRequest.PlayerInfoRequest fInfo;

	/**
	 * The one-argument form asks for information only, passing ring as false.
	 */
	public ClientPlayerInfoRequest(int pid) {
		this(pid, false);
	}

	public ClientPlayerInfoRequest(int pid, boolean ring) {
		this(PBRequest.PlayerInfoRequest.newBuilder().setPlayerId(pid).setRing(ring).build());
	}

	public ClientPlayerInfoRequest(PBRequest.PlayerInfoRequest info) {
		super(TYPE, info);
		fInfo = info;
	}

	public ClientPlayerInfoRequest(GameRequest raw) throws IOException {
		this(raw, PBRequest.PlayerInfoRequest.parseFrom(raw.getPayload()));
	}

	private ClientPlayerInfoRequest(GameRequest raw, PBRequest.PlayerInfoRequest info) {
		super(raw, info);
		fInfo = info;
	}

	public boolean shouldRing() {
		return fInfo.getRing();
	}

	public int getPlayerID() {
		return fInfo.getPlayerId();
	}

	/**
	 * Reads the player field of the wrapped message, which a request built here does not set.
	 */
	public PBGame.Player getPlayer() {
		return fInfo.getPlayer();
	}
}
