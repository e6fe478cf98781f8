package com.ralretia.util;

import java.util.Map;

/**
 * Logs the stack of every live thread, for debugging.
 */
public class ThreadDumper {

	/**
	 * Writes one text block with a quoted-name and state line per live thread, followed by its
	 * frames, and logs it at info level.
	 */
	public static void dump() {
		StringBuilder sb = new StringBuilder("Thread dump:\n");
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			sb.append('"').append(t.getName()).append("\" ").append(t.getState()).append('\n');
			for (StackTraceElement el : e.getValue())
				sb.append("\tat ").append(el).append('\n');
		}
		Log.logInfo(sb.toString());
	}
}
