/*
 * Callbacks for the four invitation events InvitationClient receives; acceptance also carries the
 * game id and password.
 */
package com.ralretia.client;

import com.ralretia.game.pb.PBGame;

public interface InvitationListener {

	public void invitationReceived(PBGame.Invitation invitation);
	public void invitationCancelled(PBGame.Invitation invitation);
	public void invitationDenied(PBGame.Invitation invitation);
	public void invitationAccepted(PBGame.Invitation invitation, int gameId, String password);
}
