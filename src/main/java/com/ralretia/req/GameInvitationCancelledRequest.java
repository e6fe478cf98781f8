/*
 * Wraps the Invitation being cancelled in an InvitationRequest sent as type 14. It can be built
 * from the invitation alone or from a ready InvitationRequest, or parsed from a received frame,
 * and getInvitation unwraps it again.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;

import java.io.IOException;

/**
 * Cancels an invitation (sent by its sender, relayed to its recipient).
 */
public class GameInvitationCancelledRequest extends GameRequest {

	public static final int TYPE = 14;

	private final PBRequest.InvitationRequest fInvitation;

	/**
	 * The new request gets a fresh id; the invitation is placed in the wrapper as given.
	 */
	public GameInvitationCancelledRequest(PBGame.Invitation invitation) {
		this(PBRequest.InvitationRequest.newBuilder().setInvitation(invitation).build());
	}

	public GameInvitationCancelledRequest(PBRequest.InvitationRequest invitation) {
		super(TYPE, invitation);
		fInvitation = invitation;
	}

	public GameInvitationCancelledRequest(GameRequest raw) throws IOException {
		this(raw, PBRequest.InvitationRequest.parseFrom(raw.getPayload()));
	}

	private GameInvitationCancelledRequest(GameRequest raw, PBRequest.InvitationRequest invitation) {
		super(raw, invitation);
		fInvitation = invitation;
	}

	public PBGame.Invitation getInvitation() {
		return fInvitation.getInvitation();
	}
}
