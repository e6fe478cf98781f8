/*
 * Completes an @name at the end of chat text from the client list given to setPlayers, which must
 * be called first. Repeated completions cycle through every matching name by passing the remaining
 * matches along in a UserCompletionContext.
 */
package com.ralretia.client;

import ca.odell.glazedlists.EventList;

import com.ralretia.game.pb.PBGame;
import com.ralretia.ui.controls.Completion;
import com.ralretia.ui.controls.CompletionEvent;
import com.ralretia.ui.controls.CompletionListener;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class UserCompletionListener implements CompletionListener {

    private EventList<PBGame.Client> clients;

    public void setPlayers(EventList<PBGame.Client> clients) {
        this.clients = clients;
    }

    @Override
    public Completion complete(CompletionEvent event) {
        // Only an @ followed by word characters at the very end of the text is completed.
        Pattern p = Pattern.compile("@(\\w+)$");
        Matcher m = p.matcher(event.getText());
        if(m.find()) {
            MatchResult r = m.toMatchResult();
            PBGame.Client client = findClient(r.group(1));
            if(client != null) {
                // Cycles without end over every name that starts with the fragment, ignoring case.
                Iterator<PBGame.Client> matches = Iterators.cycle(findAllClients(r.group(1)));
                // An exact name match together with a previous context means the text is already
                // completed, so the next candidate comes from that context. Example: with clients
                // anna and andy, the text @an gives @anna and leaves matches at andy; a second
                // call on @anna then gives @andy.
                if(event.getContext() instanceof UserCompletionContext && client.getPlayer().getName().equals(r.group(1))) {
                    UserCompletionContext ctx = (UserCompletionContext)event.getContext();
                    Iterator<PBGame.Client> it = ctx.getMatches();
                    if(it.hasNext()) {
                        client = it.next();
                    }
                    matches = it;
                } else if(matches.hasNext()) {
                    // Skips the first match, which is the one used now, so the next call starts at
                    // the second.
                    matches.next();
                }
                final String completed = "@" + client.getPlayer().getName();
                // The completion replaces the matched span, from the @ to the end of the text.
                return new Completion(r.start(), r.end(), completed, new UserCompletionContext(r.group(1), matches));
            }
        }
        return null;
    }

    /**
     * Returns the first client in list order whose name starts with the fragment, ignoring case,
     * or null when none does; the list's read lock is held during the search.
     */
    private PBGame.Client findClient(final String predicate) {
        clients.getReadWriteLock().readLock().lock();
        try {
            return Iterables.find(clients, new Predicate<PBGame.Client>() {
                @Override
                public boolean apply(PBGame.Client input) {
                    return StringUtils.startsWithIgnoreCase(input.getPlayer().getName(), predicate);
                }
            });
        } catch (NoSuchElementException nse) {
            return null;
        } finally {
            clients.getReadWriteLock().readLock().unlock();
        }
    }

    /**
     * Returns a filtered view over the list rather than a copy.
     */
    private Iterable<PBGame.Client> findAllClients(final String predicate) {
        clients.getReadWriteLock().readLock().lock();
        try {
            return Iterables.filter(clients, new Predicate<PBGame.Client>() {
                @Override
                public boolean apply(PBGame.Client input) {
                    return StringUtils.startsWithIgnoreCase(input.getPlayer().getName(), predicate);
                }
            });
        } catch (NoSuchElementException nse) {
            return null;
        } finally {
            clients.getReadWriteLock().readLock().unlock();
        }
    }
}
