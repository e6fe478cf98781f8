/*
 * Wraps the Invitation being denied in an InvitationRequest sent as type 15, built from the
 * invitation or from a ready message, or parsed from a received frame.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;

import java.io.IOException;

/**
 * Denies an invitation (sent by its recipient, relayed to its sender).
 */
public class GameInvitationDeniedRequest extends GameRequest {

	public static final int TYPE = 15;

	private final PBRequest.InvitationRequest fInvitation;

	public GameInvitationDeniedRequest(PBGame.Invitation invitation) {
		this(PBRequest.InvitationRequest.newBuilder().setInvitation(invitation).build());
	}

	public GameInvitationDeniedRequest(PBRequest.InvitationRequest invitation) {
		super(TYPE, invitation);
		fInvitation = invitation;
	}

	/**
	 * Takes the type and id from the received frame, so the denial keeps the id its sender gave
	 * it; a malformed payload throws IOException.
	 */
	public GameInvitationDeniedRequest(GameRequest raw) throws IOException {
		this(raw, PBRequest.InvitationRequest.parseFrom(raw.getPayload()));
	}

	private GameInvitationDeniedRequest(GameRequest raw, PBRequest.InvitationRequest invitation) {
		super(raw, invitation);
		fInvitation = invitation;
	}

	public PBGame.Invitation getInvitation() {
		return fInvitation.getInvitation();
	}
}
