/*
 * A read-only live view of game clients as lobby entries. Each entry combines the client with its
 * matching buddy or ignored record, which is looked up by id in maps kept in sync with the two
 * buddy lists.
 */
package com.ralretia.views;

import ca.odell.glazedlists.DisposableMap;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FunctionList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.TransformedList;
import ca.odell.glazedlists.event.ListEvent;

import com.ralretia.game.BuddyList;
import com.ralretia.game.pb.PBGame;

public class LobbyClientList extends 
	TransformedList<PBGame.Client, PBLobby.LobbyClient>
{

	private DisposableMap<Integer, BuddyList.Buddy> buddies;
	private DisposableMap<Integer, BuddyList.Buddy> ignored;
	
	public LobbyClientList(EventList<PBGame.Client> clients, EventList<BuddyList.Buddy> buddies, EventList<BuddyList.Buddy> ignored) {
		super(clients);
		clients.addListEventListener(this);
		this.buddies = GlazedLists.syncEventListToMap(buddies, new BuddyIdKeyMaker());
		this.ignored = GlazedLists.syncEventListToMap(ignored, new BuddyIdKeyMaker());
	}
	
	@Override
	public PBLobby.LobbyClient get(int index) {
		PBLobby.LobbyClient.Builder builder = PBLobby.LobbyClient.newBuilder();
		PBGame.Client client = source.get(index);
		builder.setClient(client);
		BuddyList.Buddy b = null;
		if ((b = (BuddyList.Buddy)buddies.get(client.getId())) != null) {
			builder.setBuddy(b.toProtocolBuffer());
		} else if ((b = (BuddyList.Buddy)ignored.get(client.getId())) != null) {
			builder.setIgnored(b.toProtocolBuffer());
		}
		return builder.build();
	}

	/**
	 * Source events are forwarded unchanged, because each index maps one to one to the same index
	 * in the source. Buddy or ignored list changes fire no event here.
	 */
	public void listChanged(ListEvent<PBGame.Client> listChanges) {
		this.updates.forwardEvent(listChanges);
	}

	@Override
	protected boolean isWritable() {
		return false;
	}
	
	/**
	 * Releases both synced maps before the superclass releases the source list.
	 */
	public void dispose() {
		buddies.dispose();
		ignored.dispose();
		super.dispose();
	}

	public class BuddyIdKeyMaker implements FunctionList.Function<BuddyList.Buddy, Integer> {

		public Integer evaluate(BuddyList.Buddy buddy) {
			return buddy.getBuddyId();
		}
		
	}
}
