/*
 * Checks that LobbyClientList pairs each client with the buddy or ignored entry for its player,
 * including entries added after the list is built, and that a language filter and a name filter
 * chain over it, each FilterList reading the one below.
 */
package com.ralretia.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.matchers.TextMatcherEditor;

import com.ralretia.application.ui.filterators.LobbyPlayerNameFilterator;
import com.ralretia.game.BuddyList;
import com.ralretia.game.pb.PBGame;

import java.util.List;

import org.junit.jupiter.api.Test;

class LobbyClientListTest {

	static PBGame.Client client(int id, String name, int language) {
		// Client id and player id are the same, so a Buddy's second argument, 2 for bob and 3 for
		// bea, matches either one.
		return PBGame.Client.newBuilder().setId(id).setPlayer(PBGame.Player.newBuilder().setId(id).setName(name).setLanguage(language)).build();
	}

	@Test
	void playersAreMarkedAndFiltered() {
		EventList<PBGame.Client> clients = new BasicEventList<PBGame.Client>();
		EventList<BuddyList.Buddy> buddies = new BasicEventList<BuddyList.Buddy>(), ignored = new BasicEventList<BuddyList.Buddy>();
		LobbyClientList list = new LobbyClientList(clients, buddies, ignored);
		clients.addAll(List.of(client(1, "ann", 0), client(2, "bob", 1), client(3, "bea", 1)));
		buddies.add(new BuddyList.Buddy(7, 2, 0, null, "bob"));
		ignored.add(new BuddyList.Buddy(8, 3, 0, null, "bea"));

		assertFalse(list.get(0).hasBuddy() || list.get(0).hasIgnored());
		assertEquals(7, list.get(1).getBuddy().getId());
		assertTrue(list.get(2).hasIgnored());

		LobbyClientLanguageMatcherEditor language = new LobbyClientLanguageMatcherEditor();
		FilterList<PBLobby.LobbyClient> byLanguage = new FilterList<PBLobby.LobbyClient>(list, language);
		// With this data, changed(2) keeps bob and bea, the two with language 1, and changed(0)
		// lets all three back through.
		language.changed(2);
		assertEquals(2, byLanguage.size());
		language.changed(0);
		assertEquals(3, byLanguage.size());

		TextMatcherEditor<PBLobby.LobbyClient> name = new TextMatcherEditor<PBLobby.LobbyClient>(new LobbyPlayerNameFilterator());
		FilterList<PBLobby.LobbyClient> byName = new FilterList<PBLobby.LobbyClient>(byLanguage, name);
		// The text "b" keeps bob and bea from the language filter's three rows, in source order,
		// so bob comes first.
		name.setFilterText(new String[] { "b" });
		assertEquals("bob", byName.get(0).getClient().getPlayer().getName());
		assertEquals(2, byName.size());
	}
}
