/*
 * Carries the typed name fragment and the remaining candidate iterator from one completion to the
 * next, so UserCompletionListener can cycle through matching clients on repeated requests.
 */
package com.ralretia.client;

import com.ralretia.game.pb.PBGame;
import com.ralretia.ui.controls.CompletionContext;

import java.util.Iterator;

public class UserCompletionContext implements CompletionContext {

    private String prefix;

    private Iterator<PBGame.Client> matches;

    public UserCompletionContext(String prefix, Iterator<PBGame.Client> matches) {
        this.prefix = prefix;
        this.matches = matches;
    }

    public String getPrefix() {
        return prefix;
    }

    public Iterator<PBGame.Client> getMatches() {
        return this.matches;
    }
}
