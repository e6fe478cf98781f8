/*
 * Handles chat in both directions for one connected user. handle turns an incoming ChatRequest
 * into a labelled line for the Controller. chat sends the user's own text or numeric message
 * through the OnlineClient and echoes it locally. Outgoing chat keeps state across calls: the time
 * of the last send, the last string and last number sent, and a count of back-to-back repeats that
 * stops a message from being sent once it has been repeated too often. Lurkers never send or echo
 * anything.
 */
package com.ralretia.client;

import com.ralretia.applet.BaseGame;
import com.ralretia.applet.Controller;
import com.ralretia.game.Player;
import com.ralretia.req.ChatRequest;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatClient {
 
	private static final Logger log = LoggerFactory.getLogger(ChatClient.class);

	private static final long MIN_TIME_CHAT = 750; // Time before 2 chat msg
	/**
	 * Number of counted repeats after which an identical message is no longer sent.
	 */
	private static final int MIN_BLACKLIST = 3;

	private long lastChat;
	private int lastChatIdenticalNb;
	private int lastChatInt;
	private String lastChatStr;

	private Controller controller;
	private OnlineClient client;
	private ConnectedUser user;
	private Pattern fMyNameRegexp;

	public ChatClient(OnlineClient client, ConnectedUser user, Controller controller) {
		this.user = user;
		this.client = client;
		this.controller = controller;
		// The login is quoted so it matches literally and ignores case; with no user, the pattern
		// stays null and no incoming line is highlighted.
		if(user != null) this.fMyNameRegexp = Pattern.compile(Pattern.quote(user.getLogin()), Pattern.UNICODE_CASE|Pattern.CASE_INSENSITIVE);
	}

	public void handle(ChatRequest req, BaseGame game) {
		if(req instanceof ChatRequest) {
			ChatRequest chat = (ChatRequest)req;
			String name = null;
			
			// A blocked message from this same user is dropped, and the controller is told with a
			// null name.
			if (chat.isBlocked() && addressedToMe(chat, game)) { // then we won't display msg
				controller.muted(null);
				return;
			}

			// Name:
			if (chat.getName()!= null)
				name = BaseGame.removeTilde(chat.getName());
			else {
				if (chat.getPlayerID() != -1 && game != null) {
					Player p = game.getPlayerFromID(chat.getPlayerID());
					if (p != null) 
						name = p.getName();
				}
			}

			// Location:
			if (chat.isInLobby()) { // then we displayed name in Lobby chat excepted if we are lurker or at table
				if (user.isLurker() || game != null) 
					name = "[lobby] " + name;
			} else { 
				if (user.isLurker()) // lurker name in chat is always display
					name = "[table] " + name;
				else { // then we display name in table chat
					if (chat.getGame() != null && game==null) { // we are not at table: use game name in front of the msg
						StringBuffer buf = new StringBuffer();
						// Table chat seen from outside the table is tagged with at most six
						// characters of the game name, e.g. game "Tournament" gives "[Tourna]
						// name".
						buf.append('[').append(chat.getGame().substring(0, Math.min(chat.getGame().length(), 6))).append("] ").append(name);
						name = buf.toString();
					}
				}
			}

			if (name != null) {
				if (chat.getChatMsg() != -1)
					controller.chat(name, chat.getChatMsg(), chat.getWhisperID());
				else {
					String message = chat.getChatMsgString();
					// Strings that mention this user's login get a "%r" prefix; numeric messages
					// are passed on by id without that check.
					if(containsMyName(message)) message = String.format("%%r%s", message);
					controller.chat(name, message, chat.getWhisperID());
				}
				if (chat.isBlocked())
					controller.muted(name);
			}	
		} 
	}

	private boolean containsMyName(String message) {
		return fMyNameRegexp != null && fMyNameRegexp.matcher(message).find();
	}
	
	private boolean addressedToMe(ChatRequest chat,
			BaseGame game) {
		// True when the sender's player id equals ours at the current game, or when the raw sender
		// name equals our login exactly, case included.
		return (game != null && chat.getPlayerID() == game.getMe().getID())
			|| user.getLogin().equals(chat.getName());
	}

	public <T> void chat(T chatmsg, int whisper) {
		if (!user.isLurker()) {
			long tm = System.currentTimeMillis();
			// Within 750 ms of the last send, nothing is sent or counted and lastChat is kept, yet
			// the message is still echoed below.
			if ((tm - lastChat) > MIN_TIME_CHAT) {
				lastChat = tm;
				// One text repeated at long gaps: the first send resets the count to 0, the next
				// three raise it to 1, 2 and 3 and are sent, and the fifth finds 3 >=
				// MIN_BLACKLIST, so it is only counted and echoed.
				if (isChatIdentical(chatmsg) && isBlacklisted()) {
					blacklist();
				} else {
					if (!isChatIdentical(chatmsg)) whitelist();
					else  blacklist();
					sendChat(chatmsg, whisper);
				}
			} 
			displayChat(chatmsg);
		}
	}
	
	private <T> void sendChat(T chat, int whisper) {
		if(chat instanceof String) {
			client.write(new ChatRequest(user.getLogin(), (String)chat, whisper));
			lastChatStr = (String)chat;
		} else {
			client.write(new ChatRequest(user.getLogin(), (Integer) chat, whisper));
			lastChatInt = (Integer)chat;
		}
	}
	
	private <T> void displayChat(T chat) {
		if(chat instanceof String) {
			controller.chat(user.getLogin(), (String) chat);
		} else {
			controller.chat(user.getLogin(), (Integer) chat);
		}
	}
	
	private <T> boolean isChatIdentical(T chat) {
		// Compares against the last string or the last number sent, depending on the type of the
		// new message.
		T lastChat = (chat instanceof String) ? (T)lastChatStr : (T)(Integer)lastChatInt;
		return lastChat!=null && lastChat.equals(chat);
	}

	public boolean isBlacklisted() {
		return lastChatIdenticalNb >= MIN_BLACKLIST;
	}

	public void whitelist() {
		lastChatIdenticalNb = 0;
	}

	public void blacklist() {
		(lastChatIdenticalNb)++;
	}

	public Controller getController() {
		return controller;
	}

	public void setController(Controller controller) {
		this.controller = controller;
	}

	public long getLastChat() {
		return lastChat;
	}

	public void setLastChat(long lastChat) {
		this.lastChat = lastChat;
	}

	public int getLastChatIdenticalNb() {
		return lastChatIdenticalNb;
	}

}
