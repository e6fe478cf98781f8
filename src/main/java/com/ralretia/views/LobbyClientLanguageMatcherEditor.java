/*
 * Filters lobby clients by a language choice index. Index 0 matches every client, and any other
 * index n keeps clients whose language equals n-1.
 */
package com.ralretia.views;

import ca.odell.glazedlists.matchers.AbstractMatcherEditor;
import ca.odell.glazedlists.matchers.Matcher;

public class LobbyClientLanguageMatcherEditor extends
		AbstractMatcherEditor<PBLobby.LobbyClient> {

	public void changed(int index) {
		if (index == 0) {
			fireMatchAll();
		} else {
			fireChanged(new LanguageMatcher(index-1));
		}
	}

	private static class LanguageMatcher implements Matcher<PBLobby.LobbyClient> {
		private int language;
		
		LanguageMatcher(int language){
			this.language=language;
		}

		public boolean matches(PBLobby.LobbyClient item) {
			// A language value of 3 matches every client, so selecting index 4 passes every client
			// through as well.
			return language == 3? true:
				item.getClient().getPlayer().getLanguage() == language;
		}
		
	}
}
