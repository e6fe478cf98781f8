/*
 * Sends every message to one slf4j logger named com.ralretia. There is no warn level, and
 * logCritical logs at error level with a CRITICAL prefix.
 */
package com.ralretia.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static logging facade used all over the framework, on slf4j.
 */
public class Log {

	private static final Logger sLogger = LoggerFactory.getLogger("com.ralretia");

	public static void logDebug(String msg) {
		sLogger.debug(msg);
	}

	public static void logDebug(Throwable t) {
		sLogger.debug("exception", t);
	}

	public static void logInfo(String msg) {
		sLogger.info(msg);
	}

	public static void logError(String msg) {
		sLogger.error(msg);
	}

	public static void logCritical(String msg) {
		sLogger.error("CRITICAL: " + msg);
	}
}
