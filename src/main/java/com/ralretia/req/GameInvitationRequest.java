/*
 * Holds an invitation from another player, either built around a ready InvitationRequest or parsed
 * from a received frame's payload, with the frame's type and id kept.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;

import java.io.IOException;

/**
 * An invitation received from another player.
 */
public class GameInvitationRequest extends GameRequest {

	public static final int TYPE = 13;

	private final PBRequest.InvitationRequest fInvitation;

	public GameInvitationRequest(PBRequest.InvitationRequest invitation) {
		super(TYPE, invitation);
		fInvitation = invitation;
	}

	public GameInvitationRequest(GameRequest raw) throws IOException {
		this(raw, PBRequest.InvitationRequest.parseFrom(raw.getPayload()));
	}

	private GameInvitationRequest(GameRequest raw, PBRequest.InvitationRequest invitation) {
		super(raw, invitation);
		fInvitation = invitation;
	}

	/**
	 * Returns the inner Invitation rather than the wrapper message.
	 */
	public PBGame.Invitation getInvitation() {
		return fInvitation.getInvitation();
	}
}
