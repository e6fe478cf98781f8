package com.ralretia.client;

/**
 * Lets long-running loops ask whether the application is shutting down.
 */
public interface ApplicationShutdown {

	/**
	 * False once the application has started to shut down.
	 */
	boolean shouldContinue();
}
