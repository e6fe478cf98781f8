package com.ralretia.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hands a chat line of the form "/command ..." to the processor added for that command.
 */
public class ChatCommandsProcessor {

	/**
	 * Leading blanks are allowed; e.g. "  /Ignore bob" gives group 1 "Ignore", looked up as
	 * "ignore".
	 */
	private static final Pattern COMMAND = Pattern.compile("^\\s*/(\\w+)");

	private final Map<String, CommandProcessor> fProcessors = new HashMap<String, CommandProcessor>();

	public synchronized void add(String command, CommandProcessor processor) {
		fProcessors.put(command.toLowerCase(), processor);
	}

	/**
	 * @return true if a processor handled the line, false if it is plain chat
	 */
	public boolean handle(String text, ChatContext context) {
		Matcher m = COMMAND.matcher(text);
		CommandProcessor p;
		// Only the lookup holds the lock; process runs outside it, so a slow command never blocks
		// add.
		synchronized (this) {
			p = m.find() ? fProcessors.get(m.group(1).toLowerCase()) : null;
		}
		// An unknown command counts as plain chat.
		return p != null && p.process(text, context);
	}
}
