package com.ralretia.chat;

import com.ralretia.client.ChatClient;

/**
 * Processes the '/pm' chat command in the context of a game: reports an error.
 */
public class PrivateMessageNotAllowedDuringGames implements CommandProcessor {

	/**
	 * The handled command
	 */
	public static final String COMMAND = "pm";
	private ChatClient fChatClient;
	
	public PrivateMessageNotAllowedDuringGames(ChatClient chatClient) {
		fChatClient = chatClient;
	}
	
	/**
	 * Reports error to client.
	 */
	public boolean process(String command, ChatContext context) {
		// Reports error and exits
		fChatClient.getController().chatError("pm.notDuringGames", null);
		// Every /pm during a game gets the same error; the command text and context are ignored
		// and true is always returned.
		return true;
	}

}
