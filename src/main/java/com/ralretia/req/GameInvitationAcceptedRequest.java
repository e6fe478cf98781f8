/*
 * Sends back an accepted Invitation inside an InvitationRequest; the server's reply, parsed by the
 * raw constructor, adds the game and password that getGame and getPassword read.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;

import java.io.IOException;

/**
 * Accepts an invitation; the server's answer names the table (game) to join and its password.
 */
public class GameInvitationAcceptedRequest extends GameRequest {

	public static final int TYPE = 16;

	private final PBRequest.InvitationRequest fInvitation;

	/**
	 * Only the invitation is set, so on a request built here getGame and getPassword give the
	 * message's default values.
	 */
	public GameInvitationAcceptedRequest(PBGame.Invitation invitation) {
		this(PBRequest.InvitationRequest.newBuilder().setInvitation(invitation).build());
	}

	public GameInvitationAcceptedRequest(PBRequest.InvitationRequest invitation) {
		super(TYPE, invitation);
		fInvitation = invitation;
	}

	/**
	 * A malformed payload throws IOException; the received frame's id is kept.
	 */
	public GameInvitationAcceptedRequest(GameRequest raw) throws IOException {
		this(raw, PBRequest.InvitationRequest.parseFrom(raw.getPayload()));
	}

	private GameInvitationAcceptedRequest(GameRequest raw, PBRequest.InvitationRequest invitation) {
		super(raw, invitation);
		fInvitation = invitation;
	}

	public PBGame.Invitation getInvitation() {
		return fInvitation.getInvitation();
	}

	public int getGame() {
		return fInvitation.getGame();
	}

	public String getPassword() {
		return fInvitation.getPassword();
	}
}
