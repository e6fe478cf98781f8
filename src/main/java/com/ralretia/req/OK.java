package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;

import java.io.IOException;

/**
 * Successful login reply: the server's protocol version, the player, whether a game can be
 * resumed and the number of games a trial account may play.
 */
public class OK extends GameRequest {

	public static final int TYPE = 4;

	private final PBRequest.OKRequest fOK;

	/**
	 * Builds an outgoing reply with a fresh id; a caller answering a login sets the request's id
	 * with setId.
	 */
	public OK(PBRequest.OKRequest ok) {
		super(TYPE, ok);
		fOK = ok;
	}

	public OK(GameRequest raw) throws IOException {
		this(raw, PBRequest.OKRequest.parseFrom(raw.getPayload()));
	}

	/**
	 * Field and super share the parsed message, so each getter reads it without parsing again.
	 */
	private OK(GameRequest raw, PBRequest.OKRequest ok) {
		super(raw, ok);
		fOK = ok;
	}

	public int getProtocolVersion() {
		return fOK.getProtocolVersion();
	}

	public boolean getResumableGame() {
		return fOK.getResumableGame();
	}

	public PBGame.Player getPlayer() {
		return fOK.getPlayer();
	}

	public int getMaxTrialGames() {
		return fOK.getMaxTrialGames();
	}
}
