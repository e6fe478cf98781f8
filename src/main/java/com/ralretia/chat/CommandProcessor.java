package com.ralretia.chat;

/**
 * Runs one chat command.
 */
public interface CommandProcessor {

	/**
	 * @param command the whole chat line
	 * @return true if the line was handled and must not be sent as chat
	 */
	public boolean process(String command, ChatContext context);
}
