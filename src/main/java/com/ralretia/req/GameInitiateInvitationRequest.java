/*
 * Wraps an Invitation naming the recipient and the game data inside an InvitationRequest; the
 * sending constructor builds both messages, and a received one is parsed from the frame's payload.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;

import java.io.IOException;

/**
 * Invites a player to a game.
 */
public class GameInitiateInvitationRequest extends GameRequest {

	public static final int TYPE = 17;

	private final PBRequest.InvitationRequest fInvitation;

	public GameInitiateInvitationRequest(PBGame.Player recipient, PBGame.GameData data) {
		this(PBRequest.InvitationRequest.newBuilder().setInvitation(PBGame.Invitation.newBuilder().setTo(recipient).setData(data)).build());
	}

	/**
	 * Private, so an invitation to send can only be made from a recipient and game data.
	 */
	private GameInitiateInvitationRequest(PBRequest.InvitationRequest invitation) {
		super(TYPE, invitation);
		fInvitation = invitation;
	}

	public GameInitiateInvitationRequest(GameRequest raw) throws IOException {
		this(raw, PBRequest.InvitationRequest.parseFrom(raw.getPayload()));
	}

	private GameInitiateInvitationRequest(GameRequest raw, PBRequest.InvitationRequest invitation) {
		super(raw, invitation);
		fInvitation = invitation;
	}

	/**
	 * Unwraps the inner Invitation, not the InvitationRequest around it.
	 */
	public PBGame.Invitation getInvitation() {
		return fInvitation.getInvitation();
	}
}
