package com.ralretia.chat;

import ca.odell.glazedlists.EventList;

import com.ralretia.client.ChatClient;
import com.ralretia.game.pb.PBGame;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes the '/pm' chat command for clients.
 *     usage: /pm @recipient message
 * The recipient players other in the game. Matching is case insensitive.
 * The message is the text after the command.
 */
public class PrivateMessage implements CommandProcessor {

	private static final Logger log = LoggerFactory.getLogger(PrivateMessage.class);
	
	private EventList<PBGame.Client> fOthers;
	private ChatClient fChatClient;
	
	/**
	 * The handled command
	 */
	public static final String COMMAND = "pm";
	
	
	public PrivateMessage(EventList<PBGame.Client> others, ChatClient chatClient) {
		fOthers = others; // TODO: copy?
		fChatClient = chatClient;
	}
	
	/**
	 * Sends the message to the recipient.
	 */
	public synchronized boolean process(String command, ChatContext ctx) {
		log.debug("Chat command : {}", command);
		// Iterables.transform gives a lazy view, so player names are read from fOthers while the
		// iterator below walks it.
		final Iterable<String> playersNames = Iterables.transform(fOthers, new Function<PBGame.Client, String>() {

			public String apply(PBGame.Client from) {
				return from.getPlayer().getName();
			}
		});
		final Iterator<String> names = playersNames.iterator();
		// With no other players there is no name to build the alternation from, so this is
		// reported as a missing recipient.
		if(!names.hasNext()) {
			log.warn("Chat command could not find recipient player: {}", command);
			fChatClient.getController().chatError("pm.missingRecipient", new Object[] {command});
			return true;
		}
		// Names are quoted before joining, so "Bob" and "Al.x" become \QBob\E|\QAl.x\E and the dot
		// matches only a literal dot.
		String othersNames = Pattern.quote(names.next());
		while(names.hasNext()) othersNames = othersNames.concat("|").concat(Pattern.quote(names.next()));
		log.debug("Chat command : {}", othersNames);
		// Optional leading spaces, "/pm", whitespace, "@", one known name, one whitespace
		// character, then the body: "/pm @bob hi there" gives "bob" and "hi there".
		final Pattern beginsWithSlash = Pattern.compile(String.format("^\\s*/%s\\s+@(%s)\\s(.*)", COMMAND, othersNames), Pattern.UNICODE_CASE|Pattern.CASE_INSENSITIVE);
		final Matcher m = beginsWithSlash.matcher(command);
		if(m.find()) {
			if(m.groupCount() < 2) {
				log.warn("Chat command misses a text message: {}", command);
				fChatClient.getController().chatError("pm.missingBody", null);
				return true;
			}
			final String to = m.group(1);
			final String message = m.group(2);
			// Group 1 holds the name as typed, so the lookup ignores case; if nothing matches,
			// nothing is sent and no error is shown.
			final PBGame.Client toClient = findClient(fOthers, to);
			if(toClient != null) fChatClient.chat(String.format("@%s: %s", to, message), toClient.getId());
		} else {
			log.warn("Chat command could not find recipient player: {}", command);
			fChatClient.getController().chatError("pm.missingRecipient", new Object[] {command});
		}
		// The command counts as handled whether or not a message was sent.
		return true;
	}
	
	
	/**
	 * Finds presence of client by its name
	 * @param otherPlayers the clients to search
	 * @param wantedPlayer the player name, compared case insensitively
	 * @return the matching client, or null if none
	 */
	private PBGame.Client findClient(EventList<PBGame.Client> otherPlayers, final String wantedPlayer) {
		// The read lock is held for the whole search and released in finally, even if the
		// predicate throws.
		otherPlayers.getReadWriteLock().readLock().lock();
		try {
			return Iterables.find(otherPlayers, new Predicate<PBGame.Client>() {

				public boolean apply(PBGame.Client player) {
					return player.getPlayer().getName().equalsIgnoreCase(wantedPlayer);
				}
			});
		} catch(NoSuchElementException nse) {
			return null;
		} finally {
			otherPlayers.getReadWriteLock().readLock().unlock();
		}
	}
}
