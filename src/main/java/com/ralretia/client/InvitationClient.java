/*
 * Connects invitation traffic to the rest of the client. Each incoming invitation request is
 * passed to every registered InvitationListener in registration order. Each outgoing action wraps
 * the invitation in a request written through the OnlineClient, and cancel, deny and accept reuse
 * the same request classes that handle receives.
 */
package com.ralretia.client;

import com.ralretia.game.pb.PBGame;
import com.ralretia.req.GameInitiateInvitationRequest;
import com.ralretia.req.GameInvitationAcceptedRequest;
import com.ralretia.req.GameInvitationCancelledRequest;
import com.ralretia.req.GameInvitationDeniedRequest;
import com.ralretia.req.GameInvitationRequest;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvitationClient {
	
	@SuppressWarnings("unused")
	private static final Logger log = LoggerFactory.getLogger(InvitationClient.class);

	/**
	 * A listener added twice is called twice per event, and removeListener drops one copy.
	 */
	private List<InvitationListener> listeners;
	private OnlineClient client;
	
	public InvitationClient(OnlineClient client)
	{
		listeners = new ArrayList<InvitationListener>();
		this.client = client;
	}
	
	public void handle(GameInvitationRequest req)
	{
		for (InvitationListener l : listeners)
			l.invitationReceived(req.getInvitation());
	}
	
	public void handle(GameInvitationCancelledRequest req)
	{
		for (InvitationListener l : listeners)
			l.invitationCancelled(req.getInvitation());		
	}
	
	public void handle(GameInvitationDeniedRequest req)
	{
		for (InvitationListener l : listeners)
			l.invitationDenied(req.getInvitation());		
	}
	
	public void handle(GameInvitationAcceptedRequest req)
	{
		// Acceptance also hands listeners the game id and the password taken from the request.
		for (InvitationListener l : listeners)
			l.invitationAccepted(req.getInvitation(), req.getGame(), req.getPassword());
	}
	
	/**
	 * Only sends the request; no listener is told about the outgoing invitation.
	 */
	public void sendInvitation(PBGame.Player recipient, PBGame.GameData data)
	{
		client.write(new GameInitiateInvitationRequest(recipient, data));
	}
	
	public void cancelInvitation(PBGame.Invitation invitation)
	{
		client.write(new GameInvitationCancelledRequest(invitation));		
	}
	
	public void denyInvitation(PBGame.Invitation invitation)
	{
		client.write(new GameInvitationDeniedRequest(invitation));		
	}
	
	public void acceptInvitation(PBGame.Invitation invitation)
	{
		client.write(new GameInvitationAcceptedRequest(invitation));		
	}
	
	public void addListener(InvitationListener l)
	{
		listeners.add(l);
	}
	
	public void removeListener(InvitationListener l)
	{
		listeners.remove(l);
	}
	
	
}
