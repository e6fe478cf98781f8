/*
 * A conversion function from a game client to a lobby entry, for use with a FunctionList. It
 * applies the same buddy-then-ignored lookup as LobbyClientList.
 */
package com.ralretia.views;

import ca.odell.glazedlists.DisposableMap;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FunctionList;
import ca.odell.glazedlists.GlazedLists;

import com.ralretia.game.BuddyList;
import com.ralretia.game.pb.PBGame;

public class RemoteClientToLobbyClient implements FunctionList.Function<PBGame.Client,
	PBLobby.LobbyClient> 
{

	private DisposableMap<Integer, BuddyList.Buddy> buddies;
	private DisposableMap<Integer, BuddyList.Buddy> ignored;
	
	/**
	 * Each map follows its list live, keyed by buddy id. dispose must be called to stop that
	 * syncing.
	 */
	public RemoteClientToLobbyClient(EventList<BuddyList.Buddy> buddies, EventList<BuddyList.Buddy> ignored) {
		super();
		this.buddies = GlazedLists.syncEventListToMap(buddies, new BuddyIdKeyMaker());
		this.ignored = GlazedLists.syncEventListToMap(ignored, new BuddyIdKeyMaker());
	}
	
	/**
	 * The client id is used as the key into the buddy and ignored maps. A match in the buddy list
	 * wins over one in the ignored list, and a client found in neither gets neither field.
	 */
	public PBLobby.LobbyClient evaluate(PBGame.Client client) {
		PBLobby.LobbyClient.Builder builder = PBLobby.LobbyClient.newBuilder();
		builder.setClient(client);
		BuddyList.Buddy b = null;
		if ((b = (BuddyList.Buddy)buddies.get(client.getId())) != null) {
			builder.setBuddy(b.toProtocolBuffer());
		} else if ((b = (BuddyList.Buddy)ignored.get(client.getId())) != null) {
			builder.setIgnored(b.toProtocolBuffer());
		}
		return builder.build();
	}
	
	public void dispose() {
		buddies.dispose();
		ignored.dispose();
	}

	public class BuddyIdKeyMaker implements FunctionList.Function<BuddyList.Buddy, Integer> {

		public Integer evaluate(BuddyList.Buddy buddy) {
			return buddy.getBuddyId();
		}
		
	}
}
